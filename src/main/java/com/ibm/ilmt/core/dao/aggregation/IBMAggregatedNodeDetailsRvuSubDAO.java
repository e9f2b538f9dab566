/*
 * Reads and writes rows of a node-details table, one table per computer group, each row holding
 * product, metric type, bundle, node, cores, cores limit and a start/end date range. The
 * superclass receives the create-table, create-view and create-index SQL templates from the
 * overriding getters, and getTableName picks the physical table for a group. Data-access methods
 * build their SQL by putting that table name in place of a placeholder in fixed templates. Rows go
 * in through batched inserts, are read back keyed by node id, and are closed by rewriting end_time
 * for a set of ids. Reading rows relies on the column order fixed in ALL.
 */
package com.ibm.ilmt.core.dao.aggregation;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.util.SessionTmpTable;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.util.aggregation.AggregationType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IBMAggregatedNodeDetailsRvuSubDAO extends IBMAggregatedNodeDetailsSubDAO
{
  static final String COPYRIGHT = Copyright.COPYRIGHT;

  /**
   * Rows queued before a batch is sent; for 5000 rows, batches go out after rows 2048 and 4096,
   * and the final send after the loop carries the last 904.
   */
  private final static int INSERT_BATCH_RATE = 2048;

  public final static String AGGR_NODE_RVU_SUB_PLACEHOLDER = "%AGGR_NODE_RVU_SUB_TABLE_PLACEHOLDER%";
  
  public static final String TABLE_NAME = "adm.aggr_node_details_rvu_sub";

  /**
   * Substituted with String.replaceFirst, whose first argument is a regex; this marker has no
   * regex metacharacters, so it matches literally.
   */
  private static final String TABLE_PLACEHOLDER = "%tablePlchldr%";

  /**
   * The %TABLE_NAME% and %IDENTITY% markers are left in the string; nothing in this class replaces
   * them.
   */
  private static final String CREATE_TABLE_NODE_DETAILS_RVU_SUB = new StringBuilder("create table ")
    .append("%TABLE_NAME%")
    .append(" (")
    .append("   id\t\t\t   bigint %IDENTITY% ")
    .append(" product_id      bigint        not null, ")
    .append("  metric_type_id  smallint\t\t not null, ")
    .append("  bundle_id       bigint        not null, ")
    .append("  node_id         bigint        not null, ")
    .append("  cores           integer       not null, ")
    .append("  cores_limit     integer       not null, ")
    .append("  start_time      date          not null, ")
    .append("  end_time        date          not null, ")
    .append("  primary key (id)")
    .append(" ) ").toString();
  
  /**
   * The view exposes every table column except id.
   */
  private static final String CREATE_VIEW_NODE_DETAILS_RVU_SUB = new StringBuilder("create view ")
	.append("%VIEW_INTERFACE_NAME%")
    .append(" as ")
    .append("\tselect ")
    .append("\t\tproduct_id, ")
    .append("\t\tmetric_type_id, ")
    .append("\t\tbundle_id, ")
    .append("\t\tnode_id, ")
    .append("\t\tcores, ")
    .append("\t\tcores_limit, ")
    .append("\t\tstart_time, ")
    .append("\t\tend_time ")
	.append("\tfrom ")
	.append("%TABLE_NAME%")
    .toString();
  
  /**
   * Order here must match the insert's bind order and the reads after id in createVOFromResultSet.
   */
  private final static String TABLE_COLUMNS = "product_id,metric_type_id,bundle_id,node_id,cores,cores_limit,start_time,end_time ";
  
  /**
   * Putting id first makes result-set column 1 the oid that createVOFromResultSet reads.
   */
  private final static String ALL = "id,"+TABLE_COLUMNS;
  
  private final static String SQL_INSERT = "insert into "+TABLE_PLACEHOLDER+" ("+TABLE_COLUMNS+" ) values (?,?,?,?,?,?,?,?)";
  
  /**
   * Deliberately left open: updateEndDateForIds appends a subselect and the closing parenthesis.
   */
  private final static String SQL_UPDATE_END_TIME_FOR_IDS = "update "+TABLE_PLACEHOLDER+" set end_time = ? where id in (";
  
  /**
   * Bind order is product_id, end_time, metric_type_id, bundle_id, so end_time is parameter 2 even
   * though it is the last index column.
   */
  private final static String SQL_FIND_NODES = "select "+ALL+" from "+TABLE_PLACEHOLDER+" where product_id = ? and end_time = ? and metric_type_id = ? and bundle_id = ? ";
  
  /**
   * The indexed columns are exactly the four filtered on by SQL_FIND_NODES.
   */
  private final static String CREATE_INDEX = new StringBuilder("create index ")
  .append("%INDEX_NAME%_idx1")
  .append(" on %TABLE_NAME%").append(" (product_id, metric_type_id, bundle_id, end_time) ")
  .toString();
  
  @Override
  public String getCreateIndexSql() {
	  return CREATE_INDEX;
  }
  
  /**
   * Default table name; per-group names come from getTableName instead.
   */
  public IBMAggregatedNodeDetailsRvuSubDAO()
  {
    this.tableName = TABLE_NAME;
  }

  @Override
  public String getTableName(IBMAggregationGroup group) {
	  return getTableNameStatic(group.getComputerGroupId());
  }
	  
  /**
   * The all-computers group uses the fixed table; any other group gets the node-details prefix
   * plus a suffix from its id and the RVU aggregation type. A null id throws NullPointerException
   * at longValue.
   */
  public static String getTableNameStatic(Long computerGroupId) {
	  if (IBMAggregationGroup.ALL_COMPUTERS_GROUP_ID == computerGroupId.longValue()) {
		  return TABLE_NAME;
	  }
	  return TABLE_PREFIX_NODE_DETAILS_SUB + getTableSuffix(computerGroupId, AggregationType.RVU);
  }
  
  @Override
  public String getViewName(IBMAggregationGroup group) {
	  return getViewInterfaceNameStatic(group.getComputerGroupId());
  }
	  
  /**
   * Unlike the table name, the view name has no special case for the all-computers group.
   */
  public static String getViewInterfaceNameStatic(Long computerGroupId) {
	  return TABLE_PREFIX_NODE_DETAILS_SUB + getViewSuffix(computerGroupId, AggregationType.RVU);
  }
  
  /**
   * Creates a String forming the SQL Query for table creation
   */
  @Override
  protected String getCreateTableSql()
  {
	  return CREATE_TABLE_NODE_DETAILS_RVU_SUB;
  }
  
  @Override
  protected String getCreateViewSql()
  {
	  return CREATE_VIEW_NODE_DETAILS_RVU_SUB;
  }
  
  /**
   * A null list is a no-op; an empty list still prepares the statement and sends a batch with
   * nothing queued.
   */
  public void insertAllFillNoID(IBMAggregationGroup group, List<AggrNodeDetailsRvuSubVO> nodeDetailsList) throws IBMSlmException  {
	  if(nodeDetailsList == null){
		  return ;
	  }else{
		  Connection connection = null;
		  PreparedStatement stmt = null;
		  try {
			  connection = getConnection();
			  // id is not in the column list, so the insert supplies no value for it.
			  stmt = connection.prepareStatement(SQL_INSERT.replaceFirst(TABLE_PLACEHOLDER, getTableName(group)));
			  int i;
			  int counter = 1;
			  for(AggrNodeDetailsRvuSubVO andvo : nodeDetailsList){
				  // Parameter index restarts at 1 for each row; the eight binds follow
				  // TABLE_COLUMNS order.
				  i = 1;
				  DBUtility.setLong(stmt, i++,andvo.getProductId());//product_id,
				  DBUtility.setShort(stmt, i++,andvo.getMetricTypeId());//metric_type_id,
				  DBUtility.setLong(stmt, i++,andvo.getBundleId());// bundle_id,
				  DBUtility.setLong(stmt, i++,andvo.getNodeId());//node_id,
				  DBUtility.setInteger(stmt, i++,andvo.getCores());//cores,
				  DBUtility.setInteger(stmt, i++,andvo.getCoresLimit());//cores_limit,
				  DBUtility.setDate(stmt, i++, andvo.getStartTime());//start_time,
				  DBUtility.setDate(stmt, i++, andvo.getEndTime());//end_time,
				  DBUtility.addBatchUpdate(stmt);
				  // The post-increment tests the count including the row just added, so the send
				  // fires on the 2048th, 4096th, … row.
				  if( counter++ % INSERT_BATCH_RATE == 0){
					  DBUtility.sendBatchUpdate(stmt);
				  }
			  }
			  // Flushes the rows left after the last full batch; when the list size is a multiple
			  // of 2048 nothing is left queued here.
			  DBUtility.sendBatchUpdate(stmt);
		  }catch(SQLException e){
			  LT.error("insertAllFillNoID", e);
			  throw SqlUtility.sqlToIBMSlmException(e);
		  }finally{
			  DBUtility.close(stmt);
		  }
	  }
  }

  
  /**
   * Returns the node details of the given product, metric, bundle and end time, keyed by node id.
   */
  public Map<Long, AggrNodeDetailsRvuSubVO> findNodes(IBMAggregationGroup group, long productId, short metricId, long bundleId, Date endTime) throws IBMSlmException{
      Connection connection = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      // Returned even when no row matches, so callers get an empty map, never null.
      Map<Long, AggrNodeDetailsRvuSubVO> result = new HashMap<Long, AggrNodeDetailsRvuSubVO>();
      try{
    	  connection = getConnection();
    	  stmt = connection.prepareStatement(SQL_FIND_NODES.replaceFirst(TABLE_PLACEHOLDER, getTableName(group)));
    	  DBUtility.setLong(stmt, 1,productId);
    	  DBUtility.setDate(stmt, 2, endTime);
    	  DBUtility.setShort(stmt, 3,metricId);
    	  DBUtility.setLong(stmt, 4,bundleId);
    	  rs = stmt.executeQuery();
    	  while (rs.next()) {
    		  AggrNodeDetailsRvuSubVO andps = createANDVOFromRS(rs);
    		  // If two rows share a node id, the one read later replaces the earlier in the map.
    		  result.put(andps.getNodeId(), andps);
    	  } 
      }catch(SQLException e){
    	  LT.error("findNodes", e);
    	  throw SqlUtility.sqlToIBMSlmException(e);
      }finally {
          DBUtility.close(rs);
          DBUtility.close(stmt);
      }
      return result;
  }

  
  /**
   * Sets the end time of the rows with the given ids, passing the ids through a session temporary table.
   */
  public void updateEndDateForIds(IBMAggregationGroup group, Set<Long> ids,Date newDate) throws IBMSlmException
  {
    // ids must not be null; an empty set returns before a connection is obtained.
    if (ids.isEmpty()) {
      // no work to do 
      return;
    }
    
    Connection connection = getConnection();
    PreparedStatement stmt = null;
    try {
    	// The ids reach the database through the temporary table, so the statement has one bind
    	// parameter however many ids there are; try-with-resources closes the table once the
    	// update has run.
    	try (SessionTmpTable tmpTable = new SessionTmpTable(connection,ids)) {
    		StringBuilder sb = new StringBuilder(SQL_UPDATE_END_TIME_FOR_IDS.replaceFirst(TABLE_PLACEHOLDER, getTableName(group))); 
    		// The temp table's select becomes the subquery of the "id in (" clause opened by the
    		// template.
    		sb.append(tmpTable.returnSelect());
    		sb.append(")");
    		stmt = connection.prepareStatement(sb.toString());
    		DBUtility.setDate(stmt, 1, newDate);
    		stmt.executeUpdate();
    	}
    }catch(SQLException e){
    	LT.error("updateEndDateForIds", e);
    	throw SqlUtility.sqlToIBMSlmException(e);
    }finally{
    	DBUtility.close(stmt);
    }
  }  

  
  /**
   * Not for client usage
   */
  @Override
  protected DAO.PersistentVO createVOFromResultSet(ResultSet rset) 
    throws SQLException
    
  {
    // read from ResultSet, need to keep the same order of columns
    // as defined in ALL
    int i = 1;
    // Columns are read by position, in ALL order: id first, then the eight data columns.
    long oid = DBUtility.getLong(rset, i++);
    long productId = DBUtility.getLong(rset, i++);
    short metricTypeId = DBUtility.getShort(rset, i++);
    long bundleId = DBUtility.getLong(rset, i++);
    long nodeId = DBUtility.getLong(rset, i++);
    int cores = DBUtility.getInteger(rset, i++);
    int coresLimit = DBUtility.getInteger(rset, i++);
    // Both dates are read as GMT timestamps, although the inserts bind them with setDate.
    Date startTime = DBUtility.getGmtTimestamp(rset, i++);
    Date endTime = DBUtility.getGmtTimestamp(rset, i++);
    
    // The oid is not a constructor argument and is set separately afterwards.
    AggrNodeDetailsRvuSubVO mvo = new AggrNodeDetailsRvuSubVO(productId, metricTypeId,  bundleId,  nodeId,  cores,coresLimit, startTime, endTime);
    mvo.setOid(oid);
    return mvo;
  }
  
    /**
     * Not for client usage
     */
    private AggrNodeDetailsRvuSubVO createANDVOFromRS(ResultSet rs) throws SQLException{
        // The cast always succeeds because createVOFromResultSet only ever builds this type.
        return (AggrNodeDetailsRvuSubVO) createVOFromResultSet(rs);
    }

    
    /**
     * One table row; the oid field is inherited from PersistentVO and stays unset until setOid is
     * called.
     */
    public static class AggrNodeDetailsRvuSubVO extends DAO.PersistentVO {
    	
        private long productId;
    	private short metricTypeId;
    	private long bundleId;
    	private long nodeId;
    	private int cores;
    	private int coresLimit;
    	private Date startTime;
    	private Date endTime;
    	
		public AggrNodeDetailsRvuSubVO(long productId, short metricTypeId, long bundleId, long nodeId, int cores, int coresLimit, Date startTime, Date endTime) {
			super();
			this.productId = productId;
			this.metricTypeId = metricTypeId;
			this.bundleId = bundleId;
			this.nodeId = nodeId;
			this.cores = cores;
			this.coresLimit = coresLimit;
			this.startTime = startTime;
			this.endTime = endTime;
		}
	
		@Override
		public String toString()
		  {
		    // Lists every field, oid included, in table-column order.
		    StringBuilder sb = new StringBuilder("AggrNodeDetailsRvuSubVO: ");
		    sb.append("oid=");
		    sb.append(oid);
		    sb.append(", ");
		    sb.append("productId=");
		    sb.append(productId);
		    sb.append(", ");
		    sb.append("metricTypeId=");
		    sb.append(metricTypeId);
		    sb.append(", ");
		    sb.append("bundleId=");
		    sb.append(bundleId);
		    sb.append(", ");
		    sb.append("nodeId=");
		    sb.append(nodeId);
		    sb.append(", ");
		    sb.append("cores=");
		    sb.append(cores);
		    sb.append(", ");
		    sb.append("coresLimit=");
		    sb.append(coresLimit);
		    sb.append(", ");
		    sb.append("startTime=");
		    sb.append(startTime);
		    sb.append(", ");
		    sb.append("endTime=");
		    sb.append(endTime);
		    sb.append(".");
		    return sb.toString();
		  }
    	
		@Override
		public void setOid(long oid){
			this.oid = oid;
		}
		
		public long getProductId() {
			return productId;
		}

		public void setProductId(long productId) {
			this.productId = productId;
		}

		public short getMetricTypeId() {
			return metricTypeId;
		}

		public void setMetricTypeId(short metricTypeId) {
			this.metricTypeId = metricTypeId;
		}

		public long getBundleId() {
			return bundleId;
		}

		public void setBundleId(long bundleId) {
			this.bundleId = bundleId;
		}

		public long getNodeId() {
			return nodeId;
		}

		public void setNodeId(long nodeId) {
			this.nodeId = nodeId;
		}

		public int getCores() {
			return cores;
		}

		public void setCores(int cores) {
			this.cores = cores;
		}

		public int getCoresLimit() {
			return coresLimit;
		}

		public void setCoresLimit(int coresLimit) {
			this.coresLimit = coresLimit;
		}

		public Date getStartTime() {
			return startTime;
		}

		public void setStartTime(Date startTime) {
			this.startTime = startTime;
		}

		public Date getEndTime() {
			return endTime;
		}

		public void setEndTime(Date endTime) {
			this.endTime = endTime;
		}
    }

}
