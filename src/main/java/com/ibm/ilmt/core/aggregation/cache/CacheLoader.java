/*
 * Builds an in-memory replica of database data for one daily aggregation run. The constructor
 * fixes the aggregation day and calls Cache.createCache(), and each public load method then reads
 * rows from the database into Cache.getInstance(). loadTopology copies the given node ids into a
 * session temporary table and runs the loaders in dependency order: nodes, VMs, agents,
 * agent-to-VM relations and measures. It then copies the cached agent ids into a second temporary
 * table to load excluded releases, and drops both tables. Each loader is a Loadable subclass that
 * owns its SQL and maps every result row into the cache.
 */
package com.ibm.ilmt.core.aggregation.cache;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.dao.DbAccess;
import com.ibm.ilmt.common.dao.util.DBType;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.Pair;
import com.ibm.ilmt.common.util.ProcessorValue;
import com.ibm.ilmt.common.util.constants.Platform;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBTransformUtility;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.ILMTCoreSettings;
import com.ibm.ilmt.core.aggregation.AggregationParameters;
import com.ibm.ilmt.core.aggregation.IBMAggregationHandler;
import com.ibm.ilmt.core.aggregation.dao.AggregatedMetricTempDAO;
import com.ibm.ilmt.core.aggregation.steps.PreInventoryMoveDataStep;
import com.ibm.ilmt.core.bl.vut.IPLAValueUnitsTableHandler;
import com.ibm.ilmt.core.bl.vut.MasterVUT;
import com.ibm.ilmt.core.bl.vut.VUTBO;
import com.ibm.ilmt.core.dao.constants.Metric;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Load a small replica of some database tables in memory
 *
 */
public class CacheLoader extends DBTransformUtility {

	static final String COPYRIGHT = Copyright.COPYRIGHT; //$NON-NLS-1$

	/*
	 * ===========================================================================
	 * Members
	 * ===========================================================================
	 */

	private static final String CLASS_NAME = CacheLoader.class.getName();

	/**
	 * Token marking where a table name goes in the SQL templates below; it is replaced with
	 * String.replaceAll before a statement is prepared.
	 */
	private static final String TABLE_NAME_PLACEHOLDER = "%tableNnname%";

	/**
	 * Name of temporary table with node ids
	 */
	private static final String TMP_NODE_TABLE_NAME =
			" " + sessionTablePrefix() + "tmp_cache_node_ids";

	/**
	 * Name of temporary table with agent ids
	 */
	private static final String TMP_AGENT_TABLE_NAME =
			" " + sessionTablePrefix() +"tmp_cache_computer_ids";

	/**
	 * Template for temporary table CREATE SQL statement
	 */
	private static final String SQL_CREATE_IDS_TABLE = createSessionTable(
			TABLE_NAME_PLACEHOLDER,
			" (" +
            "        id          bigint not null " +
            " ) ",
			" on commit preserve rows " +
			" not logged on rollback delete rows " +
			" with replace ");

	/**
	 * Template for temporary table CREATE SQL statement
	 */
	private static final String SQL_CREATE_IDS_PAIR_TABLE = createSessionTable(
			TABLE_NAME_PLACEHOLDER,
			" (" +
					"        id                  bigint not null," +
					"        metric_id           smallint not null " +
					" ) ",
					" on commit preserve rows " +
					" not logged on rollback delete rows " +
					" with replace ");

	/**
	 * Template for temporary table INSERT SQL statement
	 */
	private static final String SQL_INSERT_ID = "insert into %tableNnname% ( id ) values (?) "; //$NON-NLS-1$

	/**
	 * Template for temporary table INSERT SQL statement
	 */
	private static final String SQL_INSERT_PAIR = "insert into %tableNnname% "
			+ "( id, metric_id ) values (?, ?) "; //$NON-NLS-1$


	/**
	 * Date of the daily aggregation cycle
	 */
	private DateValue aggregationDate;

	/**
	 * The date is kept for every later load call, which uses its GMT midnight before and after as
	 * the day window.
	 */
	public CacheLoader(DateValue aggrDate) {
		this.aggregationDate = aggrDate;

		// All load methods write through Cache.getInstance(), so the cache is set up here before
		// any of them can run.
		Cache.createCache();
	}

	/**
	 * Load the VUT table into the cache
	 *
	 * @throws IBMSlmException
	 */
	public void loadVUT() throws IBMSlmException {
		// Takes the cached master VUT, keeps only the processor values that apply at the GMT
		// midnight starting the aggregation day, and wraps them in a handler that the cache
		// stores.
		LT.enter(CLASS_NAME, "loadVUT()"); //$NON-NLS-1$
		try {
			/*
			 * Get MasterVUT from cache
			 */
			MasterVUT cachedMasterVUT = VUTBO.getCachedMasterVUT();
			/*
			 * From cached MasterVUT get a list of cached VUT's values + fill
			 * vutTable with its content
			 */
			List<ProcessorValue> processors = cachedMasterVUT.getProcessorsForDate(aggregationDate.getGmtLastMidNightDate());
			// The handler is built from the date-filtered list, so a later cache lookup only sees
			// values valid for this day.
			IPLAValueUnitsTableHandler instance = new IPLAValueUnitsTableHandler(processors);
			Cache.getInstance().addVUTTable(instance);
		} catch (IBMSlmException slme) {
			// The error is logged and rethrown unchanged, so the exit trace below is skipped on
			// failure.
			LT.error(CLASS_NAME, "loadVUT()", slme); //$NON-NLS-1$
			throw slme;
		}
		LT.exit(CLASS_NAME, "loadVUT()"); //$NON-NLS-1$
	}

	public void loadNodeIds(
			AggregationParameters aggregationParameters
			) throws IBMSlmException {

		// Reads the distinct node ids of this run's pre-inventory-move aggregated table, whose
		// name comes from the aggregation parameters, and adds each one to the cache.
		new LoaderNodeIds(IBMAggregationHandler.getAggregatedTableName(PreInventoryMoveDataStep.TABLE_NAME, aggregationParameters)).load();
	}

	/**
	 * Load all RVU tier factor related data
	 *
	 * @throws IBMSlmException
	 */
	public void loadRvuTier() throws IBMSlmException {

		// Does not depend on the aggregation date; it loads every row of adm.rvu_tier_level.
		new LoaderRVUTier().load();
	}

	/**
	 * Load nodes, VMs, agents, their relations, measures and excluded releases
	 * for the given node ids
	 *
	 * @param nodeIds               ids of nodes to load
	 * @param aggregationParameters aggregation parameters
	 * @throws IBMSlmException
	 */
	public void loadTopology(Set<Long> nodeIds, AggregationParameters aggregationParameters) throws IBMSlmException {
		// Loaders that run later look up cache objects created by earlier ones: LoaderAgent2Vms
		// needs the agents, VMs and nodes, and LoaderMetric needs the VMs. Reordering the calls
		// below would make those loaders discard rows.
		LT.enter(CLASS_NAME, "loadTopology()"); //$NON-NLS-1$

		// Create temporary nodeId table
		String tmpNodeTable = IBMAggregationHandler.getAggregatedTableName(TMP_NODE_TABLE_NAME, aggregationParameters);
		// The create template includes DB2's "with replace", so only other databases need an
		// explicit drop of a table left over from an earlier call.
		if (!DBType.DB2.equals(DbAccess.getDBType())) {
            DBUtility.dropTable(tmpNodeTable, DbAccess.getConnection(), true);
		}
		// Null ids in the set are skipped when the table is filled, and the set itself rules out
		// duplicate ids.
		CacheLoader.createTmpIdsTable(tmpNodeTable, nodeIds);

		// Load nodes
		new LoaderNodes(tmpNodeTable, aggregationDate).load();

		// Load VMs - nodeId and their VMs
		new LoaderVM(tmpNodeTable).load();

		// Load agents - nodeIds and their agents
		new LoaderAgent(tmpNodeTable, aggregationParameters).load();

		// Load agent relationships - nodeId, their VMs and Agents
		new LoaderAgent2Vms(tmpNodeTable, aggregationDate).load();

		// Load measures - nodeids, vmids
		new LoaderMetric(tmpNodeTable, aggregationDate).load();

		// Create temporary agentId table
		Cache cache = Cache.getInstance();
		// This is read after LoaderAgent has run, so it holds the agents created for this batch of
		// nodes.
		Set<Long> agentIds = cache.getAgentIds();

		String tmpAgentTable = IBMAggregationHandler.getAggregatedTableName(TMP_AGENT_TABLE_NAME, aggregationParameters);
        if (!DBType.DB2.equals(DbAccess.getDBType())) {
            DBUtility.dropTable(tmpAgentTable, DbAccess.getConnection(), true);
        }
		// A second temporary table is used so the excluded-targets query can filter on agent ids
		// with a subselect, just as the other loaders filter on node ids.
		CacheLoader.createTmpIdsTable(tmpAgentTable, agentIds);

		// Load excludedAgents.
		new LoaderExcludeTargets(tmpAgentTable).load();

        // Both temporary tables are dropped once every loader has read from them.
        DBUtility.dropTable(tmpNodeTable, DbAccess.getConnection(), true);
        DBUtility.dropTable(tmpAgentTable, DbAccess.getConnection(), true);

		LT.exit(CLASS_NAME, "loadTopology()"); //$NON-NLS-1$
	}

	/**
	 * Clear loaded topology
	 */
	public void clearTopology() {
		// Removes the VMs, agents and nodes that loadTopology placed in the cache. The VUT and RVU
		// tier data from the other load methods are not among these deletions.
		Cache cache = Cache.getInstance();
		cache.deleteVMs();
		cache.deleteAgents();
		cache.deleteNodes();
	}

	/**
	 * Load aggregated metric events of the aggregation day into the sub-capacity map
	 */
	public void loadMetrics(long computerGroupId, long aggregatedBundleId) throws IBMSlmException  {

		// Events are fetched for the half-open day between the GMT midnights around the
		// aggregation date.
		Date lastDay = aggregationDate.getGmtLastMidNightDate();
		Date nextDay = aggregationDate.getGmtNextMidNightDate();
		AggregatedMetricTempDAO aggrMetricsTempDAO = DAOFactory
				.getOrCreate(AggregatedMetricTempDAO.class);

		// Only events of the given computer group and aggregated bundle are returned.
		List<AggregatedMetricTempDAO.AggregatedMetricEventVO> fetchEvents =
				aggrMetricsTempDAO.fetchEvents(computerGroupId, aggregatedBundleId, lastDay, nextDay);

		Cache cache = Cache.getInstance();
		// Each event is passed to the sub-capacity map keyed by product, metric and event time
		// with its quantity. An empty list leaves the map unchanged.
		for (AggregatedMetricTempDAO.AggregatedMetricEventVO fetchEvent : fetchEvents) {
			cache.addQuantityToSubCapMap(fetchEvent.getProductId(),
					fetchEvent.getMetricId(), fetchEvent.getEventTime(),
					fetchEvent.getQuantity());
		}
	}

	/*
	 * ===========================================================================
	 * Helper methods
	 * ===========================================================================
	 */

	/**
	 * Whether computers with incomplete data hierarchies are skipped.
	 *
	 * @return true if license usage is not calculated for incomplete computers
	 */
	public static boolean ifSkipIncompletes() {
		// The setting defaults to "true", so skipping happens only when it is set to "false" in
		// any letter case. For example, an unset value gives "true", which returns false, while
		// "FALSE" returns true.
		return ILMTCoreSettings.getInstance()
				.getProperty("calculateLicenseUsageForIncompleteComputers", "true")
				.equalsIgnoreCase("false");
	}

	/**
	 * Creates temporary table and populate it with id and metric id pairs
	 *
	 * @param tableName
	 * @param ids
	 * @throws IBMSlmException
	 */
	public static void createTmpIdsPairTable(String tableName, List<Pair<Long, Short>> ids)
			throws IBMSlmException {
		// Works the same way as createTmpIdsTable, but each row holds an id and a metric id. The
		// pairs are inserted without a null check.
		PreparedStatement ps = null;
		try {
			Connection connection = DbAccess.getConnection();
			String sql = SQL_CREATE_IDS_PAIR_TABLE;
			// The session table is created before any insert, since the insert statement names it.
			ps = connection.prepareStatement(sql.replaceAll(TABLE_NAME_PLACEHOLDER, tableName));
			ps.executeUpdate();

			// The create statement is closed before the variable is reused, so the finally block
			// only has to close the insert statement.
			DBUtility.close(ps);

			ps = connection.prepareStatement(SQL_INSERT_PAIR.replaceAll(TABLE_NAME_PLACEHOLDER, tableName));
			// The left value binds to id and the right value to metric_id. All rows are sent in
			// one batch after the loop.
			for (Pair<Long, Short> p : ids) {
				DBUtility.setLong(ps, 1, p.getLeft());
				DBUtility.setShort(ps, 2, p.getRight());
				DBUtility.addBatchUpdate(ps);
			}
			// A single batch round trip fills the table however many ids there are.
			DBUtility.sendBatchUpdate(ps);
		} catch (SQLException sqle) {
			LT.error(CLASS_NAME, "createTmpIdsPairTable()", sqle);
			// SQL errors reach callers as IBMSlmException, the same type the loaders throw.
			throw SqlUtility.sqlToIBMSlmException(sqle);
		} finally {
			DBUtility.close(ps);
		}
	}

	/**
	 * Creates temporary table and populate it with ids
	 *
	 * @param tableName
	 * @param ids
	 * @throws IBMSlmException
	 */
	public static void createTmpIdsTable(String tableName, Set<Long> ids)
			throws IBMSlmException {
		// Creates the session table from the template, replacing any existing one on DB2 through
		// "with replace", then inserts every non-null id in one batch.
		PreparedStatement ps = null;
		try {
			Connection connection = DbAccess.getConnection();
			String sql = SQL_CREATE_IDS_TABLE;
			ps = connection.prepareStatement(sql.replaceAll(TABLE_NAME_PLACEHOLDER, tableName));
			ps.executeUpdate();

			DBUtility.close(ps);

			ps = connection.prepareStatement(SQL_INSERT_ID.replaceAll(TABLE_NAME_PLACEHOLDER, tableName));
			for (Long id : ids) {
				// Null elements are skipped because the id column is declared not null.
				if (id != null) {
					DBUtility.setLong(ps, 1, id);
					DBUtility.addBatchUpdate(ps);
				}
			}
			// Rows go in on the same connection that created the table, and the table keeps them
			// across commits because of "on commit preserve rows".
			DBUtility.sendBatchUpdate(ps);
		} catch (SQLException sqle) {
			LT.error(CLASS_NAME, "createTmpIdsTable()", sqle);
			throw SqlUtility.sqlToIBMSlmException(sqle);
		} finally {
			DBUtility.close(ps);
		}
	}

	/*
	 * ===========================================================================
	 * Internal classes
	 * ===========================================================================
	 */

	private static abstract class Loadable {

		/**
		 * Holds the complete SELECT text. Subclasses build it in their constructors, often by
		 * splicing in a temporary table name, and map each row in fetchResultSetRow.
		 */
		protected String query;

		protected Loadable(String query) {
			this.query = query;
		}

		protected abstract void fetchResultSetRow(ResultSet resultSet) throws SQLException;

		/**
		 * Runs the query once and streams every row to fetchResultSetRow. The statement and result
		 * set are closed here, but the connection is not, because it is shared through DbAccess.
		 */
		public void load() throws IBMSlmException {
			final String METHOD = "load"; //$NON-NLS-1$
			// The queries select from the session temporary tables, so this connection must belong
			// to the same session as the one createTmpIdsTable used.
			Connection connection = DbAccess.getConnection();
			PreparedStatement pstmt = null;
			ResultSet resultSet = null;
			try {
				// On DB2, "with ur" runs the read at uncommitted-read isolation. Other databases
				// get the query unchanged.
				pstmt = connection.prepareStatement(query + (isDB2() ? " with ur" : "")); //$NON-NLS-1$ //$NON-NLS-2$
				resultSet = pstmt.executeQuery();
				// Rows are processed in the order the query sorts them, and several loaders depend
				// on that order.
				while(resultSet.next()) {
					fetchResultSetRow(resultSet);
				}
			} catch (SQLException sqle) {
				LT.error(CLASS_NAME, METHOD, sqle);
				// An SQLException thrown inside a subclass's fetchResultSetRow is converted here
				// as well.
				throw SqlUtility.sqlToIBMSlmException(sqle);
			} finally {
				DBUtility.close(resultSet);
				DBUtility.close(pstmt);
			}
		}
	}

	/**
	 * Loads unique nodeIds from the aggregation table created during pre-inventory-move
	 */
	private static class LoaderNodeIds extends Loadable {

		/**
		 * The table name is appended directly after "from", so the constructor argument must be a
		 * complete table name.
		 */
		private static final String SQL = "select distinct node_id from ";//$NON-NLS-1$

		/**
		 * Receives the run-specific pre-inventory-move table name resolved by loadNodeIds.
		 */
		public LoaderNodeIds(String customTableName) {
			super(SQL+customTableName);
		}

		@Override
		protected void fetchResultSetRow(ResultSet resultSet) throws SQLException {
			// Distinct values in the query mean each node id reaches the cache once per load.
			Long id = DBUtility.getLong(resultSet, 1);
			Cache.getInstance().addNodeId(id);
		}
	}

	/**
	 * Load nodes
	 */
	private static class LoaderNodes extends Loadable {

		public LoaderNodes(String nodeTableName, DateValue aggrDate) {
			// The is_solaris subquery counts, per node, the agents related to its VMs during the
			// day whose hardware OS name starts with "Solaris". For example, a node with three
			// related agents, one of them on Solaris, gets count 1 and isSolaris 1. A node with no
			// matching agent gets a null count through the left join and isSolaris 0.
			// is_incomplete is 1 when the first seven characters of the node name equal "TLM_VM_".
			// pvu_per_core is null when node_custom has no row for the node.
			super("with is_solaris (node_id, solaris_count) as ( " + //$NON-NLS-1$
                    "\tselect v.node_id, count(ch.computer_id) " +//$NON-NLS-1$
                    "\tfrom adm.vm v " +//$NON-NLS-1$
					"\tjoin adm.agt_vm_rel rel on " +//$NON-NLS-1$
					"\t\trel.vm_id = v.id and " +//$NON-NLS-1$
					"\t\trel.start_time < rel.end_time and " +
                    DBUtility.buildGmtExtendedBetweenClause("rel", "start_time", "end_time", //$NON-NLS-1$ //$NON-NLS-2$
                            aggrDate.getGmtLastMidNightDate(), aggrDate.getGmtNextMidNightDate())+ //$NON-NLS-1$ //$NON-NLS-2$
                    "\tleft join adm.computer_hw ch on ch.computer_id = rel.agent_id " +//$NON-NLS-1$
                    "and ch.os_name like 'Solaris%' " +//$NON-NLS-1$
                    "\tgroup by v.node_id " +//$NON-NLS-1$
                    ") " +//$NON-NLS-1$
                    "select " +//$NON-NLS-1$
                    " n.id, " +//$NON-NLS-1$
                    "case when n.platform in ( "+Platform.getX86PlatformsCommaDellimited()+") then 1 else 0 end as isx86, " +//$NON-NLS-1$
                    "case when (sol.solaris_count is not null and sol.solaris_count > 0) " +//$NON-NLS-1$
                    "then 1 else 0 end as isSolaris, " +//$NON-NLS-1$
					"case when "+substring("n.name", "1", "7")+" = '"+"TLM_VM_"+"' then 1 else 0 end as is_incomplete, "
					+ " sm.pvu_per_core " + //$NON-NLS-1$
					" from adm.node n " +//$NON-NLS-1$
					" left join is_solaris sol on sol.node_id = n.id " + //$NON-NLS-1$
					" left join forlmt.node_custom sm on sm.id = n.id " + //$NON-NLS-1$
					" where " +//$NON-NLS-1$
					" n.id in (select id from " + nodeTableName + " )"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		protected void fetchResultSetRow(ResultSet resultSet) throws SQLException {
			// Column order follows the select list: id, isx86, isSolaris, is_incomplete,
			// pvu_per_core.
			Long id = DBUtility.getLong(resultSet, 1);
			boolean isx86 = DBUtility.getBoolean(resultSet, 2);
			boolean isSolaris = DBUtility.getBoolean(resultSet, 3);
			boolean incomplete = DBUtility.getBoolean(resultSet, 4);
			// getOptInteger keeps a missing value as null rather than zero, so the absence of a
			// manual PVU-per-core value is passed through to createNode.
			Integer manualPVUPerCoreValue = DBUtility.getOptInteger(resultSet, 5);

			if (LT.isDebugLoggingMode()) {
				LT.debug(CLASS_NAME, "LoaderCharged", //$NON-NLS-1$
                        "id=" + id + ", " + //$NON-NLS-1$ //$NON-NLS-2$
                                "isx86=" + isx86 + ", " + //$NON-NLS-1$ //$NON-NLS-2$
                                "name=" + incomplete);
			}

			Cache.getInstance().createNode(id, isx86, isSolaris, incomplete, manualPVUPerCoreValue);
		}
	}

	private static class LoaderVM extends Loadable {

		/**
		 * Rows come in ascending depth, so depth-0 rows, flagged is_node, are handled before
		 * deeper layers. A layer whose name starts with "TLM_VM_" is flagged incomplete.
		 */
		private static final String SQL =
				"select id,node_id,vm_parent_id," +
		"case when depth = 0 then 1 else 0 end as is_node," +
		"case when "+substring("layer_name", "1", "7")+" = '"+"TLM_VM_"+"' then 1 else 0 end as is_incomplete " +
		" from adm.vm " +
		" where node_id in (select id from "+TABLE_NAME_PLACEHOLDER+") order by depth";

		/**
		 * The placeholder is replaced with the temporary node table name, limiting the query to
		 * this batch of nodes.
		 */
		LoaderVM(String nodeTableName) {
			super(SQL.replaceAll(TABLE_NAME_PLACEHOLDER, nodeTableName));
		}

		@Override
		protected void fetchResultSetRow(ResultSet resultSet) throws SQLException {
			int i = 1;
			// The counter walks the select columns in order. nodeId is read into a primitive long,
			// while parentVM stays a Long.
			Long id = DBUtility.getLong(resultSet, i++);
			long nodeId = DBUtility.getLong(resultSet, i++);
			Long parentVM = DBUtility.getLong(resultSet, i++);
			boolean isNode = DBUtility.getBoolean(resultSet, i++);
			boolean incomplete = DBUtility.getBoolean(resultSet, i++);

			// A VM already in the cache is kept as it is, and only new ids are created.
			VM vm = Cache.getInstance().getVM(id);
			if (vm == null) {
				vm = Cache.getInstance().createVM(id, nodeId, parentVM, nodeId, isNode, incomplete);
			}
			if (LT.isDebugLoggingMode()) {
				LT.debug(CLASS_NAME, "LoaderVM", String.valueOf(vm)); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Load agents
	 */
	private static class LoaderAgent extends Loadable {

		public LoaderAgent(String nodeTableName, AggregationParameters aggregationParameters) {
			// Agents are taken from this run's pre-inventory-move aggregated table, not from adm
			// tables, and are limited to the batch's node ids.
			super("select distinct \tcomputer_id from "+ //$NON-NLS-1$
					IBMAggregationHandler.getAggregatedTableName(PreInventoryMoveDataStep.TABLE_NAME, aggregationParameters) +
					" where  node_id in (select id from "+nodeTableName+")"); //$NON-NLS-1$
		}

		@Override
		protected void fetchResultSetRow(ResultSet resultSet) throws SQLException {
			Long id = DBUtility.getLong(resultSet, 1);
			if (LT.isDebugLoggingMode()) {
				LT.debug(CLASS_NAME, "LoaderAgent", //$NON-NLS-1$
                        "id=" + id + ".");//$NON-NLS-1$ //$NON-NLS-2$
			}

			// Creating only absent agents keeps any agent already in the cache, along with its
			// relations.
			if (Cache.getInstance().getAgent(id) == null) {
				Cache.getInstance().createAgent(id);
			}

		}
	}

	/**
	 * Load agent relationships to vms
	 */
	private static class LoaderAgent2Vms extends Loadable {

		LoaderAgent2Vms(String nodeTableName, DateValue aggregationDate) {
			// Returns the agent-to-VM relations of the batch's nodes that the GMT clause built
			// from the day's two midnights selects. They are sorted by start and then end time, so
			// each agent's relations are added in time order.
			super("select distinct " + //$NON-NLS-1$
					"\tagt_vm_rel.agent_id,  agt_vm_rel.vm_id,  agt_vm_rel.start_time," + //$NON-NLS-1$
					"\tagt_vm_rel.end_time,"+
					"\tvm.node_id from "+ //$NON-NLS-1$
					"\tadm.agt_vm_rel agt_vm_rel inner join " + //$NON-NLS-1$
					"\tadm.vm vm on " + //$NON-NLS-1$
					"\tagt_vm_rel.vm_id = vm.id where " + //$NON-NLS-1$
					DBUtility.buildGmtExtendedBetweenClause("agt_vm_rel", "start_time", "end_time", //$NON-NLS-1$ //$NON-NLS-2$
							aggregationDate.getGmtLastMidNightDate(), aggregationDate.getGmtNextMidNightDate())+  //$NON-NLS-1$
							"\tAND vm.node_id in ( select id from "+nodeTableName+" )" +
							" order by " + //$NON-NLS-1$
							"\tagt_vm_rel.start_time, " + //$NON-NLS-1$
							" agt_vm_rel.end_time "); //$NON-NLS-1$
		}

		@Override
		protected void fetchResultSetRow(ResultSet resultSet) throws SQLException {
			Long agentId = DBUtility.getLong(resultSet, 1);
			Long vmId = DBUtility.getLong(resultSet, 2);
			Timestamp startDate = DBUtility.getGmtTimestamp(resultSet, 3);
			Timestamp endDate = DBUtility.getGmtTimestamp(resultSet, 4);
			Long nodeId = DBUtility.getLong(resultSet, 5);

			if (LT.isDebugLoggingMode()) {
				LT.debug(CLASS_NAME, "LoaderAgent2Vms", "agentId=" + agentId + ", " + "vmId=" + vmId + ", " + //$NON-NLS-1$ //$NON-NLS-2$
                        "startDate=" + DBUtility.formatDate(startDate));//$NON-NLS-1$ //$NON-NLS-2$
			}

			// Both lookups can return null when the row refers to an agent or VM that earlier
			// loaders did not cache.
			Agent agent = Cache.getInstance().getAgent(agentId);
			VM vm = Cache.getInstance().getVM(vmId);
			// A relation is kept only when both ends are cached. Otherwise it is dropped and
			// logged at trace level.
			if (agent != null && vm != null) {
				agent.addVmRelation(vm, startDate);

				Node node = Cache.getInstance().getNode(nodeId);
				if (node != null) {
					// After the relation is added, the agent's bottom layer at the relation's
					// start on this node is recorded in the node together with the relation's
					// start and end times.
					VM bottomLayerVM = agent.getBottomLayer(startDate, node, false);
					if(bottomLayerVM != null) node.addLayerId(bottomLayerVM.getId(), startDate, endDate);
				}
			} else {
				LT.trace(CLASS_NAME, "LoaderAgent2Vms", //$NON-NLS-1$
                        "Relation discarded because agent or vm not already in cache."); //$NON-NLS-1$
				LT.trace(CLASS_NAME, "LoaderAgent2Vms", "agentId=" + agentId + ", " + "vmId=" + vmId); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Load measures
	 */
	private static class LoaderMetric extends Loadable {

		LoaderMetric(String nodeTableName, DateValue aggregationDate) {
			// Selects measures on VMs of the batch's nodes that have a non-empty interval inside
			// the day window, limited to the metric ids listed. They are ordered by start time, so
			// addMeasure receives them chronologically.
			super("select m.metric_id, " + //$NON-NLS-1$
					"m.target_id, m.quantity, " + //$NON-NLS-1$
					"m.qualifier, m.start_time from adm.measure m join adm.vm vm on vm.id = m.target_id " + //$NON-NLS-1$
					"where  " +//$NON-NLS-1$
					"start_time < end_time and " +
					DBUtility.buildGmtExtendedBetweenClause("m", "start_time", "end_time", //$NON-NLS-1$ //$NON-NLS-2$
							aggregationDate.getGmtLastMidNightDate(), aggregationDate.getGmtNextMidNightDate())+ //$NON-NLS-1$
							"  and m.metric_id in (7,9,12,13,14,15)" +                         //$NON-NLS-1$
							" and vm.node_id in (select id from "+nodeTableName+") "+
							" order by m.start_time"); //$NON-NLS-1$

		}

		@Override
		protected void fetchResultSetRow(ResultSet resultSet) throws SQLException {
			int i = 1;
			// Column order follows the select list: metric_id, target_id, quantity, qualifier,
			// start_time.
			short metricId = DBUtility.getShort(resultSet, i++);
			Long targetId = DBUtility.getLong(resultSet, i++);
			int quantity = DBUtility.getInteger(resultSet, i++);
			String qualifier = DBUtility.getString(resultSet, i++);
			// The qualifier is trimmed so stored text values carry no padding.
			qualifier = qualifier == null ? null : qualifier.trim();
			// The start timestamp is read as GMT and turned into a plain Date for addMeasure.
			Date startTime = new Date(DBUtility.getGmtTimestamp(resultSet, i++).getTime());

			if (LT.isDebugLoggingMode()) {
				LT.debug(CLASS_NAME, "LoaderMetric", //$NON-NLS-1$
                        "metricId=" + metricId + ", " + //$NON-NLS-1$ //$NON-NLS-2$
                                "targetId=" + targetId + ", " + //$NON-NLS-1$ //$NON-NLS-2$
                                "quantity=" + quantity + ", " + //$NON-NLS-1$ //$NON-NLS-2$
                                "qualifier=" + (qualifier != null ? qualifier.replaceAll("\\x07", " ") : "") + ", " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                "startTime=" + DBUtility.formatDate(startTime)); //$NON-NLS-1$
			}

			// Measures whose target VM is not cached are skipped. The skip is logged only in debug
			// mode.
			VM targetVm = Cache.getInstance().getVM(targetId);
			if (targetVm != null) {
				// processor type and system model are stored as text, other metrics as quantity
				targetVm.addMeasure(
						Metric.getInstanceByValue(metricId),
						(
								( metricId == Metric.PROCESSOR_TYPE.getId()
								|| metricId == Metric.SYSTEM_MODEL.getId() ) ?
										qualifier : Integer.valueOf(quantity)
								),
								startTime
						);
			} else if (LT.isDebugLoggingMode()) {
				LT.debug(CLASS_NAME, "LoaderMetric", //$NON-NLS-1$
                        "Skipping record. Target (id="+targetId+") not found in cache"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

	}

	/**
	 * Load excludedAgents relationsips - agentIds and their specific releases.
	 *
	 */
	private static class LoaderExcludeTargets extends Loadable {

		LoaderExcludeTargets(String agentTableName) {
			// Reads the excluded release ids for the agents in the temporary agent table that
			// loadTopology filled.
			super("select computer_id, release_id from forlmt.excluded_targets where computer_id in (select id from "+agentTableName+")"); //$NON-NLS-1$
		}

		@Override
		protected void fetchResultSetRow(ResultSet resultSet) throws SQLException {
			Long targetId = DBUtility.getLong(resultSet, 1);
			Long releaseId = DBUtility.getLong(resultSet, 2);

			// Only agents already in the cache receive excluded releases. Other rows are
			// trace-logged and ignored.
			Agent target = Cache.getInstance().getAgent(targetId);
			if (target != null) {
				target.addExcludedRelease(releaseId);
			} else {
				LT.trace(CLASS_NAME, "LoaderMetric", //$NON-NLS-1$
                        "Skipping record. Target (id="+targetId+", releaseId=" + releaseId + ") not found in cache"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

	}

	/**
	 * Load RVU tier level data from DB.
	 *
	 */
	private static class LoaderRVUTier extends Loadable {

		/**
		 * Sorted by charge unit and then level, so each unit's tiers reach createRvuTier in
		 * ascending level order.
		 */
		private static final String SQL =
				"select " +
				"    charge_unit, " +
				"    level, " +
				"    min, " +
				"    max, " +
				"    factor " +
				"from " +
				"    adm.rvu_tier_level " +
				" order by charge_unit, level"; //$NON-NLS-1$

		LoaderRVUTier() {
			super(SQL);
		}

		@Override
		protected void fetchResultSetRow(ResultSet resultSet) throws SQLException {
			//Fetch DB data
			String chargeUnit = DBUtility.getString(resultSet, 1);
			// The charge unit is trimmed so padded values match their unpadded form.
			if (chargeUnit !=null) {
				chargeUnit = chargeUnit.trim();
			}
			int level = DBUtility.getInteger(resultSet, 2);
			int min = DBUtility.getInteger(resultSet, 3);
			int max = DBUtility.getInteger(resultSet, 4);
			
			// A max of 0 means the tier has no upper bound. For example, min 1000 and max 0 become
			// the range 1000 to Integer.MAX_VALUE.
			if(max == 0){
				max = Integer.MAX_VALUE;
			}
			
			// The factor is stored as text and parsed after trimming. For example, " 1.5 " gives
			// 1.5, while null or "abc" is logged as an error and leaves the factor at 0.0.
			String f = DBUtility.getString(resultSet, 5);
			double factor = 0d;
			try {
				if (f != null) {
					// Surrounding spaces are removed first because Double.parseDouble rejects some
					// padding characters.
					factor = Double.parseDouble(f.trim());
				} else {
					LT.error(CLASS_NAME, "LoaderRVUTier.fetchResultSetRow()", //$NON-NLS-1$
							"Wrong value: " + f + " for factor in adm.rvu_tier_level table on level: " + level + ", will use factor 0.0 !"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			} catch (NumberFormatException e) {
				// A value that cannot be parsed does not abort the load; the tier is still created
				// with factor 0.0.
				LT.error(CLASS_NAME, "LoaderRVUTier.fetchResultSetRow()", //$NON-NLS-1$
						"Wrong value: " + f + " for factor in adm.rvu_tier_level table on level: " + level + ", will use factor 0.0 !"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}

			//Create object holding data for particular tier
			Cache cacheInstance = Cache.getInstance();
			// One tier object is created per row, keyed by charge unit and level, with its min,
			// max and parsed factor.
			cacheInstance.createRvuTier(chargeUnit, level, min,max, factor);
		}

	}


}
