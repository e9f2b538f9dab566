/*
 * Detaches nodes from their clusters once their last managed update is older than a configurable
 * number of days, passing the last merge time of each node's VM manager. It then runs a
 * duplicate-detachment pass and re-enables lock escalation on the agent-to-VM relation table. It
 * joins a caller's transaction when one is active; otherwise it begins, commits, rolls back and
 * ends its own.
 */
package com.ibm.ilmt.core.etl.core.actions.vmman.merger;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.dao.util.DatabaseTransaction;
import com.ibm.ilmt.common.dao.util.ITransaction;
import com.ibm.ilmt.common.dao.util.ITransactionManager;
import com.ibm.ilmt.common.dao.util.TransactionManagerFactory;
import com.ibm.ilmt.common.util.TimeManager;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.ILMTCoreSettings;
import com.ibm.ilmt.core.bl.hwinventory.NodeBO;
import com.ibm.ilmt.core.dao.vmman.VMManagerDAO;
import com.ibm.ilmt.core.dao.vmman.VMManagerDAO.VMManagerVO;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class PostprocessMergeStep {

static final String COPYRIGHT = Copyright.COPYRIGHT;

	public void process() throws IBMSlmException {
		ITransactionManager tx_mgr = TransactionManagerFactory.getTransactionManager();
		ITransaction tr = null;
		try {
			VMManagerDAO vm_man_dao = DAOFactory.getOrCreate(VMManagerDAO.class);
			// A null tr means this method owns the transaction, and every later tr == null check
			// relies on that.
			tr = tx_mgr.getTransaction();
			
			if (tr == null) {
				tx_mgr.begin();
			}
			// With the default of 30, nodes last updated more than 30 days before TimeManager's
			// current time, computed in UTC, count as removed.
			Integer detachementPeriodInDays = ILMTCoreSettings.getInstance().getProperty("vmManagerDetachmentPeriod", 30);
			Calendar GMT_CAL = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
			Calendar boundaryCalendar = (Calendar) GMT_CAL.clone();
			boundaryCalendar.setTimeInMillis(TimeManager.getDate().getTime());
			boundaryCalendar.add(Calendar.DAY_OF_YEAR, -detachementPeriodInDays);
			Timestamp boundaryDate = new Timestamp(boundaryCalendar.getTimeInMillis());
			List<NodeBO> removedNodes = NodeBO.findAllWithLastManagedUpdateLessThan(boundaryDate);
			Map<Long, VMManagerVO> vmManagerMap = new HashMap<Long, VMManagerVO>();
			
			for (NodeBO node : removedNodes) {
			    // Nodes without a VM manager, and managers with no last merge time, are skipped.
			    if(node.getVmManagerId() == null) {
			        continue;
			    }
			    VMManagerVO manager;
			    if(vmManagerMap.get(node.getVmManagerId()) != null) {
			        manager = vmManagerMap.get(node.getVmManagerId());
			    } else {
			        manager = vm_man_dao.findById(node.getVmManagerId());
			    }
			    if(manager.getLastMergeTime() == null) {
			        continue;
			    }
				node.detachFromCluster(manager.getLastMergeTime());
				
				LT.debug("detachAllLostNodes", String.format("Node %s has been detached from cluster. It was not visible in scope of any vm manager.", node.getName()));
			}
			NodeBO.detachDuplicationFromCluster();
			
			if (tr == null) {
				tx_mgr.commit();
			}
			
			// The connection comes from the current transaction, so the lock escalation change
			// runs on the same database session.
			DatabaseTransaction curTran = (DatabaseTransaction) tx_mgr.getTransaction(); 
			Connection con = curTran.getConnection();
			DBUtility.enableLockEscalationOnTable(con,"adm.agt_vm_rel");
			
			if (tr == null) {
				tx_mgr.commit();
			}
		} catch (Exception e) {
			if (tr == null) {
				tx_mgr.rollback();
			}
			LT.error("detachAllLostNodes", e);
			throw new IBMSlmException("CODDB2005E");
		} finally {
			if (tr == null) {
				tx_mgr.end();
			}
		}
	}
}
