/*
 * Imports the newest pending product bundle catalog file into the database. doAction looks up the
 * latest catalog record and works only if an import is pending. It parses the CSV, unless a list
 * was handed to the constructor, and loads it into a temporary table. From there it creates
 * products, bundles, aggregation requests, FlexPoint details and part numbers, then drops the
 * table. It marks the catalog record SUCCESS, or FAIL when an IBMSlmException occurs. The file
 * version it reads stays in a field for getFileVersion.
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
import com.ibm.ilmt.core.dao.aggregation.IBMAggrPendingDAO;
import com.ibm.ilmt.core.dao.catalog.IBMCatalogUpdatesDAO;
import com.ibm.ilmt.core.dao.flexpoint.FlexpointBundlesDetailDAO;
import com.ibm.ilmt.core.dao.flexpoint.ProductBundlePartNumberTempDAO;
import com.ibm.ilmt.core.dao.flexpoint.ProductBundleTempDAO;
import com.ibm.ilmt.core.etl.core.actions.AbstractAction;
import com.ibm.ilmt.core.etl.core.actions.files.parser.csv.ProductBundleCsvMapper;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Region for Cloud Packs (aka Product bundles) import to the server database.
 */
public class ImportProductBundlesAction extends AbstractAction {
	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASSNAME = ImportProductBundlesAction.class.getName();

	/**
	 * Rows to import; when set through the protected constructor the CSV is not parsed, otherwise
	 * doAction fills it from the file.
	 */
	private List<ProductBundleTempDAO.ProductBundleTempVO> parsedBundles;

	/**
	 * Used both as the timestamp for created products and as the time stored with the catalog
	 * status.
	 */
	private Date importTime;

	/**
	 * Stays null until doAction finds a pending file.
	 */
	private String fileVersion;

	/**
	 * Protocol version handed to FileInfo together with the file path and version.
	 */
	private static final int PRODUCT_BUNDLE_PROTOCOL_VERSION = 2;

	/**
	 * Lets a caller supply already parsed bundles, so doAction skips reading the file.
	 */
	protected ImportProductBundlesAction(List<ProductBundleTempDAO.ProductBundleTempVO> parsedBundles, Date importTime)
			throws IBMSlmException {
		this.parsedBundles = parsedBundles;
		this.importTime = importTime;
	}

	public ImportProductBundlesAction(Date importTime) throws IBMSlmException {
		this.importTime = importTime;
	}

	@Override
	protected void doAction() throws IBMSlmException {
		final String METHOD = "doAction()";
		LT.entry(CLASSNAME, METHOD);

		IBMCatalogUpdatesDAO ibmCatalogDao = DAOFactory.getOrCreate(IBMCatalogUpdatesDAO.class);
		// May be null, in which case doAction does nothing but log entry and exit.
		IBMCatalogUpdatesDAO.IBMCatalogVO latestProductBundles = ibmCatalogDao.getLatestProductBundlesFile();

		try {

			// If we don't have new file, we exit
			if (latestProductBundles != null && latestProductBundles.isImportPending()) {

				String filePath = latestProductBundles.getPath();
				fileVersion = latestProductBundles.getVersion();

				FileInfo fileInfo = FileInfo.newInstance(filePath, fileVersion,
						PRODUCT_BUNDLE_PROTOCOL_VERSION);

				// PARSE
				LT.performanceInfo(CLASSNAME, METHOD, "Parsing product_bundles.csv");
				if (parsedBundles == null) {
					Parser<List<ProductBundleTempDAO.ProductBundleTempVO>> parser = new CsvParserAdapter<>(
							new ProductBundleCsvMapper());

					// Now we have data ready for importing.
					parsedBundles = parser.parse(new File(fileInfo.getPath()));
				}

				ProductBundleTempDAO bundleTempDao = DAOFactory.getOrCreate(ProductBundleTempDAO.class);
				FlexpointBundlesDetailDAO fbdDao = DAOFactory.getOrCreate(FlexpointBundlesDetailDAO.class);

				LT.performanceInfo(CLASSNAME, METHOD, "Preparing temporary table");
				// The table must be prepared before populateTempTable fills it; every later step
				// reads the temporary rows.
				bundleTempDao.prepareTable();

				LT.performanceInfo(CLASSNAME, METHOD, "Populating temporary table");
				bundleTempDao.populateTempTable(parsedBundles);

				// With nothing to process, the block is skipped but the table is still dropped and
				// the record marked SUCCESS.
				if (bundleTempDao.checkIfAnyBundlesToProcess()) {

					// First create products from the temporary bundles.
					LT.performanceInfo(CLASSNAME, METHOD, "Creating Product bundles products");
					fbdDao.createProductsBasedOnTemp(DateUtil.timestamp(importTime), bundleTempDao.getTempBundles());

					// Product Bundles and Definitions are handled by bundleTempDao
					LT.performanceInfo(CLASSNAME, METHOD, "Creating Product bundles");
					bundleTempDao.moveTempToBundles();

					LT.performanceInfo(CLASSNAME, METHOD, "Creating aggr pendings for changed product bundles");

					IBMAggrPendingDAO aggrPendingDAO = DAOFactory
							.getOrCreate(IBMAggrPendingDAO.class);
					// Runs after moveTempToBundles and before the FlexPoint details are written;
					// keep this order when adding steps.
					aggrPendingDAO.createRequestsForChangedProductBundles();

					LT.performanceInfo(CLASSNAME, METHOD,
							"Creating FlexPoint Bundles definitions for Product Bundles");
					bundleTempDao.moveTempToFlexpointBundleDetails();

					// Product Bundles and Part Numbers are handled by pbpnDao
					ProductBundlePartNumberTempDAO pbpnDao = DAOFactory
							.getOrCreate(ProductBundlePartNumberTempDAO.class);
					// Part numbers come from the parsed list itself, not from the temporary table.
					pbpnDao.importPartNumbers(parsedBundles);

				}

				LT.performanceInfo(CLASSNAME, METHOD, "Dropping temporary table");
				// Reached only on the success path; when an exception is thrown above, the
				// temporary table is not dropped here.
				bundleTempDao.dropTable();

				// Status is recorded only for a catalog record that has an id.
				if (latestProductBundles != null && latestProductBundles.getId() != null) {
					ibmCatalogDao.updateStatus(latestProductBundles.getId(), importTime, IBMCatalogUpdatesDAO.Status.SUCCESS);
				}

			}

		} catch (IBMSlmException e) {
			LT.warning(CLASSNAME, METHOD, "Import Product bundles failed.");
			LT.error(CLASSNAME, METHOD, e);

			if (latestProductBundles != null && latestProductBundles.getId() != null) {
				ibmCatalogDao.updateStatus(latestProductBundles.getId(), importTime, IBMCatalogUpdatesDAO.Status.FAIL);
			}

			// The original exception is logged above but not attached as the cause, so callers see
			// only this message.
			throw new IBMSlmException("Import Product bundles failed.");
		}
		LT.exit(CLASSNAME, METHOD);
	}

	/**
	 * Returns null if doAction has not run or found no pending file.
	 */
	public String getFileVersion() {
		return fileVersion;
	}
}
