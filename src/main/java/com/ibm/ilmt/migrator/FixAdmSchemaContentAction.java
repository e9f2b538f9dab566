/*
 * Seeds the adm schema's migration history when the sam schema has a schema_migrations table and
 * adm does not. It sets up the adm migrator through SchemaMigratorDAO and inserts two fixed
 * initializer file names as applied records, so adm's history is no longer empty. Both table
 * checks use the connection of the current transaction, and SQL errors are logged and converted to
 * IBMSlmException.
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
 * Add dummy migrator state to adm schema when sam schema has a migration table
 * but adm schema has none.
 */
public class FixAdmSchemaContentAction extends AbstractAction {

	@Override
	protected void doAction() throws IBMSlmException {

		try {
			DatabaseTransaction transaction = (DatabaseTransaction) tm.getTransaction();
			Connection con = transaction
					.getConnection();

			// Without a sam migration table there is nothing to mirror, so it returns without
			// changes.
			if (!DBUtility.checkTableExistence("sam.schema_migrations", con))
				return;

			// An existing adm table is left untouched, so repeated runs insert no duplicate
			// records.
			if (DBUtility.checkTableExistence("adm.schema_migrations", con))
				return;

			// Both the db2 and the mssql initializer names are recorded, whatever the actual
			// database type.
			String[] dummy_migrations = new String[] { "1556472155_initialize_db2.sql",
					"1556472155_initialize_mssql.sql" };
			SchemaMigratorDAO admSchemaMigrator = DAOFactory.getOrCreate(SchemaMigratorDAO.class);
			// The adm migrator is set up before the inserts that write records for the same "adm"
			// schema.
			admSchemaMigrator.checkAndCreateMigrator("adm");
			for (String migrationFile : dummy_migrations) {
				admSchemaMigrator.insert("adm", new SchemaMigratorDAO.SchemaMigrationVO(migrationFile));
			}

		} catch (SQLException sqle) {
			LT.error("Some error occured when trying to check whether ADM schema needs to be filled with dummy data.");
			throw SqlUtility.sqlToIBMSlmException(sqle);
		}
	}
}
