/*
 * Serves as the base for merging strategies, holding a VM manager record and a capacity report
 * root that callers set before processing. It wraps the shared transaction manager's commit and
 * rollback for subclasses. Commit failures are rethrown as IBMSlmException carrying the original
 * error code and text parameters. A settings flag, read on every call, decides whether hardware
 * data is stored for all VM manager nodes.
 */
package com.ibm.ilmt.core.etl.core.actions.vmman.algorithm;

import com.ibm.ilmt.common.dao.util.TransactionManagerFactory;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.exceptions.TransactionException;
import com.ibm.ilmt.core.ILMTCoreSettings;
import com.ibm.ilmt.core.dao.vmman.VMManagerDAO;
import com.ibm.ilmt.core.datacollector.dto.model.CapacityReport;

public abstract class AbstractMergingStrategy implements Cloneable {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    protected VMManagerDAO.VMManagerVO manager;    
    protected CapacityReport root;

    public void setVMManager(VMManagerDAO.VMManagerVO manager) {
        this.manager = manager;
    }

    public void setRoot(CapacityReport root) {
        this.root = root;
    }

    /**
     * Restores this strategy to its initial state. Does nothing by default.
     */
    public void reset() {

    }

    /**
     * Commit the current transaction.
     *
     * @throws IBMSlmException if the commit fails
     */
    protected void commitData() throws IBMSlmException {
        try {
            TransactionManagerFactory.getTransactionManager().commit();
        } catch (TransactionException exc) {
            // Only TransactionException is translated; the error code and text parameters are
            // copied so callers see the same message.
            throw new IBMSlmException(exc.getErrorCode(), exc.getImplementation().getTextParameters());
        }
    }

    /**
     * Rollback the current transaction.
     */
    protected void rollbackData() {
        TransactionManagerFactory.getTransactionManager().rollback();
    }

	public boolean isStoreHwDataForAllVMManagerNodesEnabled() {
		// A missing setting defaults to "false"; any casing of "true" enables it, and every other
		// value disables it.
		return ILMTCoreSettings.getInstance().getProperty("storeHwDataForAllVMManagerNodes", "false").equalsIgnoreCase("true");
	}

}
