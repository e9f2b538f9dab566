/*
 * Stages flexpoint bundle definitions in a scratch table, filters them, and then merges them into
 * the bundle table and the bundle details table. All the methods share that one table by name, and
 * each gets its connection from the inherited getConnection. prepareTable must run first.
 * populateTempTable then inserts the rows and deletes ambiguous and already-stored ones.
 * checkIfAnyBundlesToProcess and getTempBundles inspect what is left. moveTempToBundles must run
 * before moveTempToFlexpointBundleDetails, because the details merge finds bundle ids by joining
 * names against the bundle table. dropTable removes the scratch table afterwards.
 */
package com.ibm.ilmt.core.dao.flexpoint;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlexpointBundleTempDAO extends DAO {

	private static final String CLASSNAME = FlexpointBundleTempDAO.class.getName();

	public static final String DETAILS_TABLE_NAME = "ibm.flexpoint_bundles_details";
	public static final String BUNDLES_TABLE_NAME = "ibm.bundles";

	private static final String TEMP_FLEXPOINT_TABLE_NAME="ibm.flexpoint_bundles_temp";
	/**
	 * The factor column is BIGINT, while FlexpointBundleTempVO carries it as an int. The trailing
	 * clause is passed to createTable as a separate argument.
	 */
	private static final String SQL_CREATE_TMP_FLEXPOINT_TABLE = createTable(TEMP_FLEXPOINT_TABLE_NAME, 
			" ("
			+ "  guid     " + guidType() + " NOT NULL,"
			+ "  name         VARCHAR(256)   NOT NULL,"
			+ "  part_number  VARCHAR(8)     NOT NULL,"
			+ "  factor       BIGINT         NOT NULL"
			+ " ) ",
			" not logged initially");

	private static final String SQL_INSERT_FLEXPOINT_TEMP = " INSERT INTO "+TEMP_FLEXPOINT_TABLE_NAME+" ("+
			"    guid,"+
			"    name,"+
			"    part_number,"+
			"    factor"+
			"  ) VALUES (?, ?, ?, ?) ";

	/**
	 * Rows are ranked within each bundle name plus the product and metric that their part number
	 * resolves to, highest factor first. Every name, part number and factor triple ranked after
	 * the first is deleted. For example, for bundle B with two part numbers of the same product
	 * and metric at factors 5 and 3, the factor-3 row gets num 2 and is removed. Exact duplicate
	 * rows share their triple, so both copies are removed.
	 */
	private static final String SQL_DELETE_AMBIGUOUS_TEMP = "   MERGE INTO "+TEMP_FLEXPOINT_TABLE_NAME+" tmp"+
			" USING ("+
			"    SELECT DISTINCT tmp.name, tmp.part_number, tmp.factor"+
			"    FROM ("+
			"      SELECT"+
			"        tmp.name,"+
			"        pn.part_number,"+
			"        tmp.factor,"+
			"        ROW_NUMBER() OVER(PARTITION BY tmp.name, pn.product_id, pn.metric_id ORDER BY tmp.factor DESC) AS num"+
			"      FROM "+TEMP_FLEXPOINT_TABLE_NAME+" tmp"+
			"      JOIN forlmt.part_numbers_v pn ON tmp.part_number = pn.part_number"+
			"    ) tmp" +
			"    WHERE tmp.num > 1"+
			"  ) bundles ON tmp.name = bundles.name AND tmp.part_number = bundles.part_number AND tmp.factor = bundles.factor"+
			"  WHEN MATCHED THEN DELETE "+
			semicolonForMSSQL();

	/**
	 * Deletes staged rows whose name, part number and factor already exist through the bundle and
	 * details tables. Part numbers are matched via their product and metric, so re-importing
	 * unchanged definitions leaves nothing to process.
	 */
	private static final String SQL_DELETE_TEMP_ALREADY_IN_DB = "   MERGE INTO "+TEMP_FLEXPOINT_TABLE_NAME+" tmp"+
			" USING ("+
			"    SELECT DISTINCT b.name, pn.part_number, details.factor"+
			"    FROM "+BUNDLES_TABLE_NAME+" b"+
			"    JOIN "+DETAILS_TABLE_NAME+" details ON b.id = details.bundle_id"+
			"    JOIN forlmt.part_numbers_v pn ON details.product_id = pn.product_id AND details.metric_id = pn.metric_id"+
			"  ) bundles ON tmp.name = bundles.name AND tmp.part_number = bundles.part_number AND tmp.factor = bundles.factor"+
			"  WHEN MATCHED THEN DELETE "+
			semicolonForMSSQL();

	private static final String SQL_CHECK_IF_ANY_RECORDS_TO_PROCESS = " SELECT COUNT(*) FROM " + TEMP_FLEXPOINT_TABLE_NAME;

	/**
	 * The LEFT JOIN with st.id IS NULL keeps only staged guids that have no matching software
	 * title.
	 */
	private static final String SQL_GET_TEMP_BUNDLES = " SELECT DISTINCT tmp.guid, tmp.name " +
			" FROM " + TEMP_FLEXPOINT_TABLE_NAME + " tmp " +
			" LEFT JOIN forlmt.software_titles_v st ON st.guid = tmp.guid " +
			" WHERE st.id IS NULL ";

	/**
	 * The inner join to software titles drops staged rows with an unknown guid. Bundles are
	 * matched by name: an existing one is updated only when its product differs, and a new one is
	 * inserted with type 0.
	 */
	private static final String SQL_MOVE_FLEXPOINT_TEMP_TO_BUNDLES = "    MERGE INTO "+BUNDLES_TABLE_NAME+" b"+
			" USING ("+
			"     SELECT DISTINCT"+
			"       tb.name AS bundle_name,"+
			"       st.id AS product_id"+
			"     FROM "+TEMP_FLEXPOINT_TABLE_NAME+" tb"+
			"     JOIN forlmt.software_titles_v st ON st.guid = tb.guid"+
			"   ) tmp"+
			"   ON tmp.bundle_name = b.name"+
			"   WHEN MATCHED AND tmp.product_id <> b.product_id THEN"+
			"     UPDATE SET product_id = tmp.product_id"+
			"   WHEN NOT MATCHED THEN"+
			"     INSERT(type, product_id, name)"+
			"     VALUES(0, tmp.product_id, tmp.bundle_name)"+
			semicolonForMSSQL();

	/**
	 * Grouping by bundle, product and metric with MAX(factor) collapses several part numbers of
	 * one product and metric into a single detail row. An existing row is rewritten only when its
	 * factor differs.
	 */
	private static final String SQL_MOVE_FLEXPOINT_TEMP_TO_DETAILS = "    MERGE INTO "+DETAILS_TABLE_NAME+" fbd"+
			" USING ("+
			"     SELECT"+
			"       b.id AS bundle_id,"+
			"       pn.product_id AS product_id,"+
			"       pn.metric_id AS metric_id,"+
			"       MAX(tb.factor) AS factor"+
			"     FROM "+TEMP_FLEXPOINT_TABLE_NAME+" tb"+
			"     JOIN "+BUNDLES_TABLE_NAME+" b ON b.name = tb.name"+
			"     JOIN forlmt.part_numbers_v pn ON pn.part_number = tb.part_number"+
			"     GROUP BY b.id, pn.product_id, pn.metric_id"+
			"   ) tmp"+
			"   ON tmp.bundle_id = fbd.bundle_id AND tmp.product_id = fbd.product_id AND tmp.metric_id = fbd.metric_id"+
			"   WHEN MATCHED AND tmp.factor <> fbd.factor THEN"+
			"     UPDATE SET factor = tmp.factor"+
			"   WHEN NOT MATCHED THEN"+
			"     INSERT(bundle_id,product_id,metric_id,factor)"+
			"     VALUES(tmp.bundle_id,tmp.product_id,tmp.metric_id,tmp.factor)"+
			semicolonForMSSQL();

	public void prepareTable() throws IBMSlmException {
		Connection connection = null;
		try {
			connection = getConnection();
			// Dropping before creating means every run starts from an empty table with the current
			// column layout.
			DBUtility.dropTable(TEMP_FLEXPOINT_TABLE_NAME, connection, true);
			DBUtility.executeStatement(connection, SQL_CREATE_TMP_FLEXPOINT_TABLE);
		} catch (SQLException sqle) {
			throw SqlUtility.sqlToIBMSlmException(sqle);
		}
	}
	
	public void dropTable() throws IBMSlmException {
		DBUtility.dropTable(TEMP_FLEXPOINT_TABLE_NAME, getConnection(), true);
	}

	public void populateTempTable (List<FlexpointBundleTempVO> voList) throws IBMSlmException {
		// An empty list returns here, so neither delete merge runs and the table stays as
		// prepareTable left it.
		if(voList.isEmpty()) return;
		insertRecordsToTemp(voList);
		// The ambiguity pass runs before the already-imported pass, so rows are ranked against the
		// full input batch.
		removeAmbiguousRecordsFromTemp();
		removeAlreadyImportedRecordsFromTemp();
	}

	// checks if there are any bundles to process
	public boolean checkIfAnyBundlesToProcess() throws IBMSlmException{ 
		String METHOD = "checkIfAnyBundlesToProcess";
		// The result is true only when the count is above zero. The else branch handles a query
		// that yields no row at all.
		try (final Statement stmt = getConnection().createStatement(); ResultSet rs = stmt.executeQuery(SQL_CHECK_IF_ANY_RECORDS_TO_PROCESS) ) {
			if (rs.next()) {
				Integer numberOfRecords = DBUtility.getInteger(rs,1);
				return numberOfRecords > 0;
			} else {
				LT.error(CLASSNAME, METHOD, "No temporary table with bundles definitions.");
				throw new IBMSlmException("CODDB2001E");
			}
		} catch (SQLException sqlException) {
			LT.error(CLASSNAME, METHOD, sqlException.getLocalizedMessage());
			throw SqlUtility.sqlToIBMSlmException(sqlException);
		}
	}

	public void insertRecordsToTemp(List<FlexpointBundleTempVO> voList) throws IBMSlmException {
		if(voList.isEmpty()) return;
		// One prepared statement is reused for every value object. Each object adds one batch
		// entry, and the whole batch is sent once after the loop.
		try (final PreparedStatement stmt = getConnection().prepareStatement(SQL_INSERT_FLEXPOINT_TEMP)) {
			for (FlexpointBundleTempVO fbtVO: voList) {
				// Parameter indexes follow the column order of SQL_INSERT_FLEXPOINT_TEMP: guid,
				// name, part number, factor.
				int parameterIndex = 1;
				DBUtility.setString(stmt, parameterIndex++, fbtVO.getGuid());
				DBUtility.setString(stmt, parameterIndex++, fbtVO.getName());
				DBUtility.setString(stmt, parameterIndex++, fbtVO.getPartNumber());
				DBUtility.setInteger(stmt, parameterIndex++, fbtVO.getFactor());
				DBUtility.addBatchUpdate(stmt);
			}
			DBUtility.sendBatchUpdate(stmt);
		} catch (SQLException sqlException) {
			throw SqlUtility.sqlToIBMSlmException(sqlException);
		}
	}

	//remove existing records
	private void removeAlreadyImportedRecordsFromTemp() throws IBMSlmException {
		update(SQL_DELETE_TEMP_ALREADY_IN_DB);
	}

	// remove ambiguous records from tmp
	private void removeAmbiguousRecordsFromTemp() throws IBMSlmException{
		update(SQL_DELETE_AMBIGUOUS_TEMP);
	}

	// move records to bundles table
	public void moveTempToBundles() throws IBMSlmException {
		update(SQL_MOVE_FLEXPOINT_TEMP_TO_BUNDLES);
	}

	// move records to flexpoint_bundles_details
	public void moveTempToFlexpointBundleDetails() throws IBMSlmException {
		update(SQL_MOVE_FLEXPOINT_TEMP_TO_DETAILS);
	}

	// get bundle definitions from temp
	public Map<String, String> getTempBundles() throws IBMSlmException {
		String METHOD = "getTempBundles";
		// The map is keyed by guid.
		try (final Statement stmt = getConnection().createStatement(); ResultSet rs = stmt.executeQuery(SQL_GET_TEMP_BUNDLES) ) {
			Map<String, String> result = new HashMap<>();
			while (rs.next()) {
				String guid= DBUtility.getString(rs, 1);
				String name = DBUtility.getString(rs, 2);
				// Because the query is DISTINCT on guid and name, the same guid with the same name
				// yields one row. The same guid with two different names yields two rows and
				// raises CODDB2003E.
				if (result.containsKey(guid)) {
					LT.error(CLASSNAME, METHOD, "Duplicate guid in imported bundles");
					throw new IBMSlmException("CODDB2003E");
				}
				result.put(guid, name);
			}
			return result;
		} catch (SQLException sqlException) {
			LT.error(CLASSNAME, METHOD, sqlException.getLocalizedMessage());
			throw SqlUtility.sqlToIBMSlmException(sqlException);
		}
	}
	
	/**
	 * Immutable holder for one input row of the staging insert. The constructor's bundle argument
	 * becomes the name field.
	 */
	public static class FlexpointBundleTempVO  {
		private final String guid;
		private final String name;
		private final String partNumber;
		private final int factor;
		
		public FlexpointBundleTempVO(String guid, String bundle, String partNumber, int factor) {
			super();
			this.guid = guid;
			this.name = bundle;
			this.partNumber = partNumber;
			this.factor = factor;
		}
		
		public String getGuid() {
			return guid;
		}
		public String getName() {
			return name;
		}
		public String getPartNumber() {
			return partNumber;
		}
		public int getFactor() {
			return factor;
		}

		@Override
		public String toString() {
			return "FlexpointBundleTempVO [guid=" + guid + ", name=" + name + ", partNumber=" + partNumber + ", factor=" + factor + "]";
		}
	}
}
