/*
 * Cleans up after a VM manager import. doAction runs five steps in a fixed order: mark inactive VM
 * managers, refresh cluster core counts, detach stale computers, remove bad host-guest relations,
 * and mark tools deleted. Each step commits before the next begins, so if a later step throws, the
 * earlier ones stay persisted. The inactivity window and the detachment period come from core
 * settings, with defaults of 7 and 30 days.
 */
package com.ibm.ilmt.core.etl.core.actions.vmman;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.TimeManager;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.ILMTCoreSettings;
import com.ibm.ilmt.core.bl.hwinventory.ComputerHwBO;
import com.ibm.ilmt.core.dao.hwinventory.AgentVmRelDAO;
import com.ibm.ilmt.core.dao.hwinventory.IBMComputerHwDAO;
import com.ibm.ilmt.core.dao.system.LastImportedScanDAO;
import com.ibm.ilmt.core.dao.vmman.ClusterDAO;
import com.ibm.ilmt.core.dao.vmman.VMManagerDAO;
import com.ibm.ilmt.core.dao.vmman.VMManagerToolDAO;
import com.ibm.ilmt.core.etl.core.actions.AbstractAction;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Virtual Manager import post process action
 */
public class PostProcessVMManagerImportAction extends AbstractAction {

	static final String COPYRIGHT = Copyright.COPYRIGHT;
	
	static final String CLASSNAME = PostProcessVMManagerImportAction.class.getName();

	@Override
	protected void doAction() throws IBMSlmException {
		
		LT.entry(CLASSNAME, "doAction");
		
		setInactiveVMManagers();
		
		refreshClustersCores();
		
		//detach computers whose last managed update is older than the boundary date
		detachComputers();
		
		fixIncorrectRelations();
		
		markDeletedTools();
		
		LT.exit(CLASSNAME, "doAction");
	}

	//Mark deleted all Tools from VM Managers which computer record has been marked deleted
	protected void markDeletedTools() throws IBMSlmException {
		
		VMManagerToolDAO toolDAO =  DAOFactory.getOrCreate(VMManagerToolDAO.class);
		toolDAO.markDeletedForDeletedComputers();
		
		this.commit();
	
	} //end of markDeletedTools method

	
	protected void fixIncorrectRelations() throws IBMSlmException {
		
		AgentVmRelDAO agentVmRelDAO =  DAOFactory.getOrCreate(AgentVmRelDAO.class);
		
		//Delete incorrect host-guest relations
		agentVmRelDAO.deleteIncorrectRecords();
		
		// Committing here keeps the removal of incorrect records even if removing duplicates then
		// fails.
		commit();
		
		//Delete duplicated host-guest relations
		agentVmRelDAO.deleteDuplicateRecords();
		
		commit();
	
	} //end of fixIncorrectRelations method
	
	protected void detachComputers() throws IBMSlmException {
		
		Timestamp boundaryDate = getDetachmentBoundaryDate();
		ComputerHwBO computerBo = new ComputerHwBO();
			
		// Truncates the current time to the whole minute, so 12:34:56.789 becomes 12:34:00.000.
		Timestamp currentDate = new Timestamp((System.currentTimeMillis() / 60000) * 60000);
		int updatedNo = computerBo.detachComputersWithManagedUpdateLowerThan(boundaryDate, currentDate);
		
		LT.trace("CheckAgentsToBeDetachedAction.doAction", 
				String.format("%d computers have been detached, boundary date %s", updatedNo, boundaryDate));
		
		commit();

		// Host detachment reuses the same boundary as the bulk detach, and runs only after that
		// detach is committed.
		handleHostDetachment(boundaryDate);
		commit();
	}

	protected void refreshClustersCores() throws IBMSlmException {

		ClusterDAO clusterDAO = DAOFactory.getOrCreate(ClusterDAO.class);
		
		clusterDAO.refreshCoresCounts();
			
		commit();
	}
	
	// current date minus the configured detachment period in days
	protected Timestamp getDetachmentBoundaryDate() {
		
		// A missing setting yields "30"; a value that is not a number makes parseInt throw, which
		// this method does not catch.
		Integer detachementPeriodInDays = Integer.parseInt(ILMTCoreSettings.getInstance().getProperty("vmManagerDetachmentPeriod", "30"));

		Calendar GMT_CAL= new GregorianCalendar(TimeZone.getTimeZone("UTC"));
							
		// The result is the TimeManager date minus the period, computed on a UTC calendar; with
		// 30, a date of March 31 gives March 1.
		Calendar boundaryCalendar = (Calendar)GMT_CAL.clone();
		boundaryCalendar.setTimeInMillis(TimeManager.getDate().getTime());

		//boundary date (to sub some days)
		boundaryCalendar.add(Calendar.DAY_OF_YEAR, -detachementPeriodInDays);

		return new Timestamp(boundaryCalendar.getTimeInMillis());
	}
	

	private void  handleHostDetachment(Timestamp boundaryDate) throws IBMSlmException {
		
		IBMComputerHwDAO computerHwDAO = DAOFactory.getOrCreate(IBMComputerHwDAO.class);
		List<IBMComputerHwDAO.ComputerHwVO> computersToBeDetached =  computerHwDAO.findAllWithManagedUpdateLowerThan(boundaryDate, true);
		LastImportedScanDAO lastDao = DAOFactory.getOrCreate(LastImportedScanDAO.class);
		// Each computer found clears its host flag and last managed update, is saved under its own
		// oid, and then loses its capacity record for that oid.
		for (IBMComputerHwDAO.ComputerHwVO vo : computersToBeDetached) {
			vo.setVTechHost(false);
			vo.setLastManagedUpdate(null);
			computerHwDAO.save(vo, vo.getOid());
			lastDao.deleteCapacityRecordForComputer(vo.getOid());
		}
	}

	protected void setInactiveVMManagers()  throws IBMSlmException {
		
		VMManagerDAO dao= DAOFactory.getOrCreate(VMManagerDAO.class);
		
		int maxInactivity = 7; //default value 
		
		try {		
			// A missing or non-numeric property throws here; the catch below swallows it, so the
			// default of 7 stays.
			int fromDB = Integer.parseInt(ILMTCoreSettings.getInstance().getProperty("maxVMManagerInactivity"));
			// Only values from 1 to 89 are accepted: 0 or 120 keep 7, while 14 replaces it.
			if (fromDB > 0 && fromDB < 90) {
				maxInactivity = fromDB;
			}		
		} catch (Exception e) {
			//do nothing in case when the property value is not a number or not found
		}
		
		Calendar cal = TimeManager.getGmtCalendar();
		// Cutoff is GMT now minus the window, e.g. 7 days back; the DAO receives it as a
		// Timestamp.
		cal.add(Calendar.DAY_OF_YEAR, -maxInactivity);
				
		dao.setInactiveVMManagers(new Timestamp(cal.getTimeInMillis()));

		commit();
	}

}
