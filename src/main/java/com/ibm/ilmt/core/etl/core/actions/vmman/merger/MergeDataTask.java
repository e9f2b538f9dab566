/*
 * Processes the pending scan files of one VM manager in list order and merges each capacity report
 * into the stored inventory. For every scan it loads the report, then refreshes and commits the
 * manager record and status. It cuts the report time down to the minute, then drops or shifts
 * scans that come from the future, are older than the last allowed date, or are not newer than the
 * last merge time. Accepted scans go through a MergeRootStrategy, after which the manager's last
 * merge time is saved and committed. After every attempt, whether it succeeded or failed, the
 * per-manager caches of the layer strategies are cleared and the scan file can be deleted.
 */
package com.ibm.ilmt.core.etl.core.actions.vmman.merger;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.StringUtil;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.exceptions.TransactionException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.ILMTCoreSettings;
import com.ibm.ilmt.core.dao.vmman.ManagedVMsDAO;
import com.ibm.ilmt.core.dao.vmman.VMManagerDAO;
import com.ibm.ilmt.core.datacollector.dto.model.CapacityReport;
import com.ibm.ilmt.core.datacollector.dto.model.ClusterLayer;
import com.ibm.ilmt.core.datacollector.dto.model.GuestLayer;
import com.ibm.ilmt.core.datacollector.dto.model.HostLayer;
import com.ibm.ilmt.core.datacollector.dto.model.Status;
import com.ibm.ilmt.core.etl.core.actions.hwscan.ReaggregateLateHardwareDataUtils;
import com.ibm.ilmt.core.etl.core.actions.vmman.VmManagerJavaRubySynchronizator;
import com.ibm.ilmt.core.etl.core.actions.vmman.algorithm.MergeClusterStrategy;
import com.ibm.ilmt.core.etl.core.actions.vmman.algorithm.MergeGuestStrategy;
import com.ibm.ilmt.core.etl.core.actions.vmman.algorithm.MergeHostStrategy;
import com.ibm.ilmt.core.etl.core.actions.vmman.algorithm.MergeRootStrategy;
import com.ibm.ilmt.core.etl.core.actions.vmman.utils.MergeUtilsInterface;
import com.ibm.ilmt.core.scheduler.parallel.tasks.AbstractTransactionTask;
import com.ibm.ilmt.core.util.vmmanager.model.VirtualizationType;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 
 * MergeDataTask merge all data from the VM managers
 * 
 */
public class MergeDataTask extends AbstractTransactionTask {

    private static final String CLASSNAME = MergeDataTask.class.getSimpleName();

    /**
     * Passed to the host strategy and quoted in the warning about scans without VMs.
     */
    private Long computerId;

    /**
     * Chooses the disconnected variant of the last allowed date when no override is set.
     */
    private boolean disconnected;

    private Long vmManagerId;

    /**
     * Loaded lazily by updateLastConnectionForVMManager on the first scan and then reused. It
     * stays null while the stored record is deleted, so each such scan is skipped.
     */
    private VMManagerDAO.VMManagerVO manager;

    /**
     * Scan keys handed to utils to read and delete files; the last entry gets special handling for
     * old dates and managed-VM storage.
     */
    private List<Long> scanTimestamps;

    private Long toolId;

    private VMManagerDAO dao;

    private MergeUtilsInterface utils;

    /**
     * When true, stored credentials are overwritten only for new managers, and empty user names or
     * passwords are kept instead of becoming "N/A".
     */
    private boolean isCentralTool;
    
    /**
     * Static, so the count accumulates across all tasks until reset through
     * setNumberOfProcessedFiles.
     */
    private static long numberOfProcessedFiles = 0L;

    /**
     * Provide text description of the action
     */
    @Override
    public String getName() {
        return new StringBuilder("Merger for the vmmanagerid: ").append(vmManagerId).toString();
    }

    /**
     * When set, this single strategy instance is reused for every scan; when null, mergeData
     * builds a fresh one per scan.
     */
    MergeRootStrategy requestedStrategy = null;
    Date             requestedLastAllowedDate = null;
    /**
     * When true, the scan key, read as seconds, gives the report time instead of the timestamp
     * inside the report.
     */
    boolean useDateFromFileName = false;

    /**
     * When false, scan files are left in place after processing.
     */
    boolean removeProcessedFiles = true;
    
    static final long ONE_MINUTE_IN_MILLIS = 60000;
    
    /**
     * MergeDataTask
     * 
     * @param vMManagerId
     * @param scanTimestamps
     * @param toolId
     * @param utils
     * @param isCentralTool
     * @param computerId
     * @param disconnected
     */

    public MergeDataTask(Long vMManagerId, List<Long> scanTimestamps, Long toolId, MergeUtilsInterface utils, boolean isCentralTool, Long computerId,
            boolean disconnected) {
        super(1);
        this.vmManagerId = vMManagerId;
        this.scanTimestamps = scanTimestamps;
        this.toolId = toolId;
        this.utils = utils;
        this.isCentralTool  = isCentralTool;
        this.computerId = computerId;
        this.disconnected = disconnected;
    }

    /**
     * Clear used resources
     */
    @Override
    protected void freeMemory() {
        this.manager = null;
        this.scanTimestamps = null;
        this.toolId = null;
        this.dao = null;
    }

    @Override
    public void processTask() throws Exception {
        LT.trace(CLASSNAME, "doAction", "VM Manager " + this.vmManagerId + " is to be processed...");
        Date lastAllowedDate;
        if (requestedLastAllowedDate != null ) {
            lastAllowedDate = requestedLastAllowedDate;
        } else {
            // Without an override, the disconnected flag picks which reaggregation cutoff applies.
            lastAllowedDate  = (this.disconnected ? ReaggregateLateHardwareDataUtils.lastAllowedDateForDisconnected() : ReaggregateLateHardwareDataUtils.getLastAllowedDate());
        }
        dao = DAOFactory.getOrCreate(VMManagerDAO.class);
        
        // Defaults to false, so managed VMs are only stored when the setting is enabled.
        boolean storeDataAboutAllManagedVMs = ILMTCoreSettings.getInstance().getProperty("storeDataAboutAllManagedVMs", false);
        
        if (scanTimestamps != null) {
            Iterator<Long> iter = scanTimestamps.iterator();
            while (iter.hasNext()) {
                Long scanTimestamp = iter.next();
                try {                	
                	CapacityReport report = utils.getCapacityReport(scanTimestamp, vmManagerId);
                    
                	// Must run before the manager null check because it is what loads or creates
                	// the manager. It commits the status even for scans that are discarded below.
                	Date previousSuccessfullConnection = updateLastConnectionForVMManager(report);
                	
                    if (this.manager != null) {
                        /**
                         * Decrease time stamp of the scan to get just a minute level precision 
                         */
                    	if ( useDateFromFileName ) {
                    		// Seconds divided by 60, times 60000, gives whole minutes in millis;
                    		// 1,000,000,019 s becomes 16,666,666 min, which is 999,999,960,000 ms.
                    		report.setTimestamp(new Date(scanTimestamp.longValue() / 60 * ONE_MINUTE_IN_MILLIS));	
                    	} else {
                    		// Integer division drops seconds and millis; 12:34:56.789 becomes
                    		// 12:34:00.000.
                    		report.setTimestamp(new Date(report.getTimestampAsDate().getTime() / ONE_MINUTE_IN_MILLIS * ONE_MINUTE_IN_MILLIS));
                    	}
                    	

                    	// Captured after the minute truncation but before the cutoff clamp below,
                    	// so the comparison with the previous connection uses the scan's own time.
                    	Date originalScanTime = report.getTimestampAsDate();
                    	
                        if (report.getTimestampAsDate().getTime() > System.currentTimeMillis()) {
                            LT.warning(CLASSNAME, "isScanDateCorrect", "Detected scan from future (" + report.getTimestampAsDate()
                                    + ") from VM Manager with id: " + manager.getOid() + " - discard it and continue.");
                            continue;
                        }
                        
                        // Scans older than the cutoff are dropped unless they are the last in the
                        // list. The last one is clamped to the cutoff, so the newest data is still
                        // merged.
                        if (lastAllowedDate.getTime() > report.getTimestampAsDate().getTime()) {
                            if (iter.hasNext()) { // this why for the iterator is used
                                LT.trace(CLASSNAME, "doAction", String.format(
                                        "The scan from vm manager %s with id %d from date '%s' is too old and will be discarded.", manager.getHostName(),
                                        manager.getOid(), report.getTimestampAsDate()));
                                continue;
                            } else {
                                report.setTimestamp(lastAllowedDate);
                            }
                        }
                        
                        // previousSuccessfullConnection is non-null only for the scan that first
                        // loaded the manager. Only that scan can be moved past the last merge
                        // time. Example: last merge at 10:00, a scan at 09:30 after a previous
                        // connection at 09:15 becomes 10:01.
                        if ((manager.getLastMergeTime() != null) && (manager.getLastMergeTime().getTime() >= report.getTimestampAsDate().getTime())) {
                            if (previousSuccessfullConnection != null && originalScanTime.after(previousSuccessfullConnection)) {
                            	// scan newer than the previous connection: move it one minute after the last merge time
                            	report.setTimestamp(new Date(manager.getLastMergeTime().getTime() + ONE_MINUTE_IN_MILLIS));
                            } else {
	                            LT.trace(CLASSNAME, "doAction", String.format(
	                                    "The scan from vm manager %s with id %d from date '%s' is too old and will be discarded.", manager.getHostName(),
	                                    manager.getOid(), report.getTimestampAsDate()));
	                            continue;
                            }
                        }
                        LT.trace(CLASSNAME, "doAction", String.format("The scan from vm manager %s with id %d from date '%s' is to be processed...",
                                manager.getHostName(), manager.getOid(), report.getTimestampAsDate()));
                        mergeData(report, lastAllowedDate);
                        // The new merge time is committed together with the merged data, so later
                        // scans at or before it are filtered out by the check above.
                        manager.setLastMergeTime(report.getTimestampAsDate());
                        
                        this.dao.update(manager);
                        this.tm.commit();
                        ReaggregateLateHardwareDataUtils.updateFirstToRecalculateDateIfNeeded(report.getTimestampAsDate());
                        numberOfProcessedFiles++;

                        // Managed VMs are stored only from the final scan in the list, and only
                        // when the setting is on.
                        if(!iter.hasNext() && storeDataAboutAllManagedVMs) {
                        	mergeIntoManagedVMs(report);
                        }
                    }
                } catch (TransactionException  te){
                    LT.error("Merges data retrieved from VM manager with data obtained from agents - error", te);
                    LT.errorIntoApplicationLogs("An error occurred while processing data retrieved by VM Manager", te);
                    throw new IBMSlmException(te.getErrorCode(), te.getImplementation().getTextParameters());                
                } catch(IOException e){
                    LT.warning("MergeDataTask", "processTask", "The vm manager scan file is no present or it is corrupted, removing it and processing the next one" + e.getMessage());
                    LT.errorIntoApplicationLogs("An error occurred while processing data retrieved by VM Manager", e);
                }catch (Exception e) {
                    LT.warning("MergeDataTask", "processTask",
                            String.format(
                                    "An error occurred while processing data retrieved by VM Manager %s. The data coming from this VM manager will be discarded.",
                                    vmManagerId) + e.getMessage());
                    LT.errorIntoApplicationLogs("An error occurred while processing data retrieved by VM Manager", e);
                    try {
                        tm.rollback();
                    } catch (Exception e2) {
                        // do nothing 
                    }
                    // set the error status into vm manager database
                    try {                        
                        manager.setStatus(99);
                        dao.update(this.manager);
                        this.tm.commit();                       
                    } catch (Exception te) {                        
                        LT.error("Unexcepted error occured:",e);                        
                    }  
                } finally {
                    // Caches are keyed by VM manager id and only serve a single scan, so they are
                    // cleared after every attempt.
                    try {
                        // clear cached data which are needed only with reference to given vm manager scan
                        MergeGuestStrategy.removeProcessedGuestForVMManager(vmManagerId);
                        MergeHostStrategy.removeProcessedHostsForVMManager(vmManagerId);
                        MergeClusterStrategy.removeProcessedClustersForVMManager(vmManagerId);
                    }catch(Exception e2){
                        LT.error("Error occured during cache data cleaning",e2);
                    } finally {
                        if (removeProcessedFiles) {
                            try {
                                utils.deleteScanFile(scanTimestamp, vmManagerId);
                            } catch (Exception e2) {
                                LT.error(CLASSNAME, "Error occured during vm manager scan removal - ignore and process the next scan", e2);
                            }
                        }                                
                    }
                }
            }
        }
    }
    
    /**
     * Collects guests from both standalone hosts and hosts inside clusters into one flat list,
     * then hands it to ManagedVMsDAO keyed by this VM manager id.
     */
    private void mergeIntoManagedVMs(CapacityReport report) throws IBMSlmException {
    	List<HostLayer> hosts = new ArrayList<HostLayer>();
    	hosts.addAll(report.getHostLayer());
    	for(ClusterLayer cluster : report.getClusterLayer()) {
    		hosts.addAll(cluster.getHostLayer());
    	}
    	
    	List<GuestLayer> guests = new ArrayList<GuestLayer>();
    	for(HostLayer host : hosts) {
    		guests.addAll(host.getGuestLayer());
    	}
    	
    	ManagedVMsDAO vms = DAOFactory.getOrCreate(ManagedVMsDAO.class);
    	vms.mergeGuests(guests, vmManagerId);
    }
    
    /**
     * Returns true for any status other than OK or OK_DUPLICATED_UUIDS_DISCARDED, or as soon as
     * any host, clustered or standalone, has a guest. It logs a warning only on the false path.
     */
    private boolean anyVMWasCollectedByVMManagerScan(CapacityReport report) {
        
        if (!(report.getStatus().equals(Status.OK) || report.getStatus().equals(Status.OK_DUPLICATED_UUIDS_DISCARDED))) {
            return true;
        }
        
        for (ClusterLayer cluster : report.getClusterLayer()) {
            for (HostLayer host : cluster.getHostLayer()) {
                if (host.getGuestLayer().size() > 0) {
                    return true;
                }
            }
        }
        
        for (HostLayer host : report.getHostLayer()) {
            if (host.getGuestLayer().size() > 0) {
                return true;
            }
        }
        
        LT.warning("There is no virtual machines detected in the vm manager scan result. "
                + "Scan taken by vm manager tool on computer with id " + computerId + " to vm manager "
                + manager.getHostName() + " at " + report.getTimestampAsDate() + ". "
                + "Please verify whether defined user (" + manager.getUserName() + ") has read rights to all required objects.");
        
        return false;
    }

    public static long getNumberOfProcessedFiles() {
        return numberOfProcessedFiles;
    }

    public static void setNumberOfProcessedFiles(long numberOfProcessedFiles) {
        MergeDataTask.numberOfProcessedFiles = numberOfProcessedFiles;
    }
    
    /**
     * Finds or creates the manager record, copies the report's properties, status and time into
     * it, and commits. It returns the previous last successful operation only when the record was
     * loaded in this call, and null otherwise. For a deleted record it resets manager to null and
     * returns before writing anything.
     */
    private Date updateLastConnectionForVMManager(CapacityReport report) throws TransactionException, IBMSlmException {
        boolean isNew = false;
        Date previousSuccessfullConnection = null;
        if (manager == null) {
            manager = dao.findByIdRemoteId(vmManagerId);
            if (manager == null) {
                isNew = true;
                manager = new VMManagerDAO.VMManagerVO();
                manager.setVmManagerRemoteId(vmManagerId);
            }else{
                // it only makes sense to get old date from previous successful scan 
                previousSuccessfullConnection = manager.getLastSuccessfullOperation();
                if(manager.isDeleted()){
                    manager=null;
                    return null;
                }
            }
        }

        updateManagerProperties(report, isNew);

        // A scan with OK status but no guests anywhere is downgraded to OK_NO_DATA before the
        // status is stored below.
        if(report.getStatus().equals(Status.OK) && (!anyVMWasCollectedByVMManagerScan(report))) {
            report.setStatus(Status.OK_NO_DATA);             
        }
        
        manager.setToolId(toolId);
        // These fields are set from the report on every scan, so the record reflects the most
        // recent report read, even one that is later discarded.
        manager.setLastSuccessfullOperation(report.getTimestampAsDate());
        manager.setParams(report.getComment() == null ? null : new String[] { StringUtil.subsrt(report.getComment(), 1000) });
        manager.setStatus(Status.toInteger(report.getStatus()));
        // last connection time should be taken from scan, not current time
        manager.setLastModified(new Timestamp(report.getTimestampAsDate().getTime()));
        // New managers are inserted under the remote id taken from the task, while known ones are
        // updated in place.
        if (isNew) {
            if (isCentralTool)
                VmManagerJavaRubySynchronizator.setNewCentralVMManagersCreated(true);
            dao.insertWithKnownRemoteOID(manager);            
        } else {
            dao.update(manager);
        }
        this.tm.commit();
        
        return previousSuccessfullConnection;
    }

    private void updateManagerProperties(CapacityReport report, boolean isNew) {
        manager.setHostName(report.getUrl());
        updateManagerType(report.getVirtualTechnology());
        updateManagerUserName(report.getLogin());
        // Credentials and credential sharing are copied only when the manager is new or the data
        // does not come from the central tool.
        if (isNew || !isCentralTool) {
            updateManagerPassword(report.getPassword());
            manager.setShareCredentials(report.getSharedCredentials());
        }
        // When the mapped type code is 99, the raw technology text is also stored.
        if (manager.getType() == 99) {
            updateManagerTypeString(report.getVirtualTechnology());
        }
    }

    private void updateManagerPassword(String password) {
        // For a non-central tool, a null or empty password is stored as "N/A"; a central tool
        // stores the value unchanged, including null.
        if (!isCentralTool && (password == null || password.length() == 0)) {
            manager.setPassword("N/A");
        } else {
            manager.setPassword(password);
        }
    }

    private void updateManagerType(String virtTechnology) {
        // The technology text is mapped to a VirtualizationType, then to the integer code kept on
        // the manager.
        VirtualizationType virtType = VirtualizationType.getByText(virtTechnology);
        int virtTypeInt = VirtualizationType.toInteger(virtType);
        manager.setType(virtTypeInt);
    }

    private void updateManagerUserName(String userName) {
        if (!isCentralTool && (userName == null || userName.length() == 0)) {
            manager.setUserName("N/A");
        } else {
            manager.setUserName(userName);
        }
    }

    private void updateManagerTypeString(String virtTechnology) {
        // Texts longer than 100 characters are cut to their first 99; a 150-character text keeps
        // 99, and one of exactly 100 is kept whole.
        if (virtTechnology.length() > 100) {
            virtTechnology = virtTechnology.substring(0, 99);
        }

        manager.setTypeString(virtTechnology);
    }
    
    /**
     * Uses the injected strategy if present, otherwise builds the cluster, host and guest chain
     * with the guest layer bound to the cutoff date. The root, computer id and manager are set
     * before process runs.
     */
    private void mergeData(CapacityReport report, Date lastAllowedDate) throws IBMSlmException {
        MergeRootStrategy strategy;
        if ( requestedStrategy != null ) {
            strategy = requestedStrategy;
        } else {
            strategy = new MergeRootStrategy(new MergeClusterStrategy(),
                new MergeHostStrategy(),
                new MergeGuestStrategy(lastAllowedDate));        
        }
        strategy.setRoot(report);
        strategy.setComputerId(computerId);
        strategy.setVMManager(manager);
        strategy.process();
    }
}
