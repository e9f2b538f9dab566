package com.ibm.ilmt.core;

import com.ibm.ilmt.common.dao.util.DatabaseTransaction;
import com.ibm.ilmt.common.dao.util.ITransactionManager;
import com.ibm.ilmt.common.dao.util.TransactionManagerFactory;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.exceptions.TransactionException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.etl.core.actions.hwscan.AbstractHwScan;
import com.ibm.ilmt.core.etl.core.actions.hwscan.ReaggregateLateHardwareDataUtils;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.CapacityScanCache;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.CapacityScanFileHandlerAction;

import java.sql.Connection;
import java.util.HashMap;

/**
 * The <code>ILMTCoreCapacityScan</code> class is the main entry point in ILMT Core for Capacity
 * Scan files import.
 */
public class ILMTCoreCapacityScan {

  /**
   * Initialize all required resources for Capacity Scan import.<br>
   * Must be called before file import.
   *
   * @throws IBMSlmException if any error occurs during capacity scan initialization.
   */
  public static void initializeCapacityScanImport() throws IBMSlmException {
    CapacityScanFileHandlerAction.cache = new CapacityScanCache();
    ReaggregateLateHardwareDataUtils.prepare();
    CapacityScanFileHandlerAction.setNumberOfImportedFiles(0L);
    CapacityScanFileHandlerAction.setNumberOfFailedFiles(0L);

    AbstractHwScan.mapToSynchronized = new HashMap<>();
  }

  /**
   * Method that allows to execute selected runstats methods and catches exceptions from them.
   *
   * @throws IBMSlmException if any error occurs during re-execution of runstats.
   */

  public static void runstats() throws IBMSlmException {
    ITransactionManager tx_mgr = TransactionManagerFactory.getTransactionManager();
    try {
      tx_mgr.begin();
      DatabaseTransaction tr = (DatabaseTransaction) tx_mgr.getTransaction();
      Connection con = tr.getConnection();
      DBUtility.runRunstatsOnTable(con, "adm.computer_hw");
      DBUtility.runRunstatsOnTable(con, "adm.server_coretype_rel_current");
      DBUtility.runRunstatsOnTable(con, "adm.measure");
      DBUtility.runRunstatsOnTable(con, "adm.agt_vm_rel");
      DBUtility.runRunstatsOnTable(con, "adm.node");
      DBUtility.runRunstatsOnTable(con, "adm.vm");
      tx_mgr.commit();
    } catch (TransactionException e) {
      tx_mgr.rollback();

      LT.error("runstats", e);
      throw new IBMSlmException("CODDB2005E");

    } finally {
      tx_mgr.end();
    }
  }

  /**
   * Method that allows to execute selected runstats methods and catches exceptions from them after
   * entire step proceded.
   *
   * @throws IBMSlmException if any error occurs during re-execution of runstats.
   */
  public static void runstatsAfterEntireStep() throws IBMSlmException {
    ITransactionManager tx_mgr = TransactionManagerFactory.getTransactionManager();
    try {
      tx_mgr.begin();
      DatabaseTransaction tr = (DatabaseTransaction) tx_mgr.getTransaction();
      Connection con = tr.getConnection();
      DBUtility.runRunstatsOnTable(con, "adm.virtual_vm_uuid");
      tx_mgr.commit();
    } catch (TransactionException e) {
      tx_mgr.rollback();

      LT.error("runstats", e);
      throw new IBMSlmException("CODDB2005E");

    } finally {
      tx_mgr.end();
    }
  }

  /**
   * Release all Capacity Scan resources previously created.<br>
   * Must be called after all files pointed to Capacity Scan import have been processed.
   *
   * @throws IBMSlmException if any error occurs during capacity scan finalization.
   */
  public static void finalizeCapacityScanImport() throws IBMSlmException {
    AbstractHwScan.mapToSynchronized = null;
    ReaggregateLateHardwareDataUtils.moveBackTheFirstToAggregateDates();
  }
}
