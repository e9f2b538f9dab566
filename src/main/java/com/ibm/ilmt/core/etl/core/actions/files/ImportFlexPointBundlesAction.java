/*
 * Imports the bundle definitions from the latest catalog file whose import is still pending, and
 * does nothing when no such file exists. The bundles are parsed from the CSV file unless the
 * constructor already supplied them. They are then loaded into a temporary table. When that table
 * reports bundles to process, products are created from its rows first, then the rows are moved
 * into the bundle and bundle-detail tables. Finally the temporary table is dropped and the catalog
 * entry is marked SUCCESS. Any IBMSlmException raised in these steps marks the entry FAIL and is
 * rethrown as a new exception.
 */
package com.ibm.ilmt.core.etl.core.actions.files;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.DateUtil;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.common.util.parsers.FileInfo;
import com.ibm.ilmt.common.util.parsers.Parser;
import com.ibm.ilmt.common.util.parsers.csv.CsvParserAdapter;
import com.ibm.ilmt.core.dao.catalog.IBMCatalogUpdatesDAO;
import com.ibm.ilmt.core.dao.flexpoint.FlexpointBundleTempDAO;
import com.ibm.ilmt.core.dao.flexpoint.FlexpointBundlesDetailDAO;
import com.ibm.ilmt.core.etl.core.actions.AbstractAction;
import com.ibm.ilmt.core.etl.core.actions.files.parser.csv.FlexPointBundleCsvMapper;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Region for FlexPoint Bundles import to the server database.
 */
public class ImportFlexPointBundlesAction extends AbstractAction {
	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASSNAME = ImportFlexPointBundlesAction.class.getName();

	/**
	 * Null when the public constructor is used; doAction then fills it from the file and keeps it,
	 * so a later run on the same instance skips parsing.
	 */
	private List<FlexpointBundleTempDAO.FlexpointBundleTempVO> parsedBundles;

	/**
	 * Used both as the creation timestamp of the products and as the time recorded with the
	 * catalog status.
	 */
	private Date importTime;

	/**
	 * Stays null unless doAction found a pending catalog entry.
	 */
	private String fileVersion;

	/**
	 * Passed through FileInfo to the mapper, whose constructor throws for any version it has no
	 * constant for; 1 matches VER_1.
	 */
	private static final int FLEXPOINT_PROTOCOL_VERSION = 1;

	/**
	 * Constructs the action with already parsed bundles, so the file is not
	 * parsed again.
	 */
	protected ImportFlexPointBundlesAction(List<FlexpointBundleTempDAO.FlexpointBundleTempVO> parsedBundles, Date importTime)
			throws IBMSlmException {
		this.parsedBundles = parsedBundles;
		this.importTime = importTime;
	}

	public ImportFlexPointBundlesAction(Date importTime) throws IBMSlmException {
		this.importTime = importTime;
	}

	@Override
	protected void doAction() throws IBMSlmException {
		final String METHOD = "doAction()";
		LT.entry(CLASSNAME, METHOD);

		IBMCatalogUpdatesDAO ibmCatalogDao = DAOFactory.getOrCreate(IBMCatalogUpdatesDAO.class);
		// Fetched outside the try block, so an exception here propagates without any status being
		// recorded.
		IBMCatalogUpdatesDAO.IBMCatalogVO latestFlexpoint = ibmCatalogDao.getLatestFlexpointsFile();

		try {

			// If we don't have new file, we exit
			if (latestFlexpoint != null && latestFlexpoint.isImportPending()) {

				String filePath = latestFlexpoint.getPath();
				fileVersion = latestFlexpoint.getVersion();

				FileInfo fileInfo = FileInfo.newInstance(filePath, fileVersion, FLEXPOINT_PROTOCOL_VERSION);

				// PARSE
				LT.performanceInfo(CLASSNAME, METHOD, "Parsing flexpoint_bundles.csv");
				// Bundles supplied through the constructor bypass the file, but the catalog entry
				// still provides the version and receives the status.
				if (parsedBundles == null) {
					Parser<List<FlexpointBundleTempDAO.FlexpointBundleTempVO>> parser = new CsvParserAdapter<>(
							new FlexPointBundleCsvMapper(fileInfo.getProtocolVersion()));

					// Now we have data ready for importing.
					parsedBundles = parser.parse(new File(fileInfo.getPath()));
				}

				FlexpointBundleTempDAO fbTempDao = DAOFactory.getOrCreate(FlexpointBundleTempDAO.class);
				FlexpointBundlesDetailDAO fbdDao = DAOFactory.getOrCreate(FlexpointBundlesDetailDAO.class);

				LT.performanceInfo(CLASSNAME, METHOD, "Preparing temporary table");
				// The table must be prepared before it is populated and must exist until dropTable
				// below.
				fbTempDao.prepareTable();

				LT.performanceInfo(CLASSNAME, METHOD, "Populating temporary table");
				fbTempDao.populateTempTable(parsedBundles);

				// If nothing is to be processed, no products or bundles are created, yet the table
				// is still dropped and the entry is still marked SUCCESS.
				if (fbTempDao.checkIfAnyBundlesToProcess()) {

					// First create products from the temporary bundles.
					LT.performanceInfo(CLASSNAME, METHOD, "Creating FlexPoint bundles products");
					// Products are created from the temp rows before those rows are moved by the
					// next two calls.
					fbdDao.createProductsBasedOnTemp(DateUtil.timestamp(importTime), fbTempDao.getTempBundles());

					// FlexPoint Bundles and Definitions are handled by fbTempDao
					LT.performanceInfo(CLASSNAME, METHOD, "Creating FlexPoint bundles");
					fbTempDao.moveTempToBundles();

					LT.performanceInfo(CLASSNAME, METHOD, "Creating FlexPoint bundles definitions");
					fbTempDao.moveTempToFlexpointBundleDetails();

				}

				LT.performanceInfo(CLASSNAME, METHOD, "Dropping temporary table");
				fbTempDao.dropTable();

				// The enclosing condition already ensures latestFlexpoint is non-null, so only a
				// missing id skips the update.
				if (latestFlexpoint != null && latestFlexpoint.getId() != null) {
					ibmCatalogDao.updateStatus(latestFlexpoint.getId(), importTime, IBMCatalogUpdatesDAO.Status.SUCCESS);
				}

			}

		} catch (IBMSlmException e) {
			LT.warning(CLASSNAME, METHOD, "Import FlexPoint bundles failed.");
			LT.error(CLASSNAME, METHOD, e);

			if (latestFlexpoint != null && latestFlexpoint.getId() != null) {
				ibmCatalogDao.updateStatus(latestFlexpoint.getId(), importTime, IBMCatalogUpdatesDAO.Status.FAIL);
			}

			// The caught exception is only logged; callers receive a new exception with a fixed
			// message.
			throw new IBMSlmException("Import FlexPoint bundles failed.");
		}
		LT.exit(CLASSNAME, METHOD);
	}

	/**
	 * Returns null until doAction has processed a pending file.
	 */
	public String getFileVersion() {
		return fileVersion;
	}
}
