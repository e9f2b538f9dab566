/*
 * Builds an audit snapshot of CSV reports for one computer group and date range. generate() first
 * merges bundle-to-product mappings read from the database into the per-metric map given to the
 * constructor. It then picks which reports to produce, builds the temporary tables they read, and
 * runs each selected generator. After dropping the tables it reads the aggregation status and PVU
 * table version for the metrics covered. Results collect in fields that the getters return, so the
 * getters hold data only after generate() has run.
 */
package com.ibm.ilmt.core;

import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.actions.csv.audit.AbstractAuditReportCsvGenerator;
import com.ibm.ilmt.core.actions.csv.audit.CreateAuditTempTable;
import com.ibm.ilmt.core.actions.csv.audit.CreateHwmTempTable;
import com.ibm.ilmt.core.actions.csv.audit.DropTempTable;
import com.ibm.ilmt.core.actions.csv.audit.GetDataConditionAction;
import com.ibm.ilmt.core.actions.csv.audit.GetProductsUnderBundlesAction;
import com.ibm.ilmt.core.csv.audit.CloudPaksCSVGenerator;
import com.ibm.ilmt.core.csv.audit.FlexpointsCSVGenerator;
import com.ibm.ilmt.core.csv.audit.InstallCsvGenerator;
import com.ibm.ilmt.core.csv.audit.PartNumbersCsvGenerator;
import com.ibm.ilmt.core.csv.audit.ProductsDailyCSVGenerator;
import com.ibm.ilmt.core.csv.audit.PvuFullCapacityCsvGenerator;
import com.ibm.ilmt.core.csv.audit.PvuSubCapacityCsvGenerator;
import com.ibm.ilmt.core.csv.audit.RvuFullCapacityCsvGenerator;
import com.ibm.ilmt.core.csv.audit.RvuSubCapacityCsvGenerator;
import com.ibm.ilmt.core.csv.audit.VPCSubCapacityCsvGenerator;
import com.ibm.ilmt.core.dao.flexpoint.ProductBundleType;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class ILMTCoreAuditSnapshot {
  private Long computerGroupId;
  private Date startDate;
  private Date endDate;

  private Locale locale;
  private String encoding;
  private boolean isWindows;

  private TimeZone timeZone;
  private Long sessionId;

  private Set<Long> productIds = new HashSet<Long>();

  /**
   * Keyed by integer metric id; each value maps a bundle id to the product ids under it.
   * generate() changes this map in place and sets the field to null once the audit temp table is
   * built.
   */
  private Map<Integer, Map<Long, Set<Long>>> productsUnderBundlesPerMetricMap;

  /**
   * Short ids compared against ProductBundleType ids in containsBundleType; they decide the
   * flexpoint and cloud pak reports.
   */
  private Set<Short> bundleTypes;
  private Set<Long> bundleProductIds;

  private Set<MetricType> metricTypes = new HashSet<MetricType>();

  /**
   * Filled by generate() in generator order; a generator that fails adds nothing here or to the
   * two maps below.
   */
  private List<File> csvFiles = new ArrayList<File>();

  /**
   * Keyed by each generator's filename, so two generators reporting the same filename would leave
   * only the later entry.
   */
  private Map<String, Object[]> csvsColumnNames = new HashMap<String, Object[]>();

  private Map<String, byte[]> allFilesChecksums = new HashMap<String, byte[]>();

  /**
   * Replaced wholesale by the result of GetDataConditionAction at the end of generate(); empty
   * until then.
   */
  private Map<Short, Date> aggregationStatus = new HashMap<Short, Date>();

  private Date pvuTableVersion = null;

  /**
   * Stores the given references as they are. The per-metric map must accept puts when
   * bundleProductIds is non-empty. bundleTypes must be non-null whenever the aggregation output
   * table exists for the group, because containsBundleType streams it then. allProductsIds
   * replaces the productIds field's initial empty set.
   */
  public ILMTCoreAuditSnapshot(
      Long computerGroupId,
      Date startDate,
      Date endDate,
      Locale locale,
      String encoding,
      boolean isWindows,
      TimeZone timeZone,
      Long sessionId,
      Map<Integer, Map<Long, Set<Long>>> productsUnderBundlesPerMetricMap,
      Set<Short> bundleTypes,
      Set<Long> bundleProductIds,
      Set<Long> allProductsIds) {
    super();
    this.computerGroupId = computerGroupId;
    this.startDate = startDate;
    this.endDate = endDate;
    this.locale = locale;
    this.encoding = encoding;
    this.isWindows = isWindows;
    this.timeZone = timeZone;
    this.sessionId = sessionId;
    this.productsUnderBundlesPerMetricMap = productsUnderBundlesPerMetricMap;
    this.bundleTypes = bundleTypes;
    this.productIds = allProductsIds;
    this.bundleProductIds = bundleProductIds;
  }

  public void generate() throws IBMSlmException {

    // when we are supposed to generate cloud pak/flexpoint then we need additional mapping between
    // these bundles and their "descendants" products.
    if (bundleProductIds != null && bundleProductIds.size() > 0) {
      // Runs only for a non-null, non-empty bundle set; otherwise the caller's map is used
      // unchanged.
      GetProductsUnderBundlesAction action =
          new GetProductsUnderBundlesAction(
              this.computerGroupId, this.bundleProductIds, this.startDate, this.endDate);
      // Read-uncommitted isolation means this query can see rows other transactions have not yet
      // committed.
      action.executeWithChosenIsolationLevel(Connection.TRANSACTION_READ_UNCOMMITTED);
      Map<Integer, Map<Long, Set<Long>>> additionalProductsUnderBundlesPerMetric =
          action.getMetricProductMap();

      // Merges per metric and per bundle, creating missing entries. For example, a caller map {m1:
      // {b1: {p1}}} plus fetched {m1: {b1: {p2}}, m2: {b2: {p3}}} gives {m1: {b1: {p1, p2}}, m2:
      // {b2: {p3}}}. A metric key added here also turns on that metric's report below, since
      // selection tests containsKey.
      for (Integer metricId : additionalProductsUnderBundlesPerMetric.keySet()) {
        // we could have data for another metrics (not only flexpoint/cloudpak)...
        Map<Long, Set<Long>> productsUnderBundles = productsUnderBundlesPerMetricMap.get(metricId);
        if (productsUnderBundles == null) {
          productsUnderBundles = new HashMap<Long, Set<Long>>();
          productsUnderBundlesPerMetricMap.put(metricId, productsUnderBundles);
        }

        Map<Long, Set<Long>> tmp = additionalProductsUnderBundlesPerMetric.get(metricId);
        // for each bundle we have a list of products under these bundles
        for (Long bundleId : tmp.keySet()) {
          // we could have data for another bundles (not only flexpoint/cloudpak)...
          Set<Long> products = productsUnderBundles.get(bundleId);
          if (products == null) {
            products = new HashSet<Long>();
            productsUnderBundles.put(bundleId, products);
          }
          products.addAll(tmp.get(bundleId));
        }
      }
    }

    // When this is false, every flag below is false and only the part numbers report is produced.
    // The audit temp table is still created and dropped.
    boolean isOutputGenerated =
        ILMTCoreSettings.getInstance()
            .isAggregationOutputTableCreatedForComputerGroup(computerGroupId);

    // Each capacity and install report is chosen by whether its metric id is a key in the merged
    // map, even if that key's inner map is empty.
    boolean generateForPVUFull =
        isOutputGenerated
            && productsUnderBundlesPerMetricMap.containsKey(MetricType.PVU_FULL_CAP.getIntId());
    boolean generateForPVUSub =
        isOutputGenerated
            && productsUnderBundlesPerMetricMap.containsKey(MetricType.PVU_SUB_CAP.getIntId());
    boolean generateForRVUFull =
        isOutputGenerated
            && productsUnderBundlesPerMetricMap.containsKey(MetricType.RVU_FULL_CAP.getIntId());
    boolean generateForRVUSub =
        isOutputGenerated
            && productsUnderBundlesPerMetricMap.containsKey(MetricType.RVU_SUB_CAP.getIntId());
    boolean generateForVPCSub =
        isOutputGenerated
            && productsUnderBundlesPerMetricMap.containsKey(
                MetricType.VIRTUAL_PROCESSOR_CORE.getIntId());

    // Flexpoint and cloud pak reports depend on the bundle types passed in, not on the merged map.
    boolean generateForFlexpoint =
        isOutputGenerated && containsBundleType(ProductBundleType.FLEXPOINT);
    boolean generateForCloudPaks =
        isOutputGenerated && containsBundleType(ProductBundleType.CLOUDPAK);

    boolean generateForInstall =
        isOutputGenerated
            && productsUnderBundlesPerMetricMap.containsKey(MetricType.INSTALL.getIntId());

    // The property defaults to true when it is not set.
    boolean generateProductsDaily =
        isOutputGenerated
            && ILMTCoreSettings.getInstance()
                .getProperty("includeProductsDailyInAuditSnapshot", true);

    String auditTempTableName = null;
    String hwmTempTableName = null;

    // One millisecond timestamp is shared as the suffix of the audit and HWM tables built in this
    // call.
    String tableNameSuffix = "" + System.currentTimeMillis();

    CreateAuditTempTable createAuditTableAction =
        new CreateAuditTempTable(productsUnderBundlesPerMetricMap, tableNameSuffix);
    createAuditTableAction.execute();

    auditTempTableName = createAuditTableAction.getTableName();
    // The map's content now lives in the audit temp table. Later steps use only auditTempTableName
    // and the flags computed above.
    productsUnderBundlesPerMetricMap = null;

    // Only the PVU, RVU and VPC reports read high-water-mark data; otherwise hwmTempTableName
    // stays null.
    if (generateForPVUFull || generateForPVUSub || generateForRVUFull || generateForRVUSub || generateForVPCSub) {
      CreateHwmTempTable createHwmTableAction =
          new CreateHwmTempTable(computerGroupId, startDate, endDate, tableNameSuffix);
      createHwmTableAction.execute();
      hwmTempTableName = createHwmTableAction.getTableName();
    }

    List<AbstractAuditReportCsvGenerator<?>> generatorList =
        new LinkedList<AbstractAuditReportCsvGenerator<?>>();
    if (generateProductsDaily) {
      generatorList.add(
          new ProductsDailyCSVGenerator(
              locale,
              encoding,
              isWindows,
              computerGroupId,
              startDate,
              endDate,
              timeZone,
              sessionId,
              auditTempTableName));
    }
    if (generateForPVUFull) {
      generatorList.add(
          new PvuFullCapacityCsvGenerator(
              locale,
              encoding,
              isWindows,
              hwmTempTableName,
              computerGroupId,
              startDate,
              endDate,
              timeZone,
              sessionId,
              auditTempTableName));
      // metricTypes records what the snapshot covers and is passed to GetDataConditionAction at
      // the end.
      metricTypes.add(MetricType.PVU_FULL_CAP);
    }
    if (generateForPVUSub) {
      generatorList.add(
          new PvuSubCapacityCsvGenerator(
              locale,
              encoding,
              isWindows,
              hwmTempTableName,
              computerGroupId,
              startDate,
              endDate,
              timeZone,
              sessionId,
              auditTempTableName));
      metricTypes.add(MetricType.PVU_SUB_CAP);
    }
    if (generateForRVUFull) {
      generatorList.add(
          new RvuFullCapacityCsvGenerator(
              locale,
              encoding,
              isWindows,
              hwmTempTableName,
              computerGroupId,
              startDate,
              endDate,
              timeZone,
              sessionId,
              auditTempTableName));
      metricTypes.add(MetricType.RVU_FULL_CAP);
    }
    if (generateForRVUSub) {
      generatorList.add(
          new RvuSubCapacityCsvGenerator(
              locale,
              encoding,
              isWindows,
              hwmTempTableName,
              computerGroupId,
              startDate,
              endDate,
              timeZone,
              sessionId,
              auditTempTableName));
      metricTypes.add(MetricType.RVU_SUB_CAP);
    }
    if (generateForVPCSub) {
      generatorList.add(
          new VPCSubCapacityCsvGenerator(
              locale,
              encoding,
              isWindows,
              hwmTempTableName,
              computerGroupId,
              startDate,
              endDate,
              timeZone,
              sessionId,
              auditTempTableName));
      metricTypes.add(MetricType.VIRTUAL_PROCESSOR_CORE);
    }
    if (generateForFlexpoint) {
      generatorList.add(
          new FlexpointsCSVGenerator(
              locale,
              encoding,
              isWindows,
              computerGroupId,
              startDate,
              endDate,
              bundleProductIds,
              timeZone,
              sessionId));
      metricTypes.add(MetricType.FLEXPOINT);
    }
    if (generateForCloudPaks) {
      generatorList.add(
          new CloudPaksCSVGenerator(
              locale,
              encoding,
              isWindows,
              computerGroupId,
              startDate,
              endDate,
              bundleProductIds,
              timeZone,
              sessionId));
      // Both the flexpoint and cloud pak reports register FLEXPOINT; the set keeps it once.
      metricTypes.add(MetricType.FLEXPOINT);
    }
    if (generateForInstall) {
      // The null argument sits where the capacity generators take the HWM table name, since this
      // report never triggers the HWM table.
      generatorList.add(
          new InstallCsvGenerator(
              locale,
              encoding,
              isWindows,
              null,
              computerGroupId,
              startDate,
              endDate,
              timeZone,
              sessionId,
              MetricType.INSTALL,
              auditTempTableName));
      metricTypes.add(MetricType.INSTALL);
    }

    // Always added, even when no other report is selected. It uses the full product id set from
    // the constructor, not the merged bundle map.
    PartNumbersCsvGenerator pnGen =
        new PartNumbersCsvGenerator(
            locale,
            encoding,
            isWindows,
            computerGroupId,
            startDate,
            endDate,
            productIds,
            timeZone,
            sessionId);
    generatorList.add(pnGen);

    // Generators run one at a time in list order. An IBMSlmException from one is logged and that
    // report is skipped while the rest still run, so the outputs can cover fewer reports than
    // metricTypes lists.
    generatorList.stream()
        .forEach(
            (generator) -> {
              try {
                csvFiles.add(generator.generateCsvFile());
                csvsColumnNames.put(
                    generator.getFilename(), generator.getColumnNamesWithColumnNumber());
                allFilesChecksums.put(generator.getFilename(), generator.getFileChecksum());
              } catch (IBMSlmException e) {
                LT.error(
                    "ILMTCoreAuditSnapshot",
                    "It was not possible to generate ILMT audit snapshot file using "
                        + generator.getGeneratorName(),
                    e);
              }
            });
    // Both drops run only after every generator has finished, because the generators read these
    // tables.
    DropTempTable dropTableAction = new DropTempTable(auditTempTableName);
    dropTableAction.execute();

    // Mirrors the condition at creation, so the HWM drop is skipped exactly when no HWM table was
    // built.
    if (generateForPVUFull || generateForPVUSub || generateForRVUFull || generateForRVUSub || generateForVPCSub) {
      dropTableAction = new DropTempTable(hwmTempTableName);
      dropTableAction.execute();
    }

    // Status is fetched only for the metric types actually selected; with only the part numbers
    // report the set is empty.
    GetDataConditionAction ilmtCoreDataConditionAction = new GetDataConditionAction();
    ilmtCoreDataConditionAction.setMetricTypes(metricTypes);
    ilmtCoreDataConditionAction.setComputerGroupId(computerGroupId);
    ilmtCoreDataConditionAction.execute();

    aggregationStatus = ilmtCoreDataConditionAction.getAggregationStatus();
    pvuTableVersion = ilmtCoreDataConditionAction.getPvuTableVersion();
  }

  /**
   * True when at least one id in bundleTypes equals the given type's id.
   */
  private boolean containsBundleType(ProductBundleType bundleType) {
    return bundleTypes.stream().filter((typeId -> typeId.shortValue() == bundleType.getId())).count()
        > 0;
  }

  /**
   * This getter and the two below return the live collections, not copies.
   */
  public List<File> getCsvFiles() {
    return csvFiles;
  }

  public Map<String, Object[]> getCsvsColumnNames() {
    return csvsColumnNames;
  }

  public Map<String, byte[]> getAllFilesChecksums() {
    return allFilesChecksums;
  }

  /**
   * Null until generate() completes.
   */
  public Date getPvuTableVersion() {
    return pvuTableVersion;
  }

  public Map<Short, Date> getAggregationStatus() {
    return aggregationStatus;
  }
}
