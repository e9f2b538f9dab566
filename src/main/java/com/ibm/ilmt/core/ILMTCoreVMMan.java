/*
 * Coordinates the import of VM manager scan files. It groups the scan files in a folder by manager
 * ID, hands file contents to a scan handler, runs merge actions, records the last imported scan
 * for each computer, and reports counts. The counts are static counters held by MergeDataTask,
 * MergeVmManagerDataAction and the three merge strategies. initializeVMManImport zeroes them, and
 * printStatistics, finalizeVMManImport and runstats read them later. finalizeVMManImport and
 * runstats only do their post-processing and database work while the processed-file counter is
 * above zero. Each database method opens its own transaction, and a TransactionException there is
 * rolled back, logged and rethrown as IBMSlmException with code CODDB2005E.
 */
package com.ibm.ilmt.core;

import com.ibm.ilmt.common.dao.util.DatabaseTransaction;
import com.ibm.ilmt.common.dao.util.ITransactionManager;
import com.ibm.ilmt.common.dao.util.TransactionManagerFactory;
import com.ibm.ilmt.common.util.constants.ILMTCoreImportFileNames;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.exceptions.TransactionException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.bl.system.LastImportedScanBO;
import com.ibm.ilmt.core.dao.common.ScanningComputer;
import com.ibm.ilmt.core.etl.core.actions.hwscan.ReaggregateLateHardwareDataUtils;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.CompressedScanFileUtils;
import com.ibm.ilmt.core.etl.core.actions.vmman.MergeVmManagerDataAction;
import com.ibm.ilmt.core.etl.core.actions.vmman.PostProcessVMManagerImportAction;
import com.ibm.ilmt.core.etl.core.actions.vmman.VmManagersScanFileHandler;
import com.ibm.ilmt.core.etl.core.actions.vmman.algorithm.MergeClusterStrategy;
import com.ibm.ilmt.core.etl.core.actions.vmman.algorithm.MergeGuestStrategy;
import com.ibm.ilmt.core.etl.core.actions.vmman.algorithm.MergeHostStrategy;
import com.ibm.ilmt.core.etl.core.actions.vmman.merger.MergeDataTask;
import com.ibm.ilmt.core.etl.core.actions.vmman.utils.VirtualUUIDsCache;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ILMTCoreVMMan {

    public static final String CLASSNAME = ILMTCoreVMMan.class.getName();

    /**
     * Prepares the late-hardware reaggregation utilities and the virtual UUID cache, then zeroes
     * every counter. Without the reset, counts from an earlier import would carry into
     * printStatistics and isAnyNewFileProcessed.
     */
    public static void initializeVMManImport() throws IBMSlmException {
        ReaggregateLateHardwareDataUtils.prepare();
        VirtualUUIDsCache.initCache();
        initializeStatistics();
    }

    /**
     * Builds one info log line from the static counters. The processed guests figure is the sum of
     * three counters: for example 5 changed, 2 without hierarchy changes and 1 unchanged logs 8
     * (includes 2 ... and 1 ...). optionalInfo is appended straight after that parenthesis with no
     * separator, so any spacing or punctuation must come from the caller. The hint about unique
     * UUIDs is added on a new line only when the duplicated guests count is above zero.
     */
    public static void printStatistics(String optionalInfo) throws IBMSlmException {
        LT.info(CLASSNAME,
                "printStatistics",
                "STATISTICS: " + MergeDataTask.getNumberOfProcessedFiles() + " files from "
                        + MergeVmManagerDataAction.getNumberOfProcessedVMManagers() + " VM Managers were processed. "
                        + "Processed clusters: " + MergeClusterStrategy.getNumberOfProcessedClusters()
                        + ", skipped clusters: " + MergeClusterStrategy.getNumberOfSkippedClusters() + ", "
                        + "processed hosts: " + MergeHostStrategy.getNumberOfProcessedHosts() + ", "
                        + "skipped hosts: " + MergeHostStrategy.getNumberOfSkippedHosts() + ", "
                        + "processed guests: " + (MergeGuestStrategy.getNumberOfProcessedGuests()
                                + MergeGuestStrategy.getNumberOfProcessedGuestsWithoutVMHierarchyChanges()
                                + MergeGuestStrategy.getNumberOfProcessedGuestsWithoutAnyChanges())
                        + " (includes " + MergeGuestStrategy.getNumberOfProcessedGuestsWithoutVMHierarchyChanges()
                        + " guests without VM hierarchy changes and "
                        + MergeGuestStrategy.getNumberOfProcessedGuestsWithoutAnyChanges() + " without any changes)"
                        + optionalInfo + ", skipped guests: " + MergeGuestStrategy.getNumberOfSkippedGuests()
                        + ", duplicated guests: " + MergeGuestStrategy.getNumberOfDuplicatedGuests()
                        + ((MergeGuestStrategy.getNumberOfDuplicatedGuests() > 0)
                                ? (System.getProperty("line.separator")
                                        + "Please correct the configuration of the guests, making sure that each guest has a unique UUID.")
                                : ""));
    }

    /**
     * Releases the UUID cache and the strategies' synchronized collections on every call. Moving
     * back the reaggregation dates and the post-process merge action run only if at least one file
     * was counted since the last initializeStatistics.
     */
    public static void finalizeVMManImport() throws IBMSlmException {
        VirtualUUIDsCache.cleanupCache();
        MergeGuestStrategy.cleanSynchronizedCollections();
        MergeHostStrategy.cleanSynchronizedCollections();
        MergeClusterStrategy.cleanSynchronizedCollections();
        if (isAnyNewFileProcessed()) {
            // move back reaggregation dates
            ReaggregateLateHardwareDataUtils.moveBackTheFirstToAggregateDates();
            // execute post process merging action
            PostProcessVMManagerImportAction action = new PostProcessVMManagerImportAction();
            action.execute();
        }
    }

    /**
     * Does nothing unless a file was processed. Otherwise it calls DBUtility.runRunstatsOnTable on
     * ten fixed adm tables through one connection. It commits once after all ten calls, and end()
     * in the finally block closes the transaction on both paths.
     */
    public static void runstats() throws IBMSlmException {
        if (isAnyNewFileProcessed()) {
            ITransactionManager tx_mgr = TransactionManagerFactory.getTransactionManager();
            try {
                tx_mgr.begin();
                // The transaction is cast to DatabaseTransaction so its JDBC connection can be
                // passed to each runstats call below.
                DatabaseTransaction tr = (DatabaseTransaction) tx_mgr.getTransaction();
                Connection con = tr.getConnection();
                DBUtility.runRunstatsOnTable(con, "adm.computer_hw");
                DBUtility.runRunstatsOnTable(con, "adm.server_coretype_rel_current");
                DBUtility.runRunstatsOnTable(con, "adm.measure");
                DBUtility.runRunstatsOnTable(con, "adm.agt_vm_rel");
                DBUtility.runRunstatsOnTable(con, "adm.node");
                DBUtility.runRunstatsOnTable(con, "adm.vm");
                DBUtility.runRunstatsOnTable(con, "adm.virtual_vm_uuid");
                DBUtility.runRunstatsOnTable(con, "adm.cluster");
                DBUtility.runRunstatsOnTable(con, "adm.node_clust_rel");
                DBUtility.runRunstatsOnTable(con, "adm.virt_node_processor_description");
                tx_mgr.commit();
            } catch (TransactionException e) {
                tx_mgr.rollback();
                LT.error("runstats", e);
                throw new IBMSlmException("CODDB2005E");
            } finally {
                tx_mgr.end();
            }
        }
    }

    /**
     * Sets to zero each counter that printStatistics reports, plus the processed VM manager and
     * file counters. Because isAnyNewFileProcessed reads the file counter, it returns false after
     * this call until a merge task counts a file.
     */
    public static void initializeStatistics() throws IBMSlmException {
        MergeVmManagerDataAction.setNumberOfProcessedVMManagers(0L);
        MergeDataTask.setNumberOfProcessedFiles(0L);
        MergeClusterStrategy.setNumberOfProcessedClusters(0L);
        MergeClusterStrategy.setNumberOfSkippedClusters(0L);
        MergeHostStrategy.setNumberOfProcessedHosts(0L);
        MergeHostStrategy.setNumberOfSkippedHosts(0L);
        MergeGuestStrategy.setNumberOfProcessedGuests(0L);
        MergeGuestStrategy.setNumberOfProcessedGuestsWithoutVMHierarchyChanges(0L);
        MergeGuestStrategy.setNumberOfProcessedGuestsWithoutAnyChanges(0L);
        MergeGuestStrategy.setNumberOfSkippedGuests(0L);
        MergeGuestStrategy.setNumberOfDuplicatedGuests(0L);
    }

    /**
     * Reads only MergeDataTask's file counter, so merges that processed no file leave this false.
     */
    public static boolean isAnyNewFileProcessed() throws IBMSlmException {
        return MergeDataTask.getNumberOfProcessedFiles() > 0;
    }

    /*
     * Searching for VMMan IDs and timestamps within the given folder, where the
     * VMMan scan files are to be put. [vmman id] as a
     * key and array of sorted timestamps as a value [tst1,tst2,...]
     */
    public static Map<Long, List<Long>> getVmMangerIdsAndTimestamps(String path) throws IBMSlmException {
        // The returned map is keyed by VM manager ID, with one list of timestamps for each ID. A
        // folder with no matching files yields an empty map.
        Map<Long, List<Long>> vmMandIdsAndTimestamps = new HashMap<Long, List<Long>>();
        File scanDir = new File(path);

        for (String fileName : scanDir.list()) {
            // Only names like vmman_scan_42_1234567890.xml are used: group 1 is any run of digits
            // read as the manager ID, and group 2 is exactly ten digits read as the timestamp.
            // Other files in the folder are skipped. An ID with more digits than a long holds
            // makes Long.parseLong throw NumberFormatException.
            String VM_MAN_ID_AND_TIMESTAMP_PATTERN = "^vmman_scan_([0-9]+)_([0-9]{10}).xml$";

            Pattern pattern = Pattern.compile(VM_MAN_ID_AND_TIMESTAMP_PATTERN);

            Matcher matcher = pattern.matcher(fileName);
            Long vmManId = null;
            Long timestamp = null;
            // This pattern always has two groups, so whether a name is used depends only on
            // find().
            if (matcher.find() && matcher.groupCount() == 2) {
                vmManId = Long.parseLong(matcher.group(1));
                timestamp = Long.parseLong(matcher.group(2));

                // The first match for an ID creates its list, and later matches append to it. A
                // timestamp that appears twice for the same ID is kept twice.
                if (!vmMandIdsAndTimestamps.containsKey(vmManId)) {
                    // first timestamp for this vm man ID
                    List<Long> timestamps = new ArrayList<Long>();
                    timestamps.add(timestamp);
                    vmMandIdsAndTimestamps.put(vmManId, timestamps);
                } else {
                    vmMandIdsAndTimestamps.get(vmManId).add(timestamp);
                }

                // After every matching file, each list in the map is sorted again in ascending
                // order, so the result does not depend on the order in which scanDir.list returns
                // names. For example, files for ID 7 with timestamps 300, 100 and 200 end as [100,
                // 200, 300].
                for (Map.Entry<Long, List<Long>> entry : vmMandIdsAndTimestamps.entrySet()) {
                    List<Long> timestamps = entry.getValue();
                    Collections.sort(timestamps, new Comparator<Long>() {
                        @Override
                        public int compare(final Long o1, final Long o2) {
                            // The comparator never returns 0; equal timestamps are ranked as
                            // greater and end up next to each other.
                            if (o1 < o2) {
                                return -1;
                            } else {
                                return 1;
                            }
                        }
                    });
                }
            }
        }
        return vmMandIdsAndTimestamps;
    }

    public static void handleVMManagerFile(byte[] fileContent, String fileExt) throws IBMSlmException {
        // A new handler is created for every file, so nothing from one file is held here for the
        // next.
        VmManagersScanFileHandler scanHandler = new VmManagersScanFileHandler();
        scanHandler.handle(fileContent, fileExt);
    }

    /**
     * Inserts or updates the last-imported-scan row for agentId. The scan type is derived from
     * idAndFilename by CompressedScanFileUtils. The lookup and the write happen inside one
     * transaction.
     */
    public static void updateLastImportedScans(String idAndFilename, long agentId, String sha1)
            throws IBMSlmException {

        ITransactionManager tx_mgr = TransactionManagerFactory.getTransactionManager();
        try {
            tx_mgr.begin();

            final String lastImportString = CompressedScanFileUtils.getVMManScanNameWithOrderNumber(idAndFilename);
            LastImportedScanBO lisBO = LastImportedScanBO.findByComputerAndScanType(agentId, lastImportString);

            // No row yet for this computer and scan type, so a new one is inserted with all three
            // values. An existing row only has its SHA-1 replaced.
            if (lisBO == null) {
                lisBO = new LastImportedScanBO();
                lisBO.setComputerId(agentId);
                lisBO.setScanType(lastImportString);
                lisBO.setSha1(sha1);

                lisBO.insert();
            } else {
                lisBO.setSha1(sha1);
                lisBO.update();
            }

            tx_mgr.commit();
        } catch (TransactionException e) {
            tx_mgr.rollback();
            LT.error("updateLastImportedScans", e);
            throw new IBMSlmException("CODDB2005E");
        } finally {
            tx_mgr.end();
        }
    }

    /**
     * Rescans the scan folder on every call, so the action sees the files present at that moment.
     * The entry key is passed as the computer ID and the value as the remote computer ID. Unlike
     * the ScanningComputer overload, this one never calls setDisconnected.
     */
    public static void mergeVMManagerData(Map.Entry<Long, Long> entry) throws IBMSlmException {
        Map<Long, List<Long>> vmMandIdsAndTimestamps =
                getVmMangerIdsAndTimestamps(ILMTCoreImportFileNames.VM_MANAGERS_SCAN_FILES_PATH);

        MergeVmManagerDataAction action = new MergeVmManagerDataAction();
        action.setComputerID(entry.getKey());
        action.setRemoteComputerID(entry.getValue());
        action.setManagersMap(vmMandIdsAndTimestamps);
        action.execute();
    }

    /**
     * Same merge as the Map.Entry overload, but it takes the internal ID, the remote ID and the
     * disconnected flag from the ScanningComputer.
     */
    public static void mergeVMManagerData(ScanningComputer scanningComputer) throws IBMSlmException {
        Map<Long, List<Long>> vmMandIdsAndTimestamps =
                getVmMangerIdsAndTimestamps(ILMTCoreImportFileNames.VM_MANAGERS_SCAN_FILES_PATH);

        MergeVmManagerDataAction action = new MergeVmManagerDataAction();
        action.setComputerID(scanningComputer.getInternalId());
        action.setRemoteComputerID(scanningComputer.getRemoteId());
        action.setDisconnected(scanningComputer.isDisconnected());
        action.setManagersMap(vmMandIdsAndTimestamps);
        action.execute();
    }
}
