package com.ibm.ilmt.core.dao.hwinventory;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.TimeManager;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.BadRequestException;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class NodeDAO extends DAO {
	final static String COPYRIGHT = Copyright.COPYRIGHT;

	private static String standAloneNodeTagTemplate;
	private static String managedNodeTagTemplate;

	private static final String TABLE_NAME = "adm.node"; //$NON-NLS-1$
	private static final String TABLE_ATTRIB = "node1.id, node1.tag, node1.platform, node1.name, node1.hostname, node1.hash, node1.hardware_model," //$NON-NLS-1$
			+ " node1.hardware_manufacturer, node1.hardware_type, node1.location, node1.description, node1.plugin_time," //$NON-NLS-1$
			+ " node1.last_modified, node1.last_managed_update,node1.vm_manager_id, node1.type_id "; //$NON-NLS-1$
	private static final String TABLE_ATTRIB_WITH_CREATION_TIME = "node1.id, node1.tag, node1.platform, node1.name, node1.hostname, node1.hash, node1.hardware_model," //$NON-NLS-1$
			+ " node1.hardware_manufacturer, node1.hardware_type, node1.location, node1.description, node1.plugin_time, node1.creation_time," //$NON-NLS-1$
			+ " node1.last_modified, node1.last_managed_update,node1.vm_manager_id, node1.type_id "; //$NON-NLS-1$
	private static final String TABLE_ATTRIB_WITH_TABLE_NAME = "adm.node.id, adm.node.tag, adm.node.platform, adm.node.name, adm.node.hostname, adm.node.hash, adm.node.hardware_model," //$NON-NLS-1$
			+ " adm.node.hardware_manufacturer, adm.node.hardware_type, adm.node.location, adm.node.description, adm.node.plugin_time," //$NON-NLS-1$
			+ " adm.node.last_modified, adm.node.last_managed_update, adm.node.vm_manager_id, adm.node.type_id "; //$NON-NLS-1$

	private static final String SQL_SELECT = "select " + TABLE_ATTRIB + "from " + TABLE_NAME + " node1 "; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String SQL_SELECT_WITH_CREATION_TIME = "select " + TABLE_ATTRIB_WITH_CREATION_TIME + "from " + TABLE_NAME + " node1 "; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String SQL_LOAD_COND = "where id = ?"; //$NON-NLS-1$
	private static final String SQL_INSERT = "insert into " + TABLE_NAME + " (tag, platform, name, hostname, hash, hardware_manufacturer, hardware_model, hardware_type," //$NON-NLS-1$ //$NON-NLS-2$
			+ " location, description, plugin_time, creation_time, vm_manager_id, id, type_id) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$
	private static final String SQL_UPDATE = "update " + TABLE_NAME + " set tag = ?, platform = ?, name = ?," //$NON-NLS-1$ //$NON-NLS-2$
			+ " hostname = ?, hash = ?, hardware_manufacturer = ?, hardware_model = ?, hardware_type = ?, location = ?, description = ?," //$NON-NLS-1$
			+ " plugin_time = ?, vm_manager_id = ?, type_id = ? where id = ?"; //$NON-NLS-1$

	private static final String SQL_UPDATE_STANDALONE = "update " + TABLE_NAME + " set tag = ?, platform = ?, name = ?," //$NON-NLS-1$ //$NON-NLS-2$
			+ " hostname = ?, hash = ?, hardware_manufacturer = ?, hardware_model = ?, hardware_type = ?, location = ?, description = ?," //$NON-NLS-1$
			+ " plugin_time = ?, creation_time = ?, vm_manager_id = ?, type_id = ? where id = ?"; //$NON-NLS-1$
	
	private static final String SQL_FIND_ALL_ATTACHED_TO_CLUSTER_AT_GIVEN_TIME = "select " + TABLE_ATTRIB + "from " + TABLE_NAME + " node1" //$NON-NLS-1$ //$NON-NLS-2$
			+ " join adm.node_clust_rel rel on rel.node_id = node1.id where rel.cluster_id = ? and ? between rel.start_time and rel.end_time"; //$NON-NLS-1$

	private static final String SQL_FIND_BY_HASH_COND = "where hash = ?"; //$NON-NLS-1$

	private static final String SQL_FIND_BY_NAME_COND = "where name = ?"; //$NON-NLS-1$
	private static final String SQL_FIND_BY_NAME_AGENT = "select " + TABLE_ATTRIB_WITH_TABLE_NAME //$NON-NLS-1$
			+ "from adm.node, adm.computer_hw " //$NON-NLS-1$
			+ "where adm.node.id = adm.computer_hw.node_id and adm.computer_hw.computer_id = ? and adm.node.name = ? "; //$NON-NLS-1$
	
	private static final String SQL_FIND_LOWER_BY_NAME = "select " + TABLE_ATTRIB//$NON-NLS-1$ 
			+ "from adm.node node1 where id = "  //$NON-NLS-1$
			+ "   (select min(id) "  //$NON-NLS-1$
			+ "    from adm.node node2 "  //$NON-NLS-1$
			+ "    where node2.name = ?)"; //$NON-NLS-1$
	
	private static final String SQL_FIND_PROCESSOR_ID = "select " + " processor_type_id " + " from adm.server_coretype_rel " + " where " + " node_id = ?"; //$NON-NLS-1$

	private static final String SQL_FIND_ALL_LAST_MANAGED_UPDATE_LESS_THEN = "select " + TABLE_ATTRIB //$NON-NLS-1$
			+ "from " + TABLE_NAME + " node1 join forlmt.vm_managers_v vmgr on vmgr.id = node1.vm_manager_id" //$NON-NLS-1$ //$NON-NLS-2$
			+ " where node1.last_managed_update < vmgr.last_merge_time and " //$NON-NLS-1$
			+ "node1.last_managed_update < ? "; //$NON-NLS-1$

	private static final String SQL_UPDATE_LAST_MANAGED_UPDATE =
			"update " + TABLE_NAME + " set last_managed_update = ? where id = ?"; //$NON-NLS-1$ //$NON-NLS-2$

	private static final String SQL_DETACH_FROM_CLUSTER = "update adm.node_clust_rel set end_time = ?" //$NON-NLS-1$
			+ " where node_id = ? and start_time <= ? and end_time >= ?"; //$NON-NLS-1$

	public static void setStandAloneNodeTagTemplate(String standAloneNodeTagTemplate) {
		NodeDAO.standAloneNodeTagTemplate = standAloneNodeTagTemplate;
	}

	public static void setManagedNodeTagTemplate(String managedNodeTagTemplate) {
		NodeDAO.managedNodeTagTemplate = managedNodeTagTemplate;
	}

	public static String getStandAloneNodeTagTemplate() {
		return standAloneNodeTagTemplate;
	}

	public static String getManagedNodeTagTemplate() {
		return managedNodeTagTemplate;
	}

	private static final String SQL_DETACH_DUPLICATIONS_FROM_CLUSTER = "merge into adm.node_clust_rel ncr " //$NON-NLS-1$
			+ "using ( " //$NON-NLS-1$
			+ "\tselect node_id, cluster_id, start_time, merge_time from( " //$NON-NLS-1$
			+ "\t\tselect " //$NON-NLS-1$
			+ "\t\t\tr.node_id, " //$NON-NLS-1$
			+ "\t\t\tr.cluster_id, " //$NON-NLS-1$
			+ "\t\t\tr.start_time, " //$NON-NLS-1$
			+ "\t\t\tcoalesce(vp.last_merge_time, dbo.get_date()) as merge_time, " //$NON-NLS-1$
			+ "\t\t\trow_number () over (partition by r.node_id order by r.start_time desc, r.cluster_id desc) as nr " //$NON-NLS-1$
			+ "\t\tfrom adm.node_clust_rel \tr " //$NON-NLS-1$
			+ "\t\tjoin adm.cluster c on c.id = r.cluster_id " //$NON-NLS-1$
			+ "\t\tjoin forlmt.vm_managers_persistent_v vp on c.manager_id = vp.id " //$NON-NLS-1$
			+ "\t\twhere r.end_time = "+DBUtility.printMaxTimestamp() + "\t) t " //$NON-NLS-1$
			+ "\twhere nr > 1 ) as tmp on " //$NON-NLS-1$
			+ "\ttmp.node_id = ncr.node_id and " //$NON-NLS-1$
			+ "\ttmp.cluster_id = ncr.cluster_id and " //$NON-NLS-1$
			+ "\ttmp.start_time = ncr.start_time when matched then " //$NON-NLS-1$
			+ "\tupdate set ncr.end_time = tmp.merge_time " + semicolonForMSSQL(); //$NON-NLS-1$

	private static final String SQL_UPDATE_NODE_TAGS = "update " + TABLE_NAME + " set tag = "; //$NON-NLS-1$ //$NON-NLS-2$

	public NodeDAO() {
		tableName = TABLE_NAME;
	}

	public void updateTagsUsingTemplate(String templateName, String templateString) throws IBMSlmException {
		int idx = -1;

		StringBuilder result = new StringBuilder();
		String test = templateString;

		String concatString =null;

		if(isDB2()){
			concatString = "||";
		}else{
			concatString ="+";
		}

		while ((idx = test.indexOf('%')) != -1) {
			String tmp = test.substring(0, idx);
			if (tmp.length() > 0) {
				result.append("'");
				result.append(tmp.replace("'", "''"));
				result.append("'");
				result.append(concatString);
			}
			test = test.substring(idx);
			if (test.startsWith("%ID")) { //$NON-NLS-1$
				result.append(cast("id", "varchar(19)") + concatString);  //$NON-NLS-1$ //$NON-NLS-2$
				test = test.substring("%ID".length()); //$NON-NLS-1$
			} else if (test.startsWith("%VENDOR")) { //$NON-NLS-1$
				result.append("coalesce(hardware_manufacturer, '')" + concatString); //$NON-NLS-1$
				test = test.substring("%VENDOR".length()); //$NON-NLS-1$
			} else if (test.startsWith("%MODEL")) { //$NON-NLS-1$
				result.append("coalesce(hardware_model, '')" + concatString); //$NON-NLS-1$
				test = test.substring("%MODEL".length()); //$NON-NLS-1$
			} else if (test.startsWith("%TYPE")) { //$NON-NLS-1$
				result.append("coalesce(hardware_type, '')" + concatString); //$NON-NLS-1$
				test = test.substring("%TYPE".length()); //$NON-NLS-1$
			} else if (test.startsWith("%SERIAL_NUMBER")) { //$NON-NLS-1$
				result.append("coalesce(name, '')" + concatString); //$NON-NLS-1$
				test = test.substring("%SERIAL_NUMBER".length()); //$NON-NLS-1$
			} else if (templateName.equalsIgnoreCase("managedServerTagTemplate") && test.startsWith("%HOSTNAME")) { //$NON-NLS-1$ //$NON-NLS-2$
				result.append("coalesce(hostname, '')" + concatString); //$NON-NLS-1$
				test = test.substring("%HOSTNAME".length()); //$NON-NLS-1$
			} else {
				StringBuilder message = new StringBuilder();
				message.append("Value of property ");
				message.append(templateName);
				message.append("cannot contain placeholders other then: (");
				message.append("%ID");
				message.append(", ");
				message.append("%VENDOR");
				message.append(", ");
				message.append("%MODEL");
				message.append(", ");
				message.append("%TYPE");
				message.append(", ");
				message.append("%SERIAL_NUMBER");
				if (templateName.equalsIgnoreCase("managedServerTagTemplate"))
				{
					message.append(", ");
					message.append("%HOSTNAME");
				}
				message.append(").");
				LT.error("NodeDAO", "setProperty", message.toString());
				throw new BadRequestException("CODIF2017E", new Object[] { templateName, templateString });
			}
		}

		if (test.length() > 0) {
			result.append("'");
			result.append(test.replace("'", "''"));
			result.append("'");
			result.append(concatString);
		}

		result.deleteCharAt(result.length() - 1);
		if(isDB2()){
			result.deleteCharAt(result.length() - 1);
		}

		result = new StringBuilder(substring(result.toString(), "1", "240"));
		
		if (templateName.equalsIgnoreCase("managedServerTagTemplate"))
		{
			// managed nodes only
			result.append(" where name not like 'TLM_%' and vm_manager_id is not null"); //$NON-NLS-1$
		}
		else
		{
			// standalone nodes only
			result.append(" where name not like 'TLM_%' and vm_manager_id is null"); //$NON-NLS-1$
		}

		Connection conn = getConnection();
		PreparedStatement stmt = null;

		String query = SQL_UPDATE_NODE_TAGS + result;

		LT.debug("About to execute query to change " + templateName + ":" + query); //$NON-NLS-1$

		try {
			// lock the whole table exclusively before updating all tags
			DBUtility.lockTableTryMultipleTimes(conn, TABLE_NAME, 3, true, DBUtility.LockMode.EXCLUSIVE);

			stmt = conn.prepareStatement(query);
			stmt.executeUpdate();
		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doInsert(Connection conn, Collection<PersistentVO> pVOs) throws IBMSlmException {
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(SQL_INSERT);
			for (PersistentVO pVO : pVOs) {
				NodeVO nodeVO = null;
				if (pVO instanceof NodeVO)
					nodeVO = (NodeVO) pVO;
				else {
					throw objectTypeIncorrectSlmException();
				}
				if (!pVO.isPersistent()) {
					pVO.oid = getNextOid();
				}

				int i = 1;
				DBUtility.setString(stmt, i++, nodeVO.tag);
				DBUtility.setOptString(stmt, i++, nodeVO.platform);
				DBUtility.setString(stmt, i++, nodeVO.name);
				DBUtility.setOptString(stmt, i++, nodeVO.hostname);
				DBUtility.setString(stmt, i++, nodeVO.hash);
				DBUtility.setOptString(stmt, i++, nodeVO.hardwareManufacturer);
				DBUtility.setOptString(stmt, i++, nodeVO.hardwareModel);
				DBUtility.setOptString(stmt, i++, nodeVO.hardwareType);
				DBUtility.setOptString(stmt, i++, nodeVO.location);
				DBUtility.setOptString(stmt, i++, nodeVO.description);
				DBUtility.setGmtTimestamp(stmt, i++, (Date) nodeVO.pluginTime);
				DBUtility.setGmtTimestamp(stmt, i++, (Date) nodeVO.creationTime);
				DBUtility.setOptLong(stmt, i++, nodeVO.vmManagerId);
				DBUtility.setLong(stmt, i++, nodeVO.oid);
				DBUtility.setShort(stmt, i++, nodeVO.typeId);

				stmt.execute();

				nodeVO.setLastModified(getDbLastModified(nodeVO, conn));
			}
		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt);
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * This method behaves differently for nodeVO with different creationTime - whether it is null or not. When creationTime
	 * is set, it is updated as well; otherwise it is left unchanged.
	 *
	 */
	@Override
	protected void doUpdate(Connection conn, Collection<PersistentVO> pVOs) throws IBMSlmException {
		PreparedStatement stmt = null;
		PreparedStatement stmt_normal = null;
		PreparedStatement stmt_standalone = null;
		try {
			stmt_normal = conn.prepareStatement(SQL_UPDATE);
			stmt_standalone = conn.prepareStatement(SQL_UPDATE_STANDALONE);

			for (PersistentVO pVO : pVOs) {
				NodeVO nodeVO = null;
				if (pVO instanceof NodeVO)
					nodeVO = (NodeVO) pVO;
				else {
					throw objectTypeIncorrectSlmException();
				}
				if (!pVO.isPersistent()) {
					pVO.oid = getNextOid();
				}

				if (nodeVO.creationTime == null)
					stmt = stmt_normal;
				else
					stmt = stmt_standalone;

				int i = 1;

				DBUtility.setString(stmt, i++, nodeVO.tag);
				DBUtility.setOptString(stmt, i++, nodeVO.platform);
				DBUtility.setString(stmt, i++, nodeVO.name);
				DBUtility.setOptString(stmt, i++, nodeVO.hostname);
				DBUtility.setString(stmt, i++, nodeVO.hash);
				DBUtility.setOptString(stmt, i++, nodeVO.hardwareManufacturer);
				DBUtility.setOptString(stmt, i++, nodeVO.hardwareModel);
				DBUtility.setOptString(stmt, i++, nodeVO.hardwareType);
				DBUtility.setOptString(stmt, i++, nodeVO.location);
				DBUtility.setOptString(stmt, i++, nodeVO.description);
				DBUtility.setGmtTimestamp(stmt, i++, (Date) nodeVO.pluginTime);

				if(stmt == stmt_standalone)
					DBUtility.setGmtTimestamp(stmt, i++, (Date)nodeVO.creationTime);

				DBUtility.setOptLong(stmt, i++, nodeVO.vmManagerId);
				DBUtility.setShort(stmt, i++, nodeVO.typeId);

				DBUtility.setLong(stmt, i++, nodeVO.oid);

				stmt.execute();

				nodeVO.setLastModified(getDbLastModified(nodeVO, conn));
			}
		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt_normal);
			DBUtility.close(stmt_standalone);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PersistentVO doLoad(Connection conn, long oid) throws IBMSlmException {
		LT.debug("NodeDAO", "doLoad", "(" + oid + ")"); //$NON-NLS-1$
		NodeVO nodeVO = (NodeVO) loadVO(SQL_SELECT + SQL_LOAD_COND, oid);
		LT.debug("NodeDAO", "doLoad","Loaded object " + (nodeVO == null? "object not found with this id" : nodeVO.toString())); //$NON-NLS-1$ //$NON-NLS-2$
		return nodeVO;
	}

	private NodeVO loadNodeVO(PreparedStatement stmt, boolean withCreationTime) throws IBMSlmException {
		ResultSet rs = null;
		NodeVO nodeVO = null;

		try {
			rs = stmt.executeQuery();
			if (rs.next()) {
				nodeVO = createVOFromResultSet(rs, withCreationTime);
			}
		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(rs);
		}
		return nodeVO;
	}

	/**
	 * Finds a node by nodeHash from Node table
	 *
	 * @param nodeHash the hash of the node to be retrieved from database
	 * @return nodeVO the nodeVO object with the corresponding hash
	 * @exception IBMSlmException
	 */
	public NodeVO findByHash(String nodeHash) throws IBMSlmException {
		LT.debug("NodeDAO", "findByHash", "(nodeHash=" + nodeHash + ")"); //$NON-NLS-1$
		NodeVO nodeVO = null;
		PreparedStatement stmt = null;
		String query = SQL_SELECT_WITH_CREATION_TIME + SQL_FIND_BY_HASH_COND;
		Connection conn = getConnection();
		try {
			stmt = conn.prepareStatement(query);
			DBUtility.setString(stmt, 1, nodeHash);

			nodeVO = loadNodeVO(stmt, true);
		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt);
		}
		LT.debug("NodeDAO", "findByHash", "nodeVO: " + (nodeVO == null? "node not found with this nodeHash" : nodeVO.toString())); //$NON-NLS-1$ //$NON-NLS-2$
		return nodeVO;
	}

	/**
	 * Finds a node by nodeName
	 *
	 * @param nodeName the name of the node to be retrieved from database
	 * @return nodeVO the nodeVO object with the corresponding name
	 * @exception IBMSlmException
	 */
	public NodeVO findByName(String nodeName) throws IBMSlmException {
		LT.debug("NodeDAO", "findByName", "(nodeName=" + nodeName + ")"); //$NON-NLS-1$
		Connection conn = getConnection();
		ResultSet rs = null;
		PreparedStatement stmt = null;
		String query =  SQL_SELECT + SQL_FIND_BY_NAME_COND;
		NodeVO result = null;
		try {
			stmt = conn.prepareStatement(query);
			DBUtility.setString(stmt, 1, nodeName);
			rs = stmt.executeQuery();

			if (rs.next()) {
				result = createVOFromResultSet(rs,false);
			}
		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(rs);
			DBUtility.close(stmt);
		}
		LT.debug("NodeDAO", "findByName", "node exists = " + result); //$NON-NLS-1$ //$NON-NLS-2$
		return result;
	}

	/**
	 *
	 * selects node by name but prefers node that has name and is collected by the agentId given as parameter;
	 * otherwise returns the node with the lowest id with that name
	 * @param nodeName name of node to be found
	 * @param agentId id of agent
	 * @return NodeVO or null
	 */
	public NodeVO findByNamePrefferingSameAgent(String nodeName, long agentId) throws IBMSlmException {
		LT.debug("NodeDAO", "findByNamePrefferingSameAgent", "(nodeName=" + nodeName + "agentId=" + agentId + ")"); //$NON-NLS-1$

		NodeVO nodeVO = null;
		PreparedStatement stmt = null;
		Connection conn = getConnection();
		try {
			stmt = conn.prepareStatement(SQL_FIND_BY_NAME_AGENT);
			DBUtility.setLong(stmt, 1, agentId);
			DBUtility.setString(stmt, 2, nodeName);

			nodeVO = loadNodeVO(stmt, false);
			DBUtility.close(stmt);

			if (nodeVO == null) {
				stmt = conn.prepareStatement(SQL_FIND_LOWER_BY_NAME);
				DBUtility.setString(stmt, 1, nodeName);
				nodeVO = loadNodeVO(stmt, false);
			}
		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt);
		}

		LT.debug("NodeDAO", "findByNamePrefferingSameAgent", "nodeVO: " + (nodeVO == null? 
				"node not found with this nodeName and agentID" : nodeVO.toString())); //$NON-NLS-1$ //$NON-NLS-2$
		return nodeVO;
	}

	/**
	 * Finds the processor ID for a node with the given oid
	 *
	 * @param oid the oid of the node that the processor ID will be returned for (typically there should be only one processor related to a node)
	 * @return the ID of the processor, or null if none is found
	 * @exception IBMSlmException
	 */
	public Long findProcessorId(long oid) throws IBMSlmException {
		Long processorId = null;
		PreparedStatement stmt = null;
		Connection conn = getConnection();
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(SQL_FIND_PROCESSOR_ID);
			DBUtility.setLong(stmt, 1, oid);
			rs = stmt.executeQuery();
			if (rs.next()) {
				processorId = DBUtility.getOptLong(rs, 1);
			}
		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(rs);
			DBUtility.close(stmt);
		}

		return processorId;
	}

	/**
	 * Finds all nodes attached to cluster at given time.
	 *
	 * @param clusterId identifier of the cluster
	 * @param timestamp time of the attachment
	 * @return list of nodes
	 * @throws IBMSlmException
	 */
	public List<NodeVO> findAllAttachedToCluster(long clusterId, long timestamp) throws IBMSlmException{
		return loadMultipleVO(SQL_FIND_ALL_ATTACHED_TO_CLUSTER_AT_GIVEN_TIME, NodeVO.class, clusterId, new Timestamp(timestamp));
	}


	/**
	 * Finds all nodes with lastManagedUpdate older than given in date parameter and assigned to virtual manager which already has last_merge_time
	 * newer than lastManagedUpdate field of node
	 *
	 * @param boundaryDate
	 *            date which is upper boundary for lastManagedUpdate of found nodes
	 *
	 * @return found nodes, can be empty
	 * @throws IBMSlmException
	 *           is thrown if there is any problem with database
	 */
	public List<NodeVO> findAllWithLastManagedUpdateLessThan(Timestamp boundaryDate)
			throws IBMSlmException {

		return loadMultipleVO(SQL_FIND_ALL_LAST_MANAGED_UPDATE_LESS_THEN, NodeVO.class, boundaryDate);
	}

	/**
	 * Updates lastManagedUpdate of single node identified by oid
	 * @param oid
	 *            id of node
	 * @param date
	 *            date to be updated with
	 * @return number of modified entities, should be equal to one
	 * @throws IBMSlmException
	 *            is thrown if there is any problem with database
	 */
	public int updateLastManagedUpdate(long oid, Date date) throws IBMSlmException {
		return executeUpdate(SQL_UPDATE_LAST_MANAGED_UPDATE, new Timestamp(date.getTime()), oid);
	}

	/**
	 * Detaches given node from cluster at given time by modifying proper relation in node_clust_rel
	 * @param oid
	 *            id of node
	 * @param date
	 *            date of detachment
	 * @return number of modified entities, should be equal to one
	 * @throws IBMSlmException
	 *            is thrown if there is any problem with database
	 */
	public int detachFromCluster(long oid, Date date) throws IBMSlmException {
		Timestamp timestamp = new Timestamp(date.getTime());
		return executeUpdate(SQL_DETACH_FROM_CLUSTER, timestamp, oid, timestamp, timestamp);
	}

	public void detachDuplicationFromCluster() throws IBMSlmException {
		executeUpdate(SQL_DETACH_DUPLICATIONS_FROM_CLUSTER);
	}


	/**
	 * Creates a NodeVO from the current row of the result set.
	 * Allows to explicitly determine whether creationTime should be read into nodeVO.
	 */
	private NodeVO createVOFromResultSet(ResultSet rs, boolean withCreationTime) throws SQLException {
		int i = 1;
		NodeVO nodeVO = new NodeVO();
		nodeVO.oid = DBUtility.getLong(rs, i++);
		nodeVO.tag = DBUtility.getString(rs, i++);
		nodeVO.platform = DBUtility.getOptString(rs, i++);
		nodeVO.name = DBUtility.getString(rs, i++);
		nodeVO.hostname = DBUtility.getOptString(rs, i++);
		nodeVO.hash = DBUtility.getChar(rs, i++);
		nodeVO.hardwareModel = DBUtility.getOptString(rs, i++);
		nodeVO.hardwareManufacturer = DBUtility.getOptString(rs, i++);
		nodeVO.hardwareType = DBUtility.getOptString(rs, i++);
		nodeVO.location = DBUtility.getOptString(rs, i++);
		nodeVO.description = DBUtility.getOptString(rs, i++);
		nodeVO.pluginTime = DBUtility.getGmtTimestampAsDate(rs, i++);
		if(withCreationTime)
		{
			nodeVO.creationTime = DBUtility.getGmtTimestampAsDate(rs, i++);
		}
		nodeVO.setLastModified(DBUtility.getGmtTimestamp(rs, i++));
		Timestamp managedUpdate = DBUtility.getGmtTimestamp(rs, i++);
		nodeVO.lastManagedUpdate = managedUpdate == null ? null : new Date(managedUpdate.getTime());
		nodeVO.vmManagerId = DBUtility.getOptLong(rs, i++);
		nodeVO.typeId = DBUtility.getShort(rs, i++);
		return nodeVO;

	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected NodeVO createVOFromResultSet(ResultSet rs) throws SQLException {
		return createVOFromResultSet(rs, false);
	}

	/**
	 * entity class that represents data stored in node table - hash, name, platform, tag, hostname,
	 * hardwareModel, hardwareType, hardwareManufacturer, agentName
	 * plus pluginTime and creationTime
	 *
	 */
	public static class NodeVO extends PersistentVO {
		final static String COPYRIGHT = Copyright.COPYRIGHT;

		private String tag;
		private String platform;
		private String name;
		private String hostname;
		private String hash;
		private String location;
		private String description;
		private Date pluginTime = TimeManager.getDate();
		private Date creationTime = null;
		private String hardwareModel;
		private String hardwareType;
		private String hardwareManufacturer;
		private String agentName;
		private Date lastManagedUpdate;
		private long agentId;
		private Long vmManagerId;
		private short typeId = NodeType.VIRTUALIZATION_SERVER.getId();

		public short getTypeId() {
			return typeId;
		}


		public void setTypeId(short typeId) {
			this.typeId = typeId;
		}


		/**
		 * Sets agentName field.
		 *
		 * @param agentName the field agentName to set
		 */
		public void setAgentName(String agentName) {
			this.agentName = agentName;
		}

		/**
		 * Gets agentName field.
		 *
		 * @return the field agentName
		 */
		public String getAgentName() {
			return agentName;
		}

		/**
		 * Sets agentId field.
		 *
		 * @param agentId the field agentId to set
		 */
		public void setAgentId(long agentId) {
			this.agentId = agentId;
		}

		/**
		 * Gets agentId field.
		 *
		 * @return the field agentId
		 */
		public long getAgentId() {
			return agentId;
		}

		/**
		 * Sets oid field.
		 *
		 * @param oid the field oid to set
		 */
		@Override
		public void setOid(long oid)
		{
			this.oid = oid;
		}

		/**
		 * Gets description field.
		 *
		 * @return the field description
		 */
		public String getDescription() {
			return description;
		}

		/**
		 * Sets description field.
		 *
		 * @param description the field description to set
		 */
		public void setDescription(String description) {
			this.description = description;
		}

		/**
		 * Gets hardwareManufacturer field.
		 *
		 * @return the field hardwareManufacturer
		 */
		public String getHardwareManufacturer() {
			return hardwareManufacturer;
		}

		/**
		 * Sets hardwareManufacturer field.
		 *
		 * @param hardwareManufacturer the field hardwareManufacturer to set
		 */
		public void setHardwareManufacturer(String hardwareManufacturer) {
			this.hardwareManufacturer = hardwareManufacturer;
		}

		/**
		 * Gets hardwareModel field.
		 *
		 * @return the field hardwareModel
		 */
		public String getHardwareModel() {
			return hardwareModel;
		}

		/**
		 * Sets hardwareModel field.
		 *
		 * @param hardwareModel the field hardwareModel to set
		 */
		public void setHardwareModel(String hardwareModel) {
			this.hardwareModel = hardwareModel;
		}

		/**
		 * Gets hardwareType field.
		 *
		 * @return the field hardwareType
		 */
		public String getHardwareType() {
			return hardwareType;
		}

		/**
		 * Sets hardwareType field.
		 *
		 * @param hardwareType the field hardwareType to set
		 */
		public void setHardwareType(String hardwareType) {
			this.hardwareType = hardwareType;
		}

		/**
		 * Gets hash field.
		 *
		 * @return the field hash
		 */
		public String getHash() {
			return hash;
		}

		/**
		 * Sets hash field.
		 *
		 * @param hash the field hash to set
		 */
		public void setHash(String hash) {
			this.hash = hash;
		}

		/**
		 * Gets location field.
		 *
		 * @return the field location
		 */
		public String getLocation() {
			return location;
		}

		/**
		 * Sets location field.
		 *
		 * @param location the field location to set
		 */
		public void setLocation(String location) {
			this.location = location;
		}

		/**
		 * Gets name field.
		 *
		 * @return the field name
		 */
		public String getName() {
			return name;
		}

		/**
		 * Sets name field.
		 *
		 * @param name the field name to set
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * Gets hostname field.
		 *
		 * @return the field hostname
		 */
		public String getHostName() {
			return hostname;
		}

		/**
		 * Sets hostname field.
		 *
		 * @param hostname the field hostname to set
		 */
		public void setHostName(String hostname) {
			this.hostname = hostname;
		}

		/**
		 * Gets platform field.
		 *
		 * @return the field platform
		 */
		public String getPlatform() {
			return platform;
		}

		/**
		 * Sets platform field.
		 *
		 * @param platform the field platform to set
		 */
		public void setPlatform(String platform) {
			this.platform = platform;
		}

		/**
		 * Gets pluginTime field.
		 *
		 * @return the field pluginTime
		 */
		public Date getPluginTime() {
			return pluginTime;
		}

		/**
		 * Sets pluginTime field.
		 *
		 * @param pluginTime the field pluginTime to set
		 */
		public void setPluginTime(Date pluginTime) {
			this.pluginTime = pluginTime;
		}

		/**
		 * Gets creationTime field.
		 *
		 * @return the field creationTime
		 */
		public Date getCreationTime() {
			return creationTime;
		}

		/**
		 * Sets creationTime field.
		 *
		 * @param creationTime the field creationTime to set
		 */
		public void setCreationTime(Date creationTime) {
			this.creationTime = creationTime;
		}

		/**
		 * Gets tag field.
		 *
		 * @return the field tag
		 */
		public String getTag() {
			return tag;
		}

		/**
		 * Sets tag field.
		 *
		 * @param tag the field tag to set
		 */
		public void setTag(String tag) {
			this.tag = tag;
		}

		/**
		 * Gets lastManagedUpdate field.
		 *
		 * @return the field lastManagedUpdate
		 */
		public Date getLastManagedUpdate() {
			return lastManagedUpdate;
		}

		/**
		 * Sets lastManagedUpdate field.
		 *
		 * @param lastManagedUpdate the field lastManagedUpdate to set
		 */
		public void setLastManagedUpdate(Date lastManagedUpdate) {
			this.lastManagedUpdate = lastManagedUpdate;
		}

		/**
		 * Gets vmManagerId field.
		 *
		 * @return the field vmManagerId
		 */
		public Long getVmManagerId() {
			return vmManagerId;
		}

		/**
		 * Sets vmManagerId field.
		 *
		 * @param managerId the field vmManagerId to set
		 */
		public void setVmManagerId(Long managerId) {
			this.vmManagerId = managerId;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String toString() {
			return "Node (" + oid + "): " //$NON-NLS-1$ //$NON-NLS-2$
					+ "tag=" + tag //$NON-NLS-1$
					+ ", platform=" + platform //$NON-NLS-1$
					+ ", name=" + name //$NON-NLS-1$
					+ ", hostname=" + hostname //$NON-NLS-1$
					+ ", hash=" + hash //$NON-NLS-1$
					+ ", pluginTime=" + DBUtility.formatDate(pluginTime) //$NON-NLS-1$
					+ ", creationTime=" + (creationTime != null ? DBUtility.formatDate(creationTime) : "null") //$NON-NLS-1$ //$NON-NLS-2$
					+ ", hardwareManufacturer=" + hardwareManufacturer //$NON-NLS-1$
					+ ", hardwareModel=" + hardwareModel //$NON-NLS-1$
					+ ", hardwareType=" + hardwareType //$NON-NLS-1$
					+ ", vmManagerId=" + vmManagerId //$NON-NLS-1$
					+ ", typeId=" + typeId;
		}
	}

	public static final String NOT_ASSIGNED_TAG = "TLM_"; //$NON-NLS-1$
	public static final String INCOMPLETE = "TLM_VM_"; //$NON-NLS-1$

	public enum NodeType {
		VIRTUALIZATION_SERVER((short) 0x1), 
		KUBERNETES_ICP((short) 0x2); 

		short id;

		private NodeType(short type){
			id = type;
		}

		public short getId(){
			return id;
		}

	}

}
