package com.ibm.ilmt.core.etl.core.actions;

import com.ibm.ilmt.common.dao.util.ITransactionManager;
import com.ibm.ilmt.common.dao.util.TransactionManagerFactory;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.exceptions.TransactionException;
import com.ibm.ilmt.common.util.logging.LT;

public abstract class AbstractAction {

    static final String COPYRIGHT = Copyright.COPYRIGHT;
    static final String CLASSNAME = AbstractAction.class.getName();

    protected ITransactionManager tm =
            TransactionManagerFactory.getTransactionManager();

    private Integer isolation;

    protected void beforeAction() throws IBMSlmException {
    };

    protected void afterAction() throws IBMSlmException {
    };

    protected void finalizeAction() {
    };

    protected abstract void doAction() throws IBMSlmException;

    private void action() throws IBMSlmException {
        beforeAction();
        doAction();
        afterAction();
    }

    protected void setIsolation(int isolation) {
        this.isolation = isolation;
    }

    /**
     * Executes the step action in a transaction
     *
     * @throws IBMSlmException
     *             , in case of failure. Notice: this method only throws
     *             exceptions of instances of IBMSlmException.
     */

    public final void execute() throws IBMSlmException {
        boolean success = false;
        final String METHOD = "executeWithChosenIsolationLevel";
        int transactionIsolationLevel = 2;

        /*
         * this mechanism catches everything that can be thrown from inside
         * action() and later rethrows only IBMSlmExceptions by derivating
         * everything else
         */
        try {
            tm.begin();
            if (isolation != null) {
                transactionIsolationLevel = tm.getIsolation();
                tm.setIsolation(isolation);
            }
            action();
            tm.commit();
            success = true;
        } catch (TransactionException te) {
            LT.error("execute failed", te);
            throw new IBMSlmException(te.getErrorCode(), te
                    .getImplementation().getTextParameters());
        } catch (IBMSlmException slme) {
            LT.error("execute failed", slme);
            throw slme;
        } catch (Exception e) {
            LT.error("execute failed - unexpected exceptions", e);
            throw new IBMSlmException("CODDB2102E");
        } catch (Error e) {
            LT.error("execute failed - unexpected error", e);
            throw new IBMSlmException("CODDB2102E");
        } catch (Throwable e) {
            LT.error("execute failed - unexpected throwable", e);
            throw new IBMSlmException("CODDB2102E");
        } finally {
        	if(!success) {
	        	LT.error(CLASSNAME +"::"+METHOD + " Action failed. The transaction will be rolled back.");
                tm.rollback();
        	}
        	try {
        		if (isolation!= null) {
        			tm.setIsolation(transactionIsolationLevel);
        		}
        	} catch (TransactionException te) {
        		// try best, do nothing if we cannot restore transaction isolation
        	}        	
        	finalizeAction();
        	tm.end();
        }
    }

    /**
     * Executes the step action in a transaction, by using a chosen isolation level
     * It guarantee that the previous isolation level is restored even if the action failed, so 
     * it is not necessary to manually reset the default isolation level if this method is used
     *
     * 
     * @throws IBMSlmException
     *             , in case of failure. Notice: this method only throws
     *             exceptions of instances of IBMSlmException.
     */

    public final void executeWithChosenIsolationLevel(int isolation) throws IBMSlmException {
        boolean success = false;
        final String METHOD = "executeWithChosenIsolationLevel";
        int transactionIsolationLevel = 2;
        /*
         * this mechanism catches everything that can be thrown from inside
         * action() and later rethrows only IBMSlmExceptions by derivating
         * everything else
         */
        try {
            tm.begin();
            transactionIsolationLevel = tm.getIsolation();
            tm.setIsolation(isolation);
            action();
            tm.commit();
            success = true;
        } catch (TransactionException te) {
            LT.error("execute failed", te);
            throw new IBMSlmException(te.getErrorCode(), te
                    .getImplementation().getTextParameters());
        } catch (IBMSlmException slme) {
            LT.error("execute failed", slme);
            throw slme;
        } catch (Exception e) {
            LT.error("execute failed - unexpected exception", e);
            throw new IBMSlmException("CODDB2102E");
        } catch (Error e) {
            LT.error("execute failed - unexpected error", e);
            throw new IBMSlmException("CODDB2102E");
        } catch (Throwable e) {
            LT.error("execute failed - unexpected throwable", e);
            throw new IBMSlmException("CODDB2102E");
        } finally {
        	if(!success) {
	        	LT.error(CLASSNAME + "::" + METHOD + " Action failed. The transaction will be rolled back.");
                tm.rollback();
        	}
        	try {
        		tm.setIsolation(transactionIsolationLevel);
        	} catch (TransactionException te) {
        		// try best, do nothing if we cannot restore transaction isolation
        	}
        	finalizeAction();
        	tm.end();
        }
    }

    /**
     * Executes the step action inside the currently active transaction,
     * without starting a new one.
     *
     * @throws IBMSlmException
     *             , in case of failure. Notice: this method only throws
     *             exceptions of instances of IBMSlmException.
     */

    public final void executeNoTransaction() throws IBMSlmException {
        if (tm.getTransaction() == null) {
            LT.error(CLASSNAME,
                    "executeNoTransaction",
                    "An error occured: there is no active transaction when invoking executeNoTransaction method in class: "
                            + this.getClass().getName());

            throw new IBMSlmException("CODDB2005E");
        }

        action();
    }

    public void setTransactionIsolation(int isolation)
            throws TransactionException {
        tm.setIsolation(isolation);
    }

    public int getTransactionIsolation() throws TransactionException {
        return tm.getIsolation();
    }

    /**
     * Commits the current transaction.
     */

    protected void commit() throws IBMSlmException {
        try {
            TransactionManagerFactory.getTransactionManager().commit();
        } catch (TransactionException exc) {
            throw new IBMSlmException(exc.getErrorCode(), exc
                    .getImplementation().getTextParameters());
        }
    }

}
