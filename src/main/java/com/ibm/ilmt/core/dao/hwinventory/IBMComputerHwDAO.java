/*
 * Data access for the adm.computer_hw table. It loads single computers by id, with or without a VM
 * uuid, and finds computers by node, by the age of last_managed_update, or as the best-matching
 * Hyper-V host. It also updates single rows and timestamps in batch, and syncs the table in bulk
 * from the forlmt views. All row readers pass their result sets to setComputerHwVOAttributes,
 * which reads columns by position in the order of ALL and ALL_CH. For bulk sync,
 * insertNewRowsFromComputersPersistent must run before mergeComputersData, because the merges only
 * update rows that already exist. Both bulk methods first take an exclusive table lock.
 */
package com.ibm.ilmt.core.dao.hwinventory;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.database.DBDateUtility;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The DAO for the Computer_HW table that is in the schema ADM. This table
 * contain hardware information about virtualization targets.
 * 
 */
public class IBMComputerHwDAO extends DAO {


    /**
     * A parenthesised list of quoted names, ready to follow an SQL "in". It holds the same six
     * names as KNOWN_PUBLIC_CLOUDS_SET, so the two must be changed together.
     */
    public static final String KNOWN_PUBLIC_CLOUDS_LIKE = "('EC2','Azure','SoftLayer','Compute Engine Public Cloud','Compute Instance','Elastic Compute Service')"; //$NON-NLS-1$
    /**
     * Holds the same cloud names as KNOWN_PUBLIC_CLOUDS_LIKE, for checks in Java. The double-brace
     * initializer builds an anonymous HashSet subclass whose instance block adds the entries.
     */
    public static final Set<String> KNOWN_PUBLIC_CLOUDS_SET = new HashSet<String>() {{
        add("EC2"); //$NON-NLS-1$
        add("Azure"); //$NON-NLS-1$
        add("SoftLayer"); //$NON-NLS-1$
        add("Compute Engine Public Cloud"); //$NON-NLS-1$
        add("Compute Instance"); //$NON-NLS-1$
        add("Elastic Compute Service"); //$NON-NLS-1$
    }};


	/**
	 * The plain text for comparisons in Java; the two constants below already carry their own SQL
	 * quotes.
	 */
	public static final String PUBLIC_CLOUDS_IDENTIFIER = "Public Cloud"; //$NON-NLS-1$
	/**
	 * The quotes and % wildcards are included, so this can follow LIKE directly and matches the
	 * text anywhere in a column value.
	 */
	public static final String PUBLIC_CLOUDS_IDENTIFIER_LIKE = "'%Public Cloud%'"; //$NON-NLS-1$
	public static final String SOLARIS_GLOBAL_ZONE_IDENTIFIER = "'global'"; //$NON-NLS-1$

	
	/**
	 * Other columns in computer_hw table are not used
	 */
    private static final String ALL =
		   " computer_id," // -- PK //$NON-NLS-1$
		+ " node_id,"					   //$NON-NLS-1$
		+ " last_managed_update,"			   //$NON-NLS-1$
		+ " os_name,"			   			//$NON-NLS-1$
		+ " is_dsd,"			   			//$NON-NLS-1$
		+ " last_seen,"			   			//$NON-NLS-1$
		+ " creation_time,"			   			//$NON-NLS-1$
		+ " is_vtech_host "			   				//$NON-NLS-1$
		;

    /**
     * Same columns in the same order as ALL, prefixed with the ch alias for queries that join
     * other tables. The order must stay equal to ALL, because setComputerHwVOAttributes reads both
     * by position.
     */
    protected static final String ALL_CH =
		   " ch.computer_id," // -- PK //$NON-NLS-1$
		+ " ch.node_id,"					   //$NON-NLS-1$
		+ " ch.last_managed_update,"			   //$NON-NLS-1$
		+ " ch.os_name,"			   			//$NON-NLS-1$
		+ " ch.is_dsd,"			   			//$NON-NLS-1$
		+ " ch.last_seen,"			   			//$NON-NLS-1$
		+ " ch.creation_time,"			   			//$NON-NLS-1$
		+ " ch.is_vtech_host "			   				//$NON-NLS-1$
		;

    /**
     * Padded with spaces so it can be concatenated into SQL without extra separators; the
     * constructor also stores it as the inherited tableName.
     */
    public static final String COMPUTER_HW_TABLE_NAME = " adm.computer_hw "; //$NON-NLS-1$
    public static final String COMPUTER_PROPERTY_VALUES_VIEW = "forlmt.computer_property_values_v"; //$NON-NLS-1$
    public static final String COMPUTERS_PERSISTENT_VIEW = "forlmt.computers_persistent_v"; //$NON-NLS-1$

	private static final String SQL_LOAD = 
   		" select "  //$NON-NLS-1$
	    + ALL
		+ " from " + COMPUTER_HW_TABLE_NAME //$NON-NLS-1$
		+ " where computer_id = ? " //$NON-NLS-1$
        ;
	
    /**
     * Both joins are left joins, so a computer with no matching relation or uuid row is still
     * returned, with a null ninth column. If several uuid rows match, findByIDWithUUID reads only
     * the first.
     */
    private static final String SQL_LOAD_WITH_UUID =
    		" select " //$NON-NLS-1$
    		+ ALL_CH + ", uuid.uuid " //$NON-NLS-1$
            + " from " + COMPUTER_HW_TABLE_NAME + " ch " //$NON-NLS-1$ //$NON-NLS-2$
            + " left join adm.agt_vm_rel rel on ch.computer_id = rel.agent_id and rel.end_time = '9999-12-31 23:59:59.997'" //$NON-NLS-1$
            + " left join adm.virtual_vm_uuid uuid on uuid.vm_id = rel.vm_id" //$NON-NLS-1$
            + " where ch.computer_id = ? ";		 //$NON-NLS-1$

	/**
	 * Ends in a where clause so callers can append more "and" conditions, as
	 * findVTechPhysicalHostByNodeId does.
	 */
	private static final String SQL_FIND_BY_NODE = 
   		" select "  //$NON-NLS-1$
	    + ALL
		+ " from " + COMPUTER_HW_TABLE_NAME //$NON-NLS-1$
		+ " where node_id = ? " //$NON-NLS-1$
        ;
	
    /**
     * The CTE takes Windows computers that are not hosts and are linked to a VM with type 0 and
     * depth 0. It keeps those whose node hardware model, lowercased and stripped of spaces,
     * hyphens and brackets, equals placeholder 1. A hostname qualifies if it equals placeholder 0
     * or if either one is a prefix of the other. row_number puts exact hostname matches first,
     * then the highest computer_id, and num = 1 keeps a single row. Example: for "srv01", rows
     * "srv01.lab" (id 9) and "srv01" (id 5) both match, and id 5 wins as the exact match.
     */
    private static final String SQL_FIND_POTENTIAL_VHOST_COMP_FOR_HYPER_V =
                  " with tmp_comps (id, num) as ( "
                    + "\tselect "
                    + "\t\tch.computer_id as id, "
                    + "\t\trow_number() over(order by case when lower(ch.hostname) = '" + "%QUERY_PLACEHOLDER_0%" + "' then 1 else 0 end desc, ch.computer_id desc) as num "
                    + "\tfrom adm.computer_hw cd "
                    + "\tjoin adm.computer_hw ch on cd.computer_id = ch.computer_id "
                    + " and ch.is_vtech_host = 0 "
                    + "\tjoin adm.agt_vm_rel rel on ch.computer_id = rel.agent_id and end_time = " + DBUtility.printMaxTimestamp()
                    + "\tjoin adm.vm v on rel.vm_id = v.id and v.type = 0 and v.depth = 0 "
                    + "\tjoin adm.node n on v.node_id = n.id "
                    + "\twhere "
                    + "\t\tcd.os_name = 'Windows' and (   "
                    + "    lower(ch.hostname) = '" + "%QUERY_PLACEHOLDER_0%" + "'"
	                + " or '" + "%QUERY_PLACEHOLDER_0%" + "' like lower(ch.hostname) " + concat() + " '%' or lower(ch.hostname) like '" + "%QUERY_PLACEHOLDER_0%" + "' " + concat() + " '%') and "
                    + "\t\treplace(replace(replace(replace(lower(n.hardware_model),' ',''), '-',''),'[',''),']','') = '" + "%QUERY_PLACEHOLDER_1%" + "' "
                    + " ) "
                    + " select " + ALL_CH
                    + " from tmp_comps t "
                    + " join " + COMPUTER_HW_TABLE_NAME + " ch on ch.computer_id = t.id "
                    + " where num = 1 ";
    
	/**
	 * Rows with a null last_managed_update are excluded, and the comparison is strict, so a value
	 * equal to the boundary is not returned.
	 */
	private static final String SQL_FIND_BY_MANAGED_UPDATE_LOWER_THEN =
   		" select "  //$NON-NLS-1$
	    + ALL
		+ " from " + COMPUTER_HW_TABLE_NAME //$NON-NLS-1$
		+ " where is_vtech_host = ? and last_managed_update is not null and last_managed_update < ? " //$NON-NLS-1$
        ;
	
    /**
     * The placeholder order must match the setter calls in save, with computer_id last; last_seen
     * and creation_time are never written here.
     */
    private static final String SQL_UPDATE = 
   		" update " + COMPUTER_HW_TABLE_NAME //$NON-NLS-1$
   		+ " set " //$NON-NLS-1$
        + " node_id = ?," //$NON-NLS-1$
        + " last_managed_update = ?," //$NON-NLS-1$
        + " os_name = ?," //$NON-NLS-1$
        + " is_dsd = ?," //$NON-NLS-1$
        + " is_vtech_host = ? " //$NON-NLS-1$
        + " where computer_id = ? " //$NON-NLS-1$
        ;

    /**
     * Appends a line feed (chr(10)) to each ip, then keeps the text before the first line feed, so
     * only the first line of a multi-line value is stored. The appended line feed means locate
     * always finds one. Example: "ab\ncd" becomes "ab\ncd\n"; the first line feed is at position
     * 3, so 3-1 = 2 characters give "ab". Null view values leave the existing column unchanged.
     */
    private static final String SQL_MERGE_COMPUTERS_DATA =
    		" merge into adm.computer_hw comp " //$NON-NLS-1$
    		//using
    		+ " using ( select       computer_id, " //$NON-NLS-1$
    		+ "      cast(ip as " + varchar() + "(50)) " + concat() + " " + chr() //$NON-NLS-1$ //$NON-NLS-2$
    		+ "(10) as ip, " //$NON-NLS-1$
    		+ "      cast(hostname as " + varchar() + "(50)) as hostname, " //$NON-NLS-1$ //$NON-NLS-2$
    		+ "       cast(os_full_name as " + varchar() + "(128)) as os_full_name " //$NON-NLS-1$ //$NON-NLS-2$
    		+ " from " + COMPUTER_PROPERTY_VALUES_VIEW //$NON-NLS-1$
    		+ " ) as tmp " //$NON-NLS-1$
    		//on
    		+ " on " //$NON-NLS-1$
    		+ " comp.computer_id = tmp.computer_id " // join column
    		//when matched
    		+ " when matched then " //$NON-NLS-1$
    		+ " update set comp.ip = " //$NON-NLS-1$
    		+ "case when tmp.ip is not null then " + substring("tmp.ip", "1", locate() + "(" + chr() + "(10), tmp.ip, 1) -1") + " else comp.ip end, " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    		//second update set
    		+ " \tcomp.hostname = case when tmp.hostname is not null then tmp.hostname else comp.hostname end, " //$NON-NLS-1$
    		//third on the table
    		+ "\t\tcomp.os_full_name = case when tmp.os_full_name is not null then tmp.os_full_name else comp.os_full_name end" //$NON-NLS-1$
    		+ semicolonForMSSQL() //$NON-NLS-1$
    		;
	
    /**
     * Copies last_seen only for view ids above zero and only onto rows that already exist.
     */
    private static final String SQL_MERGE_COMPUTERS_DATA_STEP2 =
    		" merge into adm.computer_hw comp " //$NON-NLS-1$
    		+ " using ( " //$NON-NLS-1$
    		+ " select p.id, p.last_seen from " + COMPUTERS_PERSISTENT_VIEW + " p where p.id > 0 " //$NON-NLS-1$ //$NON-NLS-2$
    		+ " ) as tmp " //$NON-NLS-1$
    		+ " on " //$NON-NLS-1$
    		+ " comp.computer_id = tmp.id " // join column //$NON-NLS-1$
    		+ " when matched then " //$NON-NLS-1$
    		+ " update set last_seen = tmp.last_seen" //$NON-NLS-1$
    		+ semicolonForMSSQL() //$NON-NLS-1$
    		;
	
    /**
     * Matches only rows whose creation_time differs. A row with a null creation_time never
     * matches, because "<>" with null is not true in SQL.
     */
    private static final String SQL_MERGE_COMPUTERS_DATA_STEP3 =
        " merge into adm.computer_hw ch"
        + " using ( "
        + " \tselect id, created_at from " + COMPUTERS_PERSISTENT_VIEW
        + " ) as tmp on "
        + " ch.computer_id = tmp.id and ch.creation_time <> tmp.created_at "
        + " when matched then "
        + " update set ch.creation_time = tmp.created_at "
        + semicolonForMSSQL();
    
    /**
     * Marks as deleted, with the current time, each live row whose computer_id has no non-deleted
     * entry in the persistent view.
     */
    private static final String SQL_MERGE_COMPUTERS_DATA_STEP5 =
            " update adm.computer_hw " //$NON-NLS-1$
            + " set deleted = 1, deleted_time = dbo.get_date()"
            + " where deleted = 0 and computer_id not in (select distinct id from " + COMPUTERS_PERSISTENT_VIEW + " where deleted = 0) " //$NON-NLS-1$
    		;
    
    /**
     * Undoes step 5 for rows whose id is non-deleted in the view again. Run after step 5, this
     * leaves deleted = 0 for every id the view reports as live.
     */
    private static final String SQL_MERGE_COMPUTERS_DATA_STEP6 =
            " update adm.computer_hw " //$NON-NLS-1$
            + " set deleted = 0, deleted_time = null " //$NON-NLS-1$
            + " where deleted = 1 and computer_id in (select distinct p.id from " + COMPUTERS_PERSISTENT_VIEW + " p where p.deleted = 0) " //$NON-NLS-1$ //$NON-NLS-2$
    		;
    
    /**
     * Inserts only view ids above zero that are not yet in the table, with node_id 0, an empty
     * os_name and the view's created_at. The other columns are left to the table's defaults until
     * mergeComputersData fills them.
     */
    private static final String SQL_INSERT_NEW_FROM_COMPUTERS_PERSISTENT =
    		"merge into " + IBMComputerHwDAO.COMPUTER_HW_TABLE_NAME + " hw using (select id, created_at from " + COMPUTERS_PERSISTENT_VIEW + withUrMSSQL() + " where id > 0 " + withUrDB2() + ") as prst " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			+ "on hw.computer_id = prst.id " //$NON-NLS-1$
			+ "when not matched then insert (computer_id, node_id, os_name, creation_time) values(prst.id,0,'',prst.created_at)" //$NON-NLS-1$
			+ semicolonForMSSQL() //$NON-NLS-1$
    		;

    /**
     * Sets the inherited tableName, which the DAO base class uses.
     */
    public IBMComputerHwDAO() {
        tableName = COMPUTER_HW_TABLE_NAME;
    }
    
	/**
	 * Update the last managed update to a batch of computers
	 * @param agentIds Set of computer_id
	 * @param date the last managed update
	 * @throws IBMSlmException
	 */
	public void updateLastManagedUpdate(Set<Long> agentIds, Date date) throws IBMSlmException {
		// The date is printed into the SQL text once, so every row in the batch gets the same
		// timestamp and only computer_id is bound per row. An empty set runs an empty batch and
		// still commits.
		PreparedStatement stmt = null;
		Connection conn = getConnection();
		try {
			stmt = conn.prepareStatement("update adm.computer_hw" //$NON-NLS-1$
							+ " set last_managed_update = " + DBDateUtility.printGmtDate(date) + " where computer_id = ?");  //$NON-NLS-1$ //$NON-NLS-2$
			
			for (Long agentId : agentIds) {
				DBUtility.setLong(stmt, 1, agentId);
				stmt.addBatch();
			}
			
			stmt.executeBatch();
			// An explicit commit that this DAO's other write methods do not make.
			conn.commit();
		} catch (SQLException e) {
			LT.error("update", e); //$NON-NLS-1$
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt);
		}
	}
	
	/**
	 * @param computerOid
	 * @return computer vo with valid uuid
	 * @throws IBMSlmException
	 */
	public ComputerHwVO findByIDWithUUID(long computerOid) throws IBMSlmException {
        PreparedStatement stmt   = null;
        ResultSet         rs     = null;
        Connection		  con 	 = this.getConnection();

        try {
            stmt = con.prepareStatement(SQL_LOAD_WITH_UUID);
            
            DBUtility.setLong(stmt, 1, computerOid);
            
            rs  = stmt.executeQuery();
            // A missing id raises IBMSlmException with code CODDB2002E, the "computer" label and
            // the id as text, instead of returning null.
            if (!rs.next()) {
                // record with specified computerOid does not exist
                LT.debug("doLoad() Computer with id: " + computerOid + " does not exist in database."); //$NON-NLS-1$ //$NON-NLS-2$
                
                throw new IBMSlmException("CODDB2002E", new Object[] { "computer", Long.toString(computerOid) });            //$NON-NLS-1$ //$NON-NLS-2$
            }
            
            // true makes the reader also take the ninth column, uuid, from the left joins.
            return setComputerHwVOAttributes(rs, true);
            
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }        

	}

    /**
	 * Reads a database record with the specified oid. Throws IBMSlmException if
	 * resultset returns no rows. 
	 * 
	 * The returned VO will not contain the uuid
	 * 
	 * @param con
	 * @param oid
	 * @return ComputerHwVO
	 * @throws IBMSlmException 
	 */
    @Override
    protected PersistentVO doLoad(Connection con, long oid) throws IBMSlmException {
        PreparedStatement stmt   = null;
        ResultSet         rs     = null;

        try {
            stmt = con.prepareStatement(SQL_LOAD);
            
            DBUtility.setLong(stmt, 1, oid);
            
            rs  = stmt.executeQuery();
            if (!rs.next()) {
                // record with specified oid does not exist
                LT.debug("doLoad() Computer with id: " + oid + " does not exist in database."); //$NON-NLS-1$ //$NON-NLS-2$
                
                throw new IBMSlmException("CODDB2002E", new Object[] { "computer", Long.toString(oid) });            //$NON-NLS-1$ //$NON-NLS-2$
            }
            
            // false leaves uuid null, because SQL_LOAD selects only the eight ALL columns.
            return setComputerHwVOAttributes(rs, false);
            
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }        
    }
    
	/**
	 * Runs the sync merges in a fixed order under one exclusive lock: ip, hostname and OS name
	 * first, then last_seen, creation_time and the deleted flags. It does not commit.
	 */
	public int mergeComputersData() throws IBMSlmException {
		Connection			con  		= null;
		Statement			stmt 		= null;
		int 				result 		= 0;
		try {
			con = getConnection();
			// Tries up to three times to get an exclusive lock, so concurrent writers wait until
			// the merges finish.
			DBUtility.lockTableTryMultipleTimes(con, COMPUTER_HW_TABLE_NAME, 3, true, DBUtility.LockMode.EXCLUSIVE);
			stmt = con
					.createStatement();
			
			// merge ip, hostname and os_full_name
			result = stmt.executeUpdate(SQL_MERGE_COMPUTERS_DATA);
			// step 2: update last_seen 
			stmt.executeUpdate(SQL_MERGE_COMPUTERS_DATA_STEP2);

			//step 3, 4: update created_at
			stmt.executeUpdate(SQL_MERGE_COMPUTERS_DATA_STEP3);
			
            // update correctly the deleted and deleted_time columns 
			stmt.executeUpdate(SQL_MERGE_COMPUTERS_DATA_STEP5);
			stmt.executeUpdate(SQL_MERGE_COMPUTERS_DATA_STEP6);            

			// Refreshes the table statistics after the bulk changes, so later queries see the new
			// row counts.
			DBUtility.runRunstatsOnTable(con, COMPUTER_HW_TABLE_NAME);
		}
		catch (SQLException e) {
			LT.error("mergeComputersData", e); //$NON-NLS-1$
			throw SqlUtility.sqlToIBMSlmException(e);
		}
		finally {
			DBUtility.close(stmt);
		}
		// Only the row count of the first merge is returned; the counts of steps 2 to 6 are
		// dropped.
		return result;
	}
	
	public int insertNewRowsFromComputersPersistent() throws IBMSlmException {
		LT.enter("ComputerHwDAO", "insertNewRowsFromComputersPersistent"); //$NON-NLS-1$ //$NON-NLS-2$
		Connection			con  		= null;
		Statement			stmt 		= null;
		int 				result 		= 0;
		try {			
			con = getConnection();
			// Takes the same exclusive lock as mergeComputersData, so the two bulk operations do
			// not interleave on this table.
			DBUtility.lockTableTryMultipleTimes(con, COMPUTER_HW_TABLE_NAME, 3, true, DBUtility.LockMode.EXCLUSIVE);
			stmt = con.createStatement();
			String sql = SQL_INSERT_NEW_FROM_COMPUTERS_PERSISTENT;
			LT.debug("About to execute: " + sql); //$NON-NLS-1$
			// The result is the number of rows the merge inserted; it is zero when every view id
			// already exists.
			result = stmt.executeUpdate(sql);			
		}
		catch (SQLException e) {
			LT.error("insertNewRowsFromComputersPersistent", e); //$NON-NLS-1$
			throw SqlUtility.sqlToIBMSlmException(e);
		}
		finally {
			DBUtility.close(stmt);
		}
		LT.exit("ComputerHwDAO", "insertNewRowsFromComputersPersistent"); //$NON-NLS-1$ //$NON-NLS-2$
		return result;
	}

	/**
	 * @param computerHwVO
	 * @param oid
	 * @throws IBMSlmException
	 */
	public void save(ComputerHwVO computerHwVO, long oid) throws IBMSlmException {
		Connection con  = null;
		PreparedStatement stmtUpdate = null;
		try {
			con = getConnection();

			// The oid argument is stored in the inherited oid field, but the where clause binds
			// computerId, so computerId alone selects the updated row.
			computerHwVO.oid = oid;
			int i = 1;
			
			stmtUpdate = con.prepareStatement(SQL_UPDATE);			

			DBUtility.setLong(stmtUpdate, i++, computerHwVO.nodeId);
			DBUtility.setGmtTimestamp(stmtUpdate, i++, (Date) computerHwVO.lastManagedUpdate);
			DBUtility.setString(stmtUpdate, i++, computerHwVO.osName);
			DBUtility.setBoolean(stmtUpdate, i++, computerHwVO.isDsd);
			DBUtility.setBoolean(stmtUpdate, i++, computerHwVO.isVTechHost);
			DBUtility.setLong(stmtUpdate, i++, computerHwVO.computerId);
			
			stmtUpdate.executeUpdate();
		}
		catch (SQLException e) {
			LT.error("insertByOid", e); //$NON-NLS-1$
			throw SqlUtility.sqlToIBMSlmException(e);
		}
		finally {
			DBUtility.close(stmtUpdate);
		}
	}

	/**
	 * Search all the computer from COMPUTER_HW table given a last_managed_update less then param
	 * 
	 * @param boundaryDate
	 * @param isVTechHost
	 * @return List<ComputerHwVO>
	 * @throws IBMSlmException
	 */
    public List<ComputerHwVO> findAllWithManagedUpdateLowerThan(Timestamp boundaryDate, boolean isVTechHost) throws IBMSlmException  {    
		Connection con = null;		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ComputerHwVO> result = new ArrayList<ComputerHwVO>();

		try {
			con = getConnection();
			stmt = con.prepareStatement(SQL_FIND_BY_MANAGED_UPDATE_LOWER_THEN);

			int i=1;
			// Bound in placeholder order: is_vtech_host first, then the boundary time.
			DBUtility.setBoolean(stmt, i++, isVTechHost);
			DBUtility.setGmtTimestamp(stmt, i++, boundaryDate);

			rs = stmt.executeQuery();
			
			while (rs.next()) {				
				result.add(setComputerHwVOAttributes(rs, false));
			}							
			
		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(rs);
			DBUtility.close(stmt);  
		}
		// An empty list, not null, when no row qualifies.
		return result;
	}            
    
    
    public ComputerHwVO findVTechPhysicalHostByNodeId(long oid) throws IBMSlmException  {    
		Connection con = null;		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ComputerHwVO result = null;

		try {
			con = getConnection();
			// Adds the host filter to the base node query. With no order by, the row returned when
			// several match is not fixed.
			stmt = con.prepareStatement(SQL_FIND_BY_NODE + " and is_vtech_host = 1 "); //$NON-NLS-1$

			int i=1;
			DBUtility.setLong(stmt, i++, oid);

			rs = stmt.executeQuery();
			
			if (rs.next()) {				
				result = setComputerHwVOAttributes(rs, false);
			}							
			
		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(rs);
			DBUtility.close(stmt);  
		}
		// null when the node has no host row.
		return result;
	} 
    
    /**
     * Returns null when no candidate matches. A null hostname or hardwareModel throws
     * NullPointerException at toLowerCase before any query runs.
     */
    public ComputerHwVO findPotentialVTechPhysicalHostComputer(String hostname, String serialNumber, String hardwareModel) throws IBMSlmException {
		Connection con = null;		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ComputerHwVO result = null;

		try {
			con = getConnection();
			
			// values are placed inside SQL string literals, so single quotes are doubled
			stmt = con.prepareStatement(
					SQL_FIND_POTENTIAL_VHOST_COMP_FOR_HYPER_V
					.replace("%QUERY_PLACEHOLDER_0%", hostname.toLowerCase().replace("'", "''"))
					.replace("%QUERY_PLACEHOLDER_1%", hardwareModel.toLowerCase().replace(" ", "").replace("-", "").replace("[", "").replace("]", "").replace("'", "''")));
			
			rs = stmt.executeQuery();
			
			if (rs.next()) {				
				result = setComputerHwVOAttributes(rs, false);
			}							
			
		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(rs);
			DBUtility.close(stmt);  
		}
		return result;
	}

	/**
	 * Reads the values from the passed ResultSet and creates and loads a 
	 * ComputerHwVO object from those values.  The ResultSet is not closed.
	 * @param withUUIDAndDisconnectedFlag 
	 * 
	 * @param rs
	 * @return the loaded ComputerHwVO
	 * @throws SQLException
	 */
	protected ComputerHwVO setComputerHwVOAttributes(ResultSet rs, boolean withUUIDAndDisconnectedFlag) throws SQLException {
		// Reads columns 1 to 8 in the order of ALL, then column 9 only when the flag is set.
		// hostname is never read, so it stays null.
		ComputerHwVO computerHwVO = new ComputerHwVO();
		int i = 1;
			
		// note that we need to get used columns from ALL
		// if you add a column in ALL update this code too!
		
		computerHwVO.computerId 			= DBUtility.getLong(rs, i++);
		computerHwVO.nodeId 				= DBUtility.getLong(rs, i++);
		computerHwVO.lastManagedUpdate 		= DBUtility.getGmtTimestamp(rs, i++);
		computerHwVO.osName 				= DBUtility.getString(rs, i++);
		computerHwVO.isDsd 					= DBUtility.getBoolean(rs, i++);
		computerHwVO.lastSeen 				= DBUtility.getGmtTimestamp(rs, i++);
		computerHwVO.creationTime			= DBUtility.getGmtTimestamp(rs, i++);
		computerHwVO.isVTechHost 			= DBUtility.getBoolean(rs, i++);
		
		if (withUUIDAndDisconnectedFlag) {
		    // Read as optional because the left joins in SQL_LOAD_WITH_UUID can yield null.
		    computerHwVO.uuid               = DBUtility.getOptString(rs, i++);
		}
		
		return computerHwVO;
	}


	/**
	 * The VO class which corresponds to the database computer_hw table.
	 * 
	 * Other columns in computer_hw table are not used or only for internal use
	 */
	public static class ComputerHwVO extends PersistentVO {
		
	    /**
	     * computerId is both the primary key and the value getOid returns.
	     */
	    private long computerId;    
	    private long nodeId;
	    private Date lastManagedUpdate;
	    private Date lastSeen;
	    private Date creationTime;
	    private String osName;
	    private boolean isDsd;
		private boolean isVTechHost;
		private String uuid;
		/**
		 * Filled only through setHostname, as KubernetesComputerHwDAO does; the base reader never
		 * sets it.
		 */
		private String hostname;

		public String getHostname() {
			return hostname;
		}

		public void setHostname(String hostname) {
			this.hostname = hostname;
		}

		/**
         * Creates a new ComputerHwVO.
         */
        public ComputerHwVO() {         
        }
        
        @Override
        public  long getOid() {
        	// Returns computerId, not the inherited oid field that save assigns.
        	return computerId;
        }
        
        @Override
        public String toString() {        
            // Builds a one-line dump of all fields except hostname, for logging.
            StringBuilder sb = new StringBuilder("ComputerVO: "); //$NON-NLS-1$
            
            sb.append("computerId=" + computerId + ", "); 	//$NON-NLS-1$ //$NON-NLS-2$
            sb.append("nodeId=" + nodeId + ", ");			 //$NON-NLS-1$ //$NON-NLS-2$
            sb.append("lastManagedUpdate=" + lastManagedUpdate + ", ");	 //$NON-NLS-1$ //$NON-NLS-2$
            sb.append("osName=" + osName + ", ");	 //$NON-NLS-1$ //$NON-NLS-2$
            sb.append("isDsd=" + isDsd); 				//$NON-NLS-1$
            sb.append("lastSeen=" + lastSeen); 				//$NON-NLS-1$
            sb.append("creationTime=" + creationTime); 				//$NON-NLS-1$
            sb.append("isVTechHost=" +isVTechHost); 				//$NON-NLS-1$
            sb.append("uuid=" + uuid); 				//$NON-NLS-1$
            
            return sb.toString();
        }

		public String getUuid() {
			return uuid;
		}

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}

		public Date getLastSeen() {
			return lastSeen;
		}

		public void setLastSeen(Date lastSeen) {
			this.lastSeen = lastSeen;
		}

		public Date getCreationTime() {
			return creationTime;
		}

		public void setCreationTime(Date creationTime) {
			this.creationTime = creationTime;
		}

		public void setComputerId(long computerId) {
	        this.computerId = computerId;
	    }
		
		/**
		 * @return Returns the computerId.
		 */
		public long getComputerId() {
			return computerId;
		}

		/**
		 * @param nodeId
		 *            The nodeId to set.
		 */
		public void setNodeId(long nodeId) {
			this.nodeId = nodeId;
		}

		/**
		 * @return Returns the nodeId.
		 */
		public long getNodeId() {
			return nodeId;
		}

		/**
		 * The Java names differ from the field: isDsdEnabled and setDsdEnabled map to the is_dsd
		 * column.
		 */
		public boolean isDsdEnabled() {
			return isDsd;
		}

		public boolean isVTechHost() {
			return isVTechHost;
		}

		public void setLastManagedUpdate(Date lastManagedUpdate) {
			this.lastManagedUpdate = lastManagedUpdate;			
		}

		public Date getLastManagedUpdate() {
			return this.lastManagedUpdate;
		}
		
		/**
		 * @return osNameFull
		 */
		public String getOsNameFull() {
			// Maps to the os_name column, not to the os_full_name column that mergeComputersData
			// fills.
			return osName;
		}

		/**
		 * @param osNameFull
		 */
		public void setOsNameFull(String osNameFull) {
			this.osName = osNameFull;
		}

		public void setDsdEnabled(boolean isDsd) {
			this.isDsd = isDsd;
		}

		public void setVTechHost(boolean isVTechHost) {
			this.isVTechHost = isVTechHost;			
		}		
	}	
}
