/*
 * The host example: a short program that plays the part of the ILMT server, the host of the
 * ILMT core library, which can't be had here, and no more. It binds the DB2 stand-in in JNDI,
 * creates the host's own database objects at the first start (ilmt-host-schema.sql), hands ILMT
 * core a logger that prints and the settings it keeps in the database folder, and runs one job
 * per command.
 *
 * Start: java standin.ILMTHost DATABASE_FOLDER VERB [ARGUMENTS]
 *   migrate                  creates or upgrades the ibm and adm schemas
 *   status                   the version of ILMT core and whether the schemas are current
 *   settings KEY=VALUE...    changes settings (server tag templates update the servers' tags)
 *   sql FILE                 runs the statements of a file: the host writing its own tables
 *   mergecomputers           copies the host's computers into ILMT core's inventory
 *   pvutable FILE            imports a PVU table (XML, or a zip of it)
 *   capacityscan AGENT ARCHIVE  imports the capacity scans of an agent (zip or tar.gz)
 *   vmman AGENT ARCHIVE      imports the VM manager reports that the VM Manager Tool on the agent
 *                            uploaded (ARCHIVE named ..vmman_scan_N_N_N_N_vmman.zip or .tar.gz)
 *   groups                   makes the aggregation tables of the aggregation-enabled computer groups
 *   aggregate [DAY]          aggregates the days not aggregated yet, up to DAY (yyyy-MM-dd) or today
 *   reaggregate DAY          aggregates again from DAY the days that the pending requests name
 *   bundles FILE             imports a product bundle (Cloud Pak, FlexPoint) file uploaded to the server
 *   auditsnapshot GROUP START END OUTDIR [windows]
 *                            writes the audit snapshot CSVs of a computer group for the days START to
 *                            END (yyyy-MM-dd) into OUTDIR/SESSION/ and prints them with their SHA-256
 * The schema folders are those shipped in ilmt-schema, or the folder named by -Dilmt.schema.
 * The working folder holds the server's resources/ (PVU table schemas and keystore): ilmtcore/.
 */
package standin;

import com.ibm.ilmt.common.util.constants.ILMTCoreImportFileNames;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.constants.ILMTCorePropertyNames;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.ILMTCore;
import com.ibm.ilmt.core.ILMTCoreAuditSnapshot;
import com.ibm.ilmt.core.ILMTCoreCapacityScan;
import com.ibm.ilmt.core.ILMTCoreSettings;
import com.ibm.ilmt.core.ILMTCoreVMMan;
import com.ibm.ilmt.core.aggregation.IBMAggregationEnabledGroupsOutputsManagerAction;
import com.ibm.ilmt.core.aggregation.IBMAggregationHandler;
import com.ibm.ilmt.core.aggregation.reaggregation.IBMReaggregationHandler;
import com.ibm.ilmt.core.dao.aggregation.IBMCommonAggregationUtility;
import com.ibm.ilmt.core.etl.core.actions.files.ImportProductBundlesAction;
import com.ibm.ilmt.core.etl.core.actions.MergeComputersAction;
import com.ibm.ilmt.core.etl.core.actions.VUTImportAction;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.CapacityScanFileHandlerAction;
import com.ibm.ilmt.core.etl.core.actions.vmman.merger.MergeDataTask;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import common.logging.ILoggingService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import standin.db2.Db2DataSource;
import standin.db2.Db2InitialContextFactory;

public final class ILMTHost {

    public static final String JNDI_NAME = "jdbc/ILMT";

    private final Path folder;
    private final Db2DataSource dataSource;
    private final Map<String, String> settings = new HashMap<String, String>();

    private ILMTHost(Path folder) {
        this.folder = folder;
        this.dataSource = new Db2DataSource(folder.toAbsolutePath().toString());
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Usage: ILMTHost DATABASE_FOLDER migrate|status|settings KEY=VALUE...|sql FILE|mergecomputers|pvutable FILE|capacityscan AGENT ARCHIVE|vmman AGENT ARCHIVE|groups|aggregate [DAY]|reaggregate DAY|bundles FILE|auditsnapshot GROUP START END OUTDIR [windows]");
            System.exit(2);
        }
        ILMTHost host = new ILMTHost(Paths.get(args[0]));
        try {
            host.start();
            host.run(args);
        } catch (IBMSlmException e) {
            System.err.println("Failed: " + e.getErrorCode() + " " + e.getMessage());
            e.printStackTrace();
            System.exit(1);
        } finally {
            host.dataSource.close();
        }
    }

    /** What the server does before it calls ILMT core. */
    private void start() throws Exception {
        ILoggingService logger = new ILoggingService() {
            public void trace(String message) {
                if (isDebugEnabled()) {
                    System.err.println("TRACE " + message);
                }
            }

            public void debug(String message, Throwable throwable) {
                if (isDebugEnabled()) {
                    print("DEBUG", message, throwable);
                }
            }

            public void info(String message) {
                print("INFO", message, null);
            }

            public void warning(String message, Throwable throwable) {
                print("WARNING", message, throwable);
            }

            public void error(String message, Throwable throwable) {
                print("ERROR", message, throwable);
            }

            public boolean isDebugEnabled() {
                return Boolean.getBoolean("ilmt.debug");
            }
        };
        ILMTCore.setupApplicationLogger(logger);
        ILMTCore.setupImportLogger(logger);
        Db2InitialContextFactory.bind(JNDI_NAME, dataSource);
        try (Connection c = dataSource.getConnection(); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("select count(*) from syscat.schemata where schemaname = 'FORLMT'")) {
            rs.next();
            if (rs.getInt(1) == 0) {
                try (InputStream in = ILMTHost.class.getResourceAsStream("ilmt-host-schema.sql")) {
                    runScript(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        }
        ILMTCore.setupDatabaseJNDIString(JNDI_NAME);
        try (Connection c = dataSource.getConnection(); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("select created from sam.database_info")) {
            rs.next();
            ILMTCoreSettings.getInstance().setDbCreationDay(rs.getDate(1));
        }
        // the server's settings store starts with the default tag templates
        settings.put(ILMTCorePropertyNames.STANDALONE_SERVER_TAG_TEMPLATE, "%VENDOR %TYPE %SERIAL_NUMBER");
        settings.put(ILMTCorePropertyNames.MANAGED_SERVER_TAG_TEMPLATE, "%VENDOR %TYPE %HOSTNAME");
        Path stored = folder.resolve("settings.properties");
        if (Files.exists(stored)) {
            Properties p = new Properties();
            try (Reader r = Files.newBufferedReader(stored)) {
                p.load(r);
            }
            for (String key : p.stringPropertyNames()) {
                settings.put(key, p.getProperty(key));
            }
        }
        ILMTCore.setupILMTCoreSettings(new HashMap<String, String>(settings));
        ILMTCoreSettings.getInstance().updateServerTagTemplates(settings);
    }

    private static void print(String level, String message, Throwable throwable) {
        System.err.println(level + " " + message);
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }

    private void run(String[] args) throws Exception {
        switch (args[1]) {
        case "migrate":
            setupMigrators();
            ILMTCore.migrateDatabase();
            System.out.println("Schema current: " + ILMTCore.isSchemaCurrent());
            break;
        case "status":
            setupMigrators();
            System.out.println("ILMT core " + ILMTCore.getVersion());
            System.out.println("Schema current: " + ILMTCore.isSchemaCurrent());
            break;
        case "settings":
            Map<String, String> changed = new HashMap<String, String>(settings);
            for (int i = 2; i < args.length; i++) {
                int eq = args[i].indexOf('=');
                changed.put(args[i].substring(0, eq), args[i].substring(eq + 1));
            }
            ILMTCoreSettings.getInstance().updateServerTagTemplates(changed);
            ILMTCore.setupILMTCoreSettings(changed);
            ILMTCoreSettings.getInstance().changeDefaultPVURate();
            Properties p = new Properties();
            p.putAll(changed);
            try (Writer w = Files.newBufferedWriter(folder.resolve("settings.properties"))) {
                p.store(w, "Settings of ILMT core kept by the host example");
            }
            System.out.println("Settings: " + changed);
            break;
        case "sql":
            runScript(new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8));
            break;
        case "mergecomputers":
            new MergeComputersAction().execute();
            System.out.println("Computers merged");
            break;
        case "pvutable":
            new VUTImportAction(args[2], true).execute();
            System.out.println("PVU table imported");
            break;
        case "capacityscan":
            byte[] archive = Files.readAllBytes(Paths.get(args[3]));
            String ext = args[3].endsWith(".tar.gz") ? "tar.gz" : args[3].substring(args[3].lastIndexOf('.') + 1);
            ILMTCore.setInImportThread(true);
            try {
                ILMTCoreCapacityScan.initializeCapacityScanImport();
                new CapacityScanFileHandlerAction(Long.parseLong(args[2]), archive, ext, sha1(archive)).execute();
                ILMTCoreCapacityScan.runstats();
                ILMTCoreCapacityScan.finalizeCapacityScanImport();
            } finally {
                ILMTCore.setInImportThread(false);
            }
            System.out.println("Capacity scans imported: " + CapacityScanFileHandlerAction.getNumberOfImportedFiles()
                    + ", failed: " + CapacityScanFileHandlerAction.getNumberOfFailedFiles());
            break;
        case "vmman":
            byte[] reports = Files.readAllBytes(Paths.get(args[3]));
            long agent = Long.parseLong(args[2]);
            // the server keeps the uploaded reports in this folder until they are merged
            Files.createDirectories(Paths.get(ILMTCoreImportFileNames.VM_MANAGERS_SCAN_FILES_PATH));
            ILMTCore.setInImportThread(true);
            try {
                ILMTCoreVMMan.initializeVMManImport();
                ILMTCoreVMMan.handleVMManagerFile(reports, args[3].endsWith(".tar.gz") ? "tar.gz" : "zip");
                ILMTCoreVMMan.updateLastImportedScans(Paths.get(args[3]).getFileName().toString(), agent, sha1(reports));
                ILMTCoreVMMan.mergeVMManagerData(Map.entry(agent, agent));
                ILMTCoreVMMan.printStatistics("");
                ILMTCoreVMMan.finalizeVMManImport();
                ILMTCoreVMMan.runstats();
            } finally {
                ILMTCore.setInImportThread(false);
            }
            System.out.println("VM manager reports merged: " + MergeDataTask.getNumberOfProcessedFiles());
            break;
        case "groups":
            IBMAggregationEnabledGroupsOutputsManagerAction groups = new IBMAggregationEnabledGroupsOutputsManagerAction();
            groups.execute();
            System.out.println("Aggregation groups made: " + groups.getNewGroups() + ", dropped: " + groups.getDeletedGroups());
            break;
        case "aggregate":
            IBMAggregationHandler aggregation = new IBMAggregationHandler();
            if (args.length > 2) {
                aggregation.setRequestedEndDate(DBUtility.parseDay(args[2]));
            }
            aggregation.runCalculations();
            System.out.println("Aggregated");
            break;
        case "reaggregate":
            IBMReaggregationHandler reaggregation = new IBMReaggregationHandler(DBUtility.parseDay(args[2]),
                    IBMCommonAggregationUtility.fetchAggregationEnabledGroups(true), false);
            reaggregation.prepareReaggregation();
            reaggregation.runReaggregation();
            System.out.println("Reaggregated");
            break;
        case "bundles":
            // the server records an uploaded bundle file as pending import
            runScript("insert into ibm.catalog_updates (type, version, path, uploaded_at) values (5, '1', '"
                    + Paths.get(args[2]).toAbsolutePath() + "', current timestamp)");
            new ImportProductBundlesAction(new java.util.Date()).execute();
            System.out.println("Bundles imported");
            break;
        case "auditsnapshot":
            auditSnapshot(Long.valueOf(args[2]), DBUtility.parseDay(args[3]), DBUtility.parseDay(args[4]), args[5],
                    args.length > 6 && "windows".equals(args[6]));
            break;
        default:
            throw new IllegalArgumentException("Unknown command: " + args[1]);
        }
    }

    /**
     * What the server does for an audit snapshot: the report holds the products of the group's software
     * inventory in the period, PVU and RVU ones under their full and sub capacity metrics, and, for a group
     * with aggregation output, every bundle (Cloud Pak, FlexPoint) by its own product.
     */
    private void auditSnapshot(Long group, Date start, Date end, String outputFolder, boolean windows)
            throws Exception {
        Map<String, String> withOutput = new HashMap<String, String>(settings);
        withOutput.put(ILMTCorePropertyNames.TEMP_PATH_FOR_GENERATED_FILES, outputFolder);
        ILMTCore.setupILMTCoreSettings(withOutput);
        Map<Integer, Map<Long, Set<Long>>> products = new HashMap<Integer, Map<Long, Set<Long>>>();
        Set<Short> bundleTypes = new HashSet<Short>();
        Set<Long> bundleProducts = new HashSet<Long>();
        Set<Long> allProducts = new HashSet<Long>();
        try (Connection c = dataSource.getConnection(); Statement s = c.createStatement()) {
            try (ResultSet rs = s.executeQuery("select distinct metric_id, bundle_id, product_id from forlmt.software_inventory"
                    + " where computer_group_id = " + group + " and start_time <= " + DBUtility.printGmtDate(end)
                    + " and end_time >= " + DBUtility.printGmtDate(start))) {
                while (rs.next()) {
                    int metric = rs.getInt(1);
                    int[] metrics = metric == MetricType.INTERNAL_PVU.getId()
                            ? new int[] {MetricType.PVU_FULL_CAP.getId(), MetricType.PVU_SUB_CAP.getId()}
                            : metric == MetricType.INTERNAL_RVU_MAPC.getId()
                                    ? new int[] {MetricType.RVU_FULL_CAP.getId(), MetricType.RVU_SUB_CAP.getId()}
                                    : new int[] {metric};
                    for (int m : metrics) {
                        products.computeIfAbsent(m, k -> new HashMap<Long, Set<Long>>())
                                .computeIfAbsent(rs.getLong(2), b -> new HashSet<Long>()).add(rs.getLong(3));
                    }
                    allProducts.add(rs.getLong(3));
                }
            }
            // the bundles are read from the group's aggregated output, which a group may not have
            if (ILMTCoreSettings.getInstance().isAggregationOutputTableCreatedForComputerGroup(group)) {
                try (ResultSet rs = s.executeQuery("select type, product_id, id from ibm.bundles where id > 0")) {
                    while (rs.next()) {
                        bundleTypes.add(rs.getShort(1));
                        bundleProducts.add(rs.getLong(2));
                        // the bundle's own product counts its FlexPoints
                        products.computeIfAbsent((int) MetricType.FLEXPOINT.getId(), m -> new HashMap<Long, Set<Long>>())
                                .computeIfAbsent(rs.getLong(3), b -> new HashSet<Long>()).add(rs.getLong(2));
                    }
                }
            }
        }
        allProducts.addAll(bundleProducts);
        ILMTCoreAuditSnapshot snapshot = new ILMTCoreAuditSnapshot(group, start, end, Locale.US, "UTF-8", windows,
                TimeZone.getTimeZone("UTC"), System.currentTimeMillis(), products, bundleTypes, bundleProducts,
                allProducts);
        snapshot.generate();
        for (File file : snapshot.getCsvFiles()) {
            System.out.println(file + " " + java.util.HexFormat.of().formatHex(snapshot.getAllFilesChecksums().get(file.getName())));
        }
        System.out.println("Aggregated up to: " + snapshot.getAggregationStatus() + ", PVU table: "
                + snapshot.getPvuTableVersion());
    }

    private static String sha1(byte[] bytes) throws java.security.NoSuchAlgorithmException {
        return java.util.HexFormat.of().formatHex(java.security.MessageDigest.getInstance("SHA-1").digest(bytes));
    }

    private static void setupMigrators() throws IBMSlmException, IOException {
        String schema = System.getProperty("ilmt.schema");
        if (schema == null) {
            try {
                schema = Paths.get(ILMTHost.class.getResource("/ilmt-schema").toURI()).toString();
            } catch (java.net.URISyntaxException e) {
                throw new IOException(e);
            }
        }
        ILMTCore.setupMigrators(schema);
    }

    /** Runs statements separated by semicolons; lines starting with -- are comments. */
    private void runScript(String script) throws SQLException {
        StringBuilder text = new StringBuilder();
        for (String line : script.split("\n")) {
            if (!line.trim().startsWith("--")) {
                text.append(line).append('\n');
            }
        }
        try (Connection c = dataSource.getConnection(); Statement s = c.createStatement()) {
            for (String sql : text.toString().split(";")) {
                if (!sql.trim().isEmpty()) {
                    s.execute(sql.trim());
                }
            }
            c.commit();
        }
    }
}
