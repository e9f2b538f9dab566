/*
 * Decides whether the ADM schema migration may run, using the connection of the current
 * DatabaseTransaction from the action's transaction manager. The answer is kept in a flag that
 * callers read through isMigrationAllowed after doAction has run. SQL failures are logged and
 * rethrown as IBMSlmException.
 */
package com.ibm.ilmt.migrator;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.dao.util.DatabaseTransaction;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.etl.core.actions.AbstractAction;
import com.ibm.ilmt.migrator.dao.SchemaMigratorDAO;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Check if rm migration was successfully appilied on sam schema which should have
 * state in ADM DB
 */
public class CheckIfRunADMSchemaMigrationAction extends AbstractAction {

	//default
	private boolean migrationAllowed = false;
	
	@Override
	protected void doAction() throws IBMSlmException {

		try {
			DatabaseTransaction transaction = (DatabaseTransaction) tm.getTransaction();
			Connection con = transaction
					.getConnection();

			// With no sam.schema_migrations table there is no sam history to check, so the flag is
			// set and the DAO lookup is skipped.
			if (!DBUtility.checkTableExistence("sam.schema_migrations", con)) {
				migrationAllowed = true;
				return;
			}

			SchemaMigratorDAO samSchemaMigrator = DAOFactory.getOrCreate(SchemaMigratorDAO.class);
			// Only this exact file name in the sam history allows migration. If it is absent the
			// flag keeps its previous value, which is false on a fresh instance, because this
			// method only ever sets it to true.
			if(samSchemaMigrator.isMigrationFileProcessed("sam", "1573747759_panoramix_split_final_interface_changes.rb")) {
				migrationAllowed = true;
			}

			return;

		} catch (SQLException sqle) {
			LT.error("Some error occured when trying to check whether ADM schema needs to be filled with dummy data.");
			throw SqlUtility.sqlToIBMSlmException(sqle);
		}
	}

	/**
	 * Returns the default false until doAction has run.
	 */
	public boolean isMigrationAllowed() {
		return migrationAllowed;
	}
}
