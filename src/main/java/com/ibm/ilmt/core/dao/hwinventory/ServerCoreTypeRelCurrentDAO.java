/*
 * Reads and writes rows of node id, processor type id, processor name and PVU count in
 * adm.server_coretype_rel_current, and reads the latest processor measures of selected nodes. The
 * overridden DAO hooks load one row by node id, insert rows one at a time and update rows in a
 * single batch. A staged refresh goes through a not-logged temp table. prepareTempTable creates
 * it, populateTempTable fills it with new values, then findNodeIdsWithAnyChanagesInProcessors and
 * refreshCurrentTableBaseOnTemp join it to the current table, and dropTempTable removes it. That
 * table is the only state these calls share, so they must run in that order.
 */
package com.ibm.ilmt.core.dao.hwinventory;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.EqualsUtil;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.util.vmmanager.GlobalVirtualizationType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The overridden do* hooks work on the connection they are given. The public temp-table and
 * measure methods get their own connection from getConnection.
 */
public class ServerCoreTypeRelCurrentDAO extends DAO {

	/**
	 * Placeholder order is node_id, processor_type_id, processor_name, pvu, and doInsert binds the
	 * values in exactly that order.
	 */
	private static final String SQL_INSERT_SERVER_CORETYPE_REL = "insert into adm.server_coretype_rel_current (node_id, processor_type_id,processor_name, pvu  ) values (?,?,?,?)";
	private static final String SQL_UPDATE_SERVER_CORETYPE_REL = "update adm.server_coretype_rel_current set processor_type_id = ?, processor_name = ?, pvu = ? where node_id = ?";
	/**
	 * Both select lists return node_id, processor_type_id, processor_name, pvu in that order, and
	 * createVOFromResultSet reads them by position, so either list must keep that order.
	 */
	public static final String SQL_GET_SERVER_CORETYPE_REL_ALL = "select node_id, processor_type_id, processor_name, pvu  from adm.server_coretype_rel_current";
	public static final String SQL_GET_SERVER_CORETYPE_REL_FOR_NODE = "select node_id, processor_type_id, processor_name, pvu  from adm.server_coretype_rel_current where node_id = ?";

	/**
	 * Returns distinct rows for nodes that have no vm manager, or whose manager type string equals
	 * the KVM_PPC or NUTANIX name. Each of the four measure joins filters on its own metric id,
	 * matches only the vm row of type 0, and keeps only measures whose end_time equals
	 * DBUtility.printMaxTimestamp(). Because every join is a left join, a node with no such vm row
	 * or measure still appears, with nulls in those columns. incomplete is 1 when the node name
	 * matches LIKE 'TLM_VM_%', where each underscore matches any single character.
	 */
	private static final String SQL_SERVER_MEASURE_DATA_FOR_ALL_NODES = " select distinct "
			+ "    n.id, "
			+ "     m.qualifier as processor_type, "
			+ "    m2.qualifier as system_model, "
			+ "     m3.quantity as total_processors, "
			+ "    m4.quantity as unlimited_cores, "
			+ "     case when n.name like 'TLM_VM_%' then 1 else 0 end as incomplete "
			+ " from adm.node n "
			+ withUrMSSQL()
            + " "
			+ " left join forlmt.vm_managers_persistent_v vvp on n.vm_manager_id = vvp.id "
			+ " left join adm.vm v "
            +  withUrMSSQL()
            + " on n.id = v.node_id and v.type = 0 "
			+ " left join adm.measure m " 
            + withUrMSSQL()
            + " on m.metric_id = 9 and m.target_id = v.id and m.end_time = "
			+ DBUtility.printMaxTimestamp()
			+ " left join adm.measure m2 "
			+ withUrMSSQL()
            +" on m2.metric_id = 15 and m2.target_id = v.id and m2.end_time = "
			+ DBUtility.printMaxTimestamp()
			+ " left join adm.measure m3 " 
			+ withUrMSSQL()
            + " on m3.metric_id = 7 and m3.target_id = v.id and m3.end_time = "
			+ DBUtility.printMaxTimestamp()
			+ " left join adm.measure m4 " 
			+ withUrMSSQL()
            + " on m4.metric_id = 14 and m4.target_id = v.id and m4.end_time = "
			+ DBUtility.printMaxTimestamp() + " where n.vm_manager_id is null "
			+ "or vvp.type_string = '" +GlobalVirtualizationType.KVM_PPC.getName() + "' "
            + "or vvp.type_string = '" +GlobalVirtualizationType.NUTANIX.getName() + "'"
            + withUrDB2();
	
	/**
	 * Built from notLoggedTablePrefix("adm"). The trailing space lets the name be concatenated
	 * directly into the SQL text that follows it.
	 */
	public static final String TEMP_TABLE_NAME = 
			notLoggedTablePrefix("adm") + "server_coretype_rel_tmp ";
	
	/**
	 * Has the same four columns as the current table, all not null, with processor_name declared
	 * under collate(). The third argument passes the not logged initially clause to createTable.
	 */
	private static final String SQL_CREATE_TEMP_TABLE = 
			createTable(TEMP_TABLE_NAME, 
			" ( "
					+ "   node_id                 bigint     not null,"
					+ "   processor_type_id       bigint     not null, "
					+ "   processor_name varchar(255) " + collate()
					+ " not null, "
					+ "   pvu bigint not null "
					+ " ) ",
					" not logged initially ");
	
	/**
	 * Same column order as the current-table insert, because populateTempTable binds fixed
	 * positions 1 to 4.
	 */
	private static final String SQL_INSERT_TO_TEMP_TABLE = 
			" insert into " + TEMP_TABLE_NAME + 
			" (node_id, processor_type_id, processor_name, pvu)"
			+ " values (?, ?, ?, ?)";
	
	/**
	 * The following query should return the list of node IDs when any modification 
	 * in adm.server_coretype_rel_current table should be applied.
	 */
	
	private static final String SQL_FIND_NODES_IDS_WITH_CHANGED_PROCESSOR_TYPES = 
			" select t.node_id from " + TEMP_TABLE_NAME  + " t "
            + withUrMSSQL()
            + " "
			+ " join adm.server_coretype_rel_current c "
            + withUrMSSQL()
            + " "
			+ " on t.node_id = c.node_id and (  "
			+ "  t.processor_type_id <> c.processor_type_id or  "
			+ "  t.pvu <> c.pvu"
			+ " ) " + withUrDB2();
	
	
	/**
	 * Changes only nodes that already have a current row. The inner join keeps temp rows whose
	 * type id, name or pvu differ, comparing names under collate() on both sides, and the merge
	 * has only a when matched branch. Example: current node 5 has type 3 and pvu 70, and temp node
	 * 5 has type 3 and pvu 100; that yields one source row and sets pvu to 100. An identical temp
	 * row yields no source row and no write.
	 */
	private static final String SQL_REFRESH_CURRENT_TABLE_BASE_ON_TEMP =
			" merge into adm.server_coretype_rel_current cur " +
			" using ( " + 
			"         select " +
			"                   t.node_id, " +
			"                   t.processor_type_id, " +
			"                   t.processor_name as description, " +
			"                   t.pvu as value_units " +
			"         from " + TEMP_TABLE_NAME  + " t " +
			"         join adm.server_coretype_rel_current c on " +
			"t.node_id = c.node_id and (" +
			"                            t.processor_type_id <> c.processor_type_id or" +
			"                            t.processor_name " + collate() + " <> c.processor_name " + collate() + 
			"or                            t.pvu <> c.pvu ) " +
			" ) tmp " +
			" on " +
			"         cur.node_id = tmp.node_id " +
			" when matched then " +
			"         update set cur.processor_type_id = tmp.processor_type_id, cur.processor_name = tmp.description, cur.pvu = tmp.value_units" +
            semicolonForMSSQL();

	/**
	 * Each row is executed as soon as it is bound. If a later element fails the type check or the
	 * insert, the earlier rows have already been sent on this connection. An empty collection
	 * prepares the statement and inserts nothing.
	 */
	@Override
	protected void doInsert(Connection con, Collection<PersistentVO> pVOs)
			throws IBMSlmException {
		PreparedStatement stmt = null;
		try {
			stmt = con
					.prepareStatement(SQL_INSERT_SERVER_CORETYPE_REL);

			for (PersistentVO pVO : pVOs) {
				ServerCoreTypeRelCurrentVO serverCoreTypeRelVO = null;

				if (pVO instanceof ServerCoreTypeRelCurrentVO) {
					serverCoreTypeRelVO = (ServerCoreTypeRelCurrentVO) pVO;
				} else {
					throw objectTypeIncorrectSlmException();
				}

				int i = 1;
				DBUtility.setLong(stmt, i++, serverCoreTypeRelVO.getNodeId());
				DBUtility.setLong(stmt, i++, serverCoreTypeRelVO.getProcessorTypeRelId());
				DBUtility.setString(stmt, i++, serverCoreTypeRelVO.getProcessorName());
				DBUtility.setLong(stmt, i++, serverCoreTypeRelVO.getPvu());
				stmt.execute();

			}
		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt);
		}
	}

	/**
	 * Treats oid as a node id and returns null when the node has no row.
	 */
	@Override
	protected PersistentVO doLoad(Connection con, long oid)
			throws IBMSlmException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		PersistentVO vo = null;

		try {
			stmt = con
					.prepareStatement(SQL_GET_SERVER_CORETYPE_REL_FOR_NODE);
			stmt.setLong(1, oid);

			rs = stmt.executeQuery();

			// Only the first matching row is turned into a VO; any further rows for the same node
			// are ignored.
			if (rs.next()) {
				vo = createVOFromResultSet(rs);
			}

		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(rs);
			DBUtility.close(stmt);
		}

		return vo;

	}

	/**
	 * Reads positions 1 to 4, so it fits only result sets shaped like the
	 * SQL_GET_SERVER_CORETYPE_REL selects. pvu is read with DBUtility.getInteger and stored in the
	 * long field.
	 */
	@Override
	protected PersistentVO createVOFromResultSet(ResultSet rs)
			throws SQLException {
		ServerCoreTypeRelCurrentVO vo = new ServerCoreTypeRelCurrentVO();

		int i = 1;
		vo.setNodeId(DBUtility.getLong(rs, i++));
		vo.setProcessorTypeRelId(DBUtility.getLong(rs, i++));
		vo.setProcessorName(DBUtility.getString(rs, i++));
		vo.setPvu(DBUtility.getInteger(rs, i++));
		
		return vo;
	}

	/**
	 * Unlike doInsert, this collects every row into one batch and sends it after the loop, so a
	 * type-check failure throws before anything is executed. Rows are matched by node_id, so a VO
	 * for a node without a row changes nothing.
	 */
	@Override
	protected void doUpdate(Connection con, Collection<PersistentVO> pVOs)
			throws IBMSlmException {
		PreparedStatement stmt = null;
		try {
			stmt = con
					.prepareStatement(SQL_UPDATE_SERVER_CORETYPE_REL);

			for (PersistentVO pVO : pVOs) {
				ServerCoreTypeRelCurrentVO serverCoreTypeRelVO = null;

				if (pVO instanceof ServerCoreTypeRelCurrentVO) {
					serverCoreTypeRelVO = (ServerCoreTypeRelCurrentVO) pVO;
				} else {
					throw objectTypeIncorrectSlmException();
				}

				// Bind order follows the update statement: the three new values come first and the
				// node id comes last, for the where clause.
				int i = 1;
				DBUtility.setLong(stmt, i++, serverCoreTypeRelVO.getProcessorTypeRelId());
				DBUtility.setString(stmt, i++, serverCoreTypeRelVO.getProcessorName());
				DBUtility.setLong(stmt, i++, serverCoreTypeRelVO.getPvu());
				DBUtility.setLong(stmt, i++, serverCoreTypeRelVO.getNodeId());
				stmt.addBatch();
			}
			// A single round of batch execution covers the whole collection.
			stmt.executeBatch();
		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt);
		}

	}
	
	

	/**
	 * Creates the temporary table used to find nodes whose processor type or PVUs changed.
	 * 
	 * @throws IBMSlmException
	 */
	public void prepareTempTable() throws IBMSlmException {
		Connection connection = null;
		
		try {
			// Must run before populateTempTable, because every other temp-table statement names
			// this table.
			connection = getConnection();
			DBUtility.createTable(SQL_CREATE_TEMP_TABLE, connection); 
		} catch (SQLException sqle) {
			throw SqlUtility.sqlToIBMSlmException(sqle);
		}
	}
	
	/**
	 * Stores the latest processor type and PVUs of every given node in the temporary table.
	 * 
	 * @param vos
	 * @throws IBMSlmException
	 */
	
	public void populateTempTable(List<ServerCoreTypeRelCurrentVO> vos) throws IBMSlmException {
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = getConnection();
		
			stmt = con.prepareStatement(SQL_INSERT_TO_TEMP_TABLE );
			
			// Each VO becomes one batched insert. The temp table declares no key, so two VOs with
			// the same node id become two separate rows.
			for (ServerCoreTypeRelCurrentVO vo : vos ) {
				DBUtility.setLong(stmt, 1, vo.getNodeId());
				DBUtility.setLong(stmt, 2, vo.getProcessorTypeRelId());
				DBUtility.setString(stmt, 3, vo.getProcessorName());
				DBUtility.setLong(stmt, 4, vo.getPvu());
				stmt.addBatch();
			}
			
			// The batch is sent once for the whole list, through DBUtility.sendBatchUpdate.
			DBUtility.sendBatchUpdate(stmt);
		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt);
		}
	}
	
	/**
	 * Call this after the change lookup and the refresh are finished, because both of them read
	 * this table.
	 */
	public void dropTempTable() throws IBMSlmException
    {
        DBUtility.dropTable(TEMP_TABLE_NAME, getConnection(), true);
    }
    
    /**
     * The match uses only processor_type_id and pvu, and it covers only nodes present in both
     * tables. Collecting into a HashSet removes duplicate node ids: two temp rows for node 5 that
     * both differ produce a single entry. An empty temp table gives an empty set.
     */
    public Set<Long> findNodeIdsWithAnyChanagesInProcessors() throws IBMSlmException {
        Set<Long> result = new HashSet<Long>();
        PreparedStatement pstmt = null;
		ResultSet rs = null;
        
        Connection conn = getConnection();
        
        try {
            pstmt = conn.prepareStatement( SQL_FIND_NODES_IDS_WITH_CHANGED_PROCESSOR_TYPES );
        
            rs = pstmt.executeQuery();
        
            while (rs.next()) {
                result.add(DBUtility.getLong(rs, 1));
            }
        } catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(rs);
			DBUtility.close(pstmt);
		}
        
        return result;
    }

    /**
     * Must follow populateTempTable and come before dropTempTable.
     */
    public void refreshCurrentTableBaseOnTemp() throws IBMSlmException {
        Connection con = null;
		PreparedStatement stmt = null;
        
        try {
            con = getConnection();
            
            stmt = con.prepareStatement( SQL_REFRESH_CURRENT_TABLE_BASE_ON_TEMP );
            // Runs the single merge statement, whose text ends with the semicolonForMSSQL
            // fragment.
            stmt.executeUpdate();
        } catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt);
		}
    }
    
    
    /**
     * Rows come back in result-set order in a LinkedList. If no node qualifies, the list is empty.
     */
    public List<ServerMeasureDataVO> findServerMeasureDataForAllNodes() throws IBMSlmException {
        List<ServerMeasureDataVO> result = new LinkedList<ServerMeasureDataVO>();
        PreparedStatement pstmt = null;
		ResultSet rs = null;
        
        Connection conn = getConnection();
        
        try {
            pstmt = conn.prepareStatement( SQL_SERVER_MEASURE_DATA_FOR_ALL_NODES );
        
            rs = pstmt.executeQuery();
        
            while (rs.next()) {
                
                ServerMeasureDataVO vo = new ServerMeasureDataVO();
                
                // Positions follow the select list: id, processor_type, system_model,
                // total_processors, unlimited_cores, incomplete.
                int i = 1;
                
                vo.setNodeId(DBUtility.getLong(rs, i++));
                vo.setProcessorType(DBUtility.getOptString(rs, i++));
                vo.setSystemModel(DBUtility.getOptString(rs, i++));
                vo.setTotalProcessors(DBUtility.getOptInteger(rs, i++));
                vo.setUnlimitedCores(DBUtility.getOptInteger(rs, i++));
                // The 0 or 1 value of the incomplete column is read as a boolean.
                vo.setIncompleteNode(DBUtility.getBoolean(rs, i++));
                result.add(vo);
            }
        } catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(rs);
			DBUtility.close(pstmt);
		}
        
        return result;
    } 
    
    /*
     * Processor and system measure data of a node.
     */
    public static class ServerMeasureDataVO extends PersistentVO {
        private long nodeId;
        private String processorType;
        private String systemModel;
        /**
         * Boxed so the field can hold null; the measure joins that feed it are left joins.
         */
        private Integer totalProcessors;
        private Integer unlimitedCores;
        /**
         * Stays false unless setIncompleteNode is called, and findServerMeasureDataForAllNodes
         * sets it on every row it builds.
         */
        private boolean incompleteNode = false;
        
        public boolean isIncompleteNode() {
            return incompleteNode;
        }

        public void setIncompleteNode(boolean incompleteNode) {
            this.incompleteNode = incompleteNode;
        }

        public long getNodeId() {
            return nodeId;
        }
        
        public void setNodeId(long nodeId) {
            this.nodeId = nodeId;
        }
        
        public String getProcessorType() {
            return processorType;
        }
        
        public void setProcessorType(String processorType) {
            this.processorType = processorType;
        }
        
        public String getSystemModel() {
            return systemModel;
        }
        
        public void setSystemModel(String systemModel) {
            this.systemModel = systemModel;
        }
        
        public Integer getTotalProcessors() {
            return totalProcessors;
        }
        
        public void setTotalProcessors(Integer totalProcessors) {
            this.totalProcessors = totalProcessors;
        }
        
        public Integer getUnlimitedCores() {
            return unlimitedCores;
        }
        
        public void setUnlimitedCores(Integer unlimitedCores) {
            this.unlimitedCores = unlimitedCores;
        }

        @Override
        public String toString() {
            return "ServerMeasureDataVO [nodeId=" + nodeId
                    + ", processorType=" + processorType + ", systemModel="
                    + systemModel + ", totalProcessors=" + totalProcessors
                    + ", unlimitedCores=" + unlimitedCores
                    + ", incompleteNode=" + incompleteNode + "]";
        }
    }

	/**
	 * Holds one row of the current table or the temp table. equals compares node id, type id and
	 * pvu exactly, and compares processor names through EqualsUtil.areEqualIgnoreCase.
	 */
	public static class ServerCoreTypeRelCurrentVO extends PersistentVO {
		private long nodeId;
        private long processorTypeRelId;
        private String processorName;
        private long pvu;
        private boolean customPvu;
        
        public boolean isCustomPvu() {
            return customPvu;
        }

        public void setCustomPvu(boolean customPvu) {
            this.customPvu = customPvu;
        }
                          
		public long getNodeId() {
			return nodeId;
		}

		public void setNodeId(long nodeId) {
			this.nodeId = nodeId;
		}

        public long getProcessorTypeRelId() {
            return processorTypeRelId;
        }

        public void setProcessorTypeRelId(long processorTypeRelId) {
            this.processorTypeRelId = processorTypeRelId;
        }

        public void setProcessorName(String processorName) {
            this.processorName = processorName;
        }

        public String getProcessorName() {
            return processorName;
        }

        public void setPvu(long pvu) {
            this.pvu = pvu;
        }

        public long getPvu() {
            return pvu;
        }

        @Override
        public String toString() {
            return "nodeId:" + nodeId + " processorTypeRelId:" + processorTypeRelId;
        }

        @Override
        public int hashCode() {
            // Uses the usual multiplier-31 combination. Each long is folded as its high 32 bits
            // XOR its low 32 bits, as Long.hashCode does, and the boolean maps to 1231 or 1237, as
            // Boolean.hashCode does.
            final int prime = 31;
            int result = 1;
            result = prime * result + (customPvu ? 1231 : 1237);
            result = prime * result
                    + (int) (nodeId ^ (nodeId >>> 32));
            result = prime * result
                    + ((processorName == null) ? 0 : processorName.hashCode());
            result = prime * result
                    + (int) (processorTypeRelId ^ (processorTypeRelId >>> 32));
            result = prime * result
                    + (int) (pvu ^ (pvu >>> 32));
            return result;
        }

        @Override
        public boolean equals(Object o) {
            // instanceof is false for null, so equals(null) returns false without throwing.
            if (!(o instanceof ServerCoreTypeRelCurrentVO)) {
                return false;
            }
            
            ServerCoreTypeRelCurrentVO that = (ServerCoreTypeRelCurrentVO) o;
            
            if (this.nodeId != that.nodeId) {
                return false;
            }
            
            if (this.processorTypeRelId != that.processorTypeRelId) {
                return false;
            }
            
            if (this.pvu != that.pvu) {
                return false;
            }
            
            return EqualsUtil.areEqualIgnoreCase(this.processorName, that.processorName);
        }
		
	}


}
