/*
 * Imports a VUT from a named file and refreshes the data that depends on it. doAction
 * pre-processes outside a transaction, builds a MasterVUTableEntity from the file and saves it. It
 * then reloads the cached VUT and the x86 processor matcher, rebuilds server core-type links and
 * x86 node processor measures, and updates database statistics. With aggressive commits on, each
 * stage is committed as it finishes; any exception triggers rollbackData and is rethrown.
 */
package com.ibm.ilmt.core.etl.core.actions;

import com.ibm.ilmt.common.dao.util.DatabaseTransaction;
import com.ibm.ilmt.common.dao.util.TransactionManagerFactory;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.exceptions.TransactionException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.bl.vut.VUTBO;
import com.ibm.ilmt.core.etl.core.actions.pvutable.MasterVUTableEntity;
import com.ibm.ilmt.core.etl.core.actions.pvutable.PreProcessVUTImportStepAction;
import com.ibm.ilmt.core.etl.core.actions.pvutable.RefeshProcessorMeasuresForx86ManagedNodes;
import com.ibm.ilmt.core.etl.core.actions.pvutable.RefreshServerCoreTypeRelAfterPVUImport;
import com.ibm.ilmt.core.etl.core.actions.vmman.merger.X86ProcessorMatcher;

import java.sql.Connection;

public class VUTImportAction extends AbstractAction {

    private String          fileNameToImport;
    private boolean         aggressiveCommits = true;

    public VUTImportAction(String fileNameToImport,
            boolean aggressiveCommits) {
        this.fileNameToImport = fileNameToImport;
        this.aggressiveCommits = aggressiveCommits;
        setIsolation(1);
    }

    @Override
    protected void doAction() throws IBMSlmException {
        PreProcessVUTImportStepAction action = new PreProcessVUTImportStepAction();
        action.executeNoTransaction();
        // Any exception from here on, including one from runstats, reaches the outer catch. There,
        // rollbackData only reverts work done since the last commitData, because earlier stages
        // are already committed when aggressiveCommits is true.
        try {
            commitData();

            //
            // create the object for the VUT entry
            //
            LT.trace(CLASSNAME, "execute", "Creating a new VUTEntity object.");
            MasterVUTableEntity vutentity = new MasterVUTableEntity(
                    fileNameToImport);
            //
            // Create the unique VUTEntry instance from the VUTable instance got
            // from the file.
            //
            try {
                LT.trace(CLASSNAME, "doAction",
                        "Initializing the vutentity.");
                // Failures other than IBMSlmException are logged and replaced by the generic
                // CODDB3013E code, so this step only throws IBMSlmException.
                vutentity.buildVUTFromVUTString();
            } catch (IBMSlmException slme) {
                LT.error("doAction", slme);
                throw slme;
            } catch (Exception exc) {
                LT.error("doAction", exc);
                throw new IBMSlmException("CODDB3013E");
            }
            //
            // Save the entity.
            //
            try {
                vutentity.save();
                commitData();
                // The cache and x86 matcher are reloaded only after the new table is saved and
                // committed.
                VUTBO.refreshCachedVUT();
                X86ProcessorMatcher.getInstance().initialize();
                commitData();
                // create rel between servers with managed cpus and core types
                RefreshServerCoreTypeRelAfterPVUImport refresh = new RefreshServerCoreTypeRelAfterPVUImport();
                // Both refreshes receive the same aggressiveCommits flag, and each is followed by
                // its own commit.
                refresh.execute(aggressiveCommits);
                commitData();
                // refresh cores and sockets for AutoDiscovered x86 managed nodes
                RefeshProcessorMeasuresForx86ManagedNodes refresh2 = new RefeshProcessorMeasuresForx86ManagedNodes();
                refresh2.execute(aggressiveCommits);
                commitData();
            } catch (IBMSlmException slme) {
                LT.error("save", slme);
                throw slme;
            } catch (Exception exc) {
                LT.error("doAction", exc);
                throw new IBMSlmException("CODDB3013E");
            }
            LT.exit(CLASSNAME, "doAction");

            runstats();

        } catch (Exception e) {
            /* rollback data imported */
            rollbackData();
            throw e;
        }
    }

    /**
     * Refreshes database statistics for adm.vut and adm.processor_type on the connection of the
     * current transaction, then commits if aggressive commits are on.
     */
    private void runstats() throws IBMSlmException {

        DatabaseTransaction tr = (DatabaseTransaction) TransactionManagerFactory
                .getTransactionManager().getTransaction();
        Connection con = tr.getConnection();

        DBUtility.runRunstatsOnTable(con, "adm.vut");
        DBUtility.runRunstatsOnTable(con, "adm.processor_type");
        commitData();
    }

    /**
     * Commit data if "aggressive commits" flag is activated
     *
     */
    protected void commitData() throws IBMSlmException {
        // When aggressiveCommits is false, nothing is committed here and changes are left
        // uncommitted by this class. A TransactionException is rethrown as an IBMSlmException with
        // the same error code and text parameters.
        if (aggressiveCommits) {
            try {
                TransactionManagerFactory.getTransactionManager().commit();
            } catch (TransactionException exc) {
                throw new IBMSlmException(exc.getErrorCode(), exc
                        .getImplementation().getTextParameters());
            }
        }
    }

    /**
     * rollback data if "aggressive commits" flag is activated
     *
     */
    protected void rollbackData() {
        // Rolls back only in aggressive mode; with the flag off, failed work is not undone here.
        if (aggressiveCommits) {
            TransactionManagerFactory.getTransactionManager().rollback();
        }
    }

}
