/*
 * Merges data from VM managers into the database as one import step. Before calling execute,
 * computerID, remoteComputerID and managersMap must be set. execute runs preprocess to find or
 * create the tool record. It then submits one MergeDataTask per managersMap key to a scheduler and
 * polls until every task has run at least once. It throws if any task did not complete
 * successfully; otherwise it runs the postprocessing step. The static cache exists only during
 * execute, while the static counter accumulates across runs.
 */
package com.ibm.ilmt.core.etl.core.actions.vmman;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.dao.util.DatabaseTransaction;
import com.ibm.ilmt.common.dao.util.ITransactionManager;
import com.ibm.ilmt.common.dao.util.TransactionManagerFactory;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.dao.vmman.VMManagerToolDAO;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.CapacityScanCache;
import com.ibm.ilmt.core.etl.core.actions.vmman.algorithm.MergeClusterStrategy;
import com.ibm.ilmt.core.etl.core.actions.vmman.algorithm.MergeGuestStrategy;
import com.ibm.ilmt.core.etl.core.actions.vmman.algorithm.MergeHostStrategy;
import com.ibm.ilmt.core.etl.core.actions.vmman.merger.MergeDataTask;
import com.ibm.ilmt.core.etl.core.actions.vmman.merger.PostprocessMergeStep;
import com.ibm.ilmt.core.etl.core.actions.vmman.utils.MergeUtilsInterface;
import com.ibm.ilmt.core.etl.core.actions.vmman.utils.MergerUtils;
import com.ibm.ilmt.core.scheduler.SchedulerService;
import com.ibm.ilmt.core.scheduler.impl.SchedulerServiceImpl;
import com.ibm.ilmt.core.scheduler.parallel.ParallelUtils;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * Import part for Virtual Manager import - data merging part
 */
public class MergeVmManagerDataAction {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	/**
	 * Keys are manager IDs; each key and its value list go together into one MergeDataTask.
	 */
	protected Map<Long, List<Long>> managersMap;

	private Long computerID;

	private Long remoteComputerID;

	/**
	 * Passed unchanged to every task; stays false unless the setter is called.
	 */
	private boolean disconnected = false;
	
	/**
	 * Filled by preprocess; its oid and central flag are handed to each task, so tasks can only be
	 * built after preprocess succeeds.
	 */
	protected VMManagerToolDAO.VMManagerToolVO vmManagerTool;
	
	/**
	 * Created anew at the start of each execute and set to null in its finally block, so it holds
	 * a value only while a run is in progress.
	 */
	public static CapacityScanCache cache;
	
	/**
	 * Static, so it totals managers over all instances and runs until reset through the setter.
	 */
	protected static long numberOfProcessedVMManagers = 0;

	public MergeVmManagerDataAction() {
		super();
	}
	
	public void setManagersMap(Map<Long, List<Long>> managersMap) {
		this.managersMap = managersMap;
	}
	
	public void setComputerID(Long computerID) {
		this.computerID = computerID;
	}

	public void setRemoteComputerID(Long remoteComputerID) {
		this.remoteComputerID = remoteComputerID;
	}

	public void setDisconnected(boolean disconnected) {
		this.disconnected = disconnected;
	}

	public void execute() throws IBMSlmException {
		
		LT.entry(MergeVmManagerDataAction.class.getSimpleName(), "execute()");
		
		try {
					
			cache = new CapacityScanCache();

			// Reset before the run so the flag reflects only managers created during this run.
			VmManagerJavaRubySynchronizator.setNewCentralVMManagersCreated(false);
			
			preprocess();
					
			// create the tasks to merge VM manager data in background
			SchedulerService sc = new SchedulerServiceImpl(ParallelUtils.getNumberOrMergerThreads(32), "ImportMergeTask");
			
			sc.onlyRunOnceActions(true);
			
			MergeUtilsInterface utils = new MergerUtils();
			
			for (Long managerId : managersMap.keySet()) {

				sc.submitTask(new MergeDataTask(managerId, managersMap.get(managerId), vmManagerTool.getOid(), utils, vmManagerTool.isCentral(), computerID, disconnected));
			}		
			
			int i =0;
			// Each pass sleeps two seconds; an interrupt is only logged and the loop keeps
			// waiting.
			while( !sc.allTasksRunAtLeastOnce() )  {
				
				i++;
				
				try {
					Thread.sleep( 2000 );
					
					// With i counting two-second sleeps, i % 30 == 0 logs statistics about once a
					// minute (30 × 2 s = 60 s).
					if (LT.isPerformanceLogsEnabled() && (i % 30) == 0) {
						
						LT.performanceInfo(MergeVmManagerDataAction.class.getSimpleName(), "execute", "Middle execution STATS: "  
								+ MergeDataTask.getNumberOfProcessedFiles() + " were processed. "
								+ "Processed clusters: " + MergeClusterStrategy.getNumberOfProcessedClusters() + ", skipped clusters: " + MergeClusterStrategy.getNumberOfSkippedClusters() + ", "
								+ "processed hosts: " + MergeHostStrategy.getNumberOfProcessedHosts() + ", skipped hosts: " + MergeHostStrategy.getNumberOfSkippedHosts() + ", "
								+ "processed guests: " + (MergeGuestStrategy.getNumberOfProcessedGuests() + MergeGuestStrategy.getNumberOfProcessedGuestsWithoutVMHierarchyChanges() + MergeGuestStrategy.getNumberOfProcessedGuestsWithoutAnyChanges()) 
								+ " (includes " + MergeGuestStrategy.getNumberOfProcessedGuestsWithoutVMHierarchyChanges() + " guests without VM hierarchy changes and " + MergeGuestStrategy.getNumberOfProcessedGuestsWithoutAnyChanges() + " without any changes)" 
								+ ", skipped guests: " 		+ MergeGuestStrategy.getNumberOfSkippedGuests() + ", " 
								+ "duplicated guests: " + MergeGuestStrategy.getNumberOfDuplicatedGuests());
					}
				} catch (InterruptedException e) {
		
					LT.error("execute", e);
				}  
			}
			
			if( !sc.allTasksCompletedSucessfully() ){

				LT.error("VM Manager Import step failed due to unexpected internal error.");
				throw new IBMSlmException("CODDB3013E");
			}			
				
			sc.shutdown();

			PostprocessMergeStep postprocessingFacade = new PostprocessMergeStep();
			
			postprocessingFacade.process();

			// Reached only after all tasks and postprocessing succeed; for example, a map with 3
			// managers adds 3.
			numberOfProcessedVMManagers += managersMap.size();
		
		} catch (Exception e) {
			
			LT.error("Unexpected exeption occured during merging data from vm managers from computer " + computerID, e);
			
			// Rethrown after logging; the finally block still clears the cache on this path.
			throw e;
		} finally {

			cache = null;
			
		}
		
		LT.exit(MergeVmManagerDataAction.class.getSimpleName(), "execute()");
	}
	
	/**
	 * Finds or creates the VM manager tool record for the computer and
	 * disables lock escalation on the VM relation table
	 */
	private void preprocess() throws IBMSlmException {
		
		// Both IDs are required; if either is missing, nothing is read or written and CODDB2001E
		// is thrown.
		if (computerID != null && remoteComputerID != null) {
			
			ITransactionManager tx_mgr = TransactionManagerFactory.getTransactionManager();
			
			try {
			
				tx_mgr.begin();
				
				VMManagerToolDAO controlHandlerDAO = DAOFactory.getOrCreate(VMManagerToolDAO.class);
				
				vmManagerTool = controlHandlerDAO.findByComputerId(computerID);
				
				//if hub table has no record for this computerId, then insert it 
				if (vmManagerTool == null) {
					vmManagerTool = new VMManagerToolDAO.VMManagerToolVO();
					vmManagerTool.setComputerId(computerID);
					vmManagerTool.setRemoteComputerId(remoteComputerID);
					vmManagerTool.setInstallDate(new Timestamp(System.currentTimeMillis()));
					controlHandlerDAO.insert(vmManagerTool);
				} 
							
				// Committing here keeps the new tool record even if the lock escalation change
				// below fails and is rolled back.
				tx_mgr.commit();
				
				//switch off lock escalation on the VM relation table
				DatabaseTransaction tr = (DatabaseTransaction)tx_mgr.getTransaction();
				Connection con = tr.getConnection();
				// Uses the connection of the same managed transaction, so the second commit
				// applies this table setting.
				DBUtility.disableLockEscalationOnTable(con, "adm.agt_vm_rel");
				tx_mgr.commit();
					
			} catch (Exception e) {
				
				// Any failure in either phase is rolled back and replaced by CODDB2005E; the
				// original cause survives only in the log.
				tx_mgr.rollback();
				
				LT.error( "cleanAll", e );
				
				throw new IBMSlmException("CODDB2005E");
			} finally {
				// Runs on success and failure alike, so the transaction is always ended.
				tx_mgr.end();
			}
		
		} else {
			
			LT.error("Computer ID and Remote Computer ID cannot be NULL for MergeVmManagerDataAction Action!");
			throw new IBMSlmException("CODDB2001E");
		}
	}

	public static long getNumberOfProcessedVMManagers() {
		return numberOfProcessedVMManagers;
	}

	public static void setNumberOfProcessedVMManagers(long numberOfProcessedVMManagers) {
		MergeVmManagerDataAction.numberOfProcessedVMManagers = numberOfProcessedVMManagers;
	}
}
