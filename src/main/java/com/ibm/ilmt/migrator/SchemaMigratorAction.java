/*
 * Brings the schema named by migratorName up to date from a folder that holds an
 * initialize_<dbtype>.sql script and a migrate subfolder of SQL files. Under a class-wide lock,
 * doAction classifies the schema through detectStatus and then takes one of three paths: it runs
 * the initializer, runs each pending migrate file, or does nothing. It classifies the schema again
 * in a finally block. The pending list migrationsToFire is shared state: schemaCurrent fills it
 * during detection and upgrade consumes it, so upgrade depends on a prior detection. refreshStatus
 * re-detects inside a transaction that it opens only when none is active.
 */
package com.ibm.ilmt.migrator;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.dao.DbAccess;
import com.ibm.ilmt.common.dao.util.DBType;
import com.ibm.ilmt.common.dao.util.ITransaction;
import com.ibm.ilmt.common.dao.util.ITransactionManager;
import com.ibm.ilmt.common.dao.util.TransactionManagerFactory;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.exceptions.TransactionException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.etl.core.actions.AbstractAction;
import com.ibm.ilmt.migrator.dao.SQLScript;
import com.ibm.ilmt.migrator.dao.SchemaMigratorDAO;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Basic migration Facilitate initialization and migration on runtime folder.
 * 
 * 
 */
public class SchemaMigratorAction extends AbstractAction {

	static final String COPYRIGHT = Copyright.COPYRIGHT;
	private String migratorName;
	private Path initializer;
	private Path migrationFiles;
	private SchemaMigratorDAO schemaMigratorDAO;

	private MigratorStatus state;
	private Path path;
	private DBType dbType;
	
	/**
	 * Files on disk that are missing from the applied history, in sorted file-name order.
	 */
	private List<SchemaMigratorDAO.SchemaMigrationVO> migrationsToFire = new ArrayList<>();

	public SchemaMigratorAction(String migratorName, String stringPath) throws IBMSlmException {
		schemaMigratorDAO = DAOFactory.getOrCreate(SchemaMigratorDAO.class);
		setMigratorName(migratorName); 
		// Read before setPaths, which builds the initializer file name from it; with a null
		// stringPath no paths are set and nothing is verified.
		this.dbType = DbAccess.getDBType();
		if (stringPath != null) {
	        setPaths( Paths.get(stringPath));
	        verifyPath();
		}
		state = MigratorStatus.NOT_INITIALISED;
	}

	public Path getMigrationFiles() {
		return migrationFiles;
	}

	/**
	 * 
	 * @param filename File name.
	 * @return full path for migration file
	 */
	public Path getMigrationPath(String filename) {
		// Resolves against the migrate folder, e.g. path /opt/x and "001_a.sql" give
		// /opt/x/migrate/001_a.sql.
		return this.migrationFiles.resolve(filename);
	}

	private void setMigratorName(String migratorName) throws IBMSlmException {
		// Throws when lowercasing yields a higher string, e.g. for "Sam", "sam".compareTo("Sam")
		// is positive; an already lower-case name compares to 0 and passes.
		if (migratorName.toLowerCase(Locale.US).compareTo(migratorName) > 0)
			throw new IBMSlmException("Migrator support schema only in lower case, current: " + migratorName);
		this.migratorName = migratorName;
	}

	private void verifyPath() throws IBMSlmException {
		// With NOFOLLOW_LINKS, a symbolic link counts as present even when its target is missing.
		if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS))
			throw new IBMSlmException("specified migration folder doesn't exist: " + this.path.toString());
		if (!Files.exists(this.initializer, LinkOption.NOFOLLOW_LINKS))
			throw new IBMSlmException("specified migration folder doesn't contain initializer: " + this.path.toString());
		if (!Files.exists(this.migrationFiles, LinkOption.NOFOLLOW_LINKS))
			throw new IBMSlmException(
					"specified migration folder doesn't contain migrate folder: " + this.path.toString());
	}

	/**
	 * Setup files path to be consisten beetween calls.
	 * 
	 * @param path Absolute or relative path to folder.
	 */
	private void setPaths(Path path) {
		this.path = path;
		// For a DBType printing as DB2 this gives initialize_db2.sql; toLowerCase here uses the
		// default locale.
		this.initializer = path.resolve("initialize_" + dbType.toString().toLowerCase() + ".sql");
		this.migrationFiles = path.resolve("migrate");
	}

	/**
	 * Try initalize db with initializer files, update state if success.
	 */
	private void initialize() throws IBMSlmException {
		// State stays WORKING until doAction's finally re-detects it.
		state = MigratorStatus.WORKING;
		LT.info("Begin initialize db for: " + migratorName);
		Instant start = Instant.now();		
		SQLScript script = new SQLScript(getInitialiserSQL());
		// The DAO gets the initializer script plus every migrate file name on disk as records, the
		// same kind of list that upgrade passes with one entry per file.
		schemaMigratorDAO.runSQLScrip(this.migratorName, script, getFilesystemMigrations());
		Instant finish = Instant.now();
	    // Milliseconds are logged as seconds, e.g. 2350 ms prints as 2.35 s.
	    long milisecondsElapsed = Duration.between(start, finish).toMillis();		
		LT.info("Finished initialize db for : " + migratorName + ", took " + (milisecondsElapsed / 1000.0) + " s");
	}

	/**
	 * Run ddl migration on schema, update status if success.
	 */
	public void upgrade() throws IBMSlmException {
		state = MigratorStatus.WORKING;
		// Each file gets its own DAO call with a one-element record list, in sorted order. A
		// failure is logged and rethrown, so later files are not attempted.
		for (SchemaMigratorDAO.SchemaMigrationVO migration : migrationsToFire) {
			SQLScript script = new SQLScript(getMigrationSQL(migration.getFilename()));
			List<SchemaMigratorDAO.SchemaMigrationVO> migrationForInsert = new ArrayList<>();
			migrationForInsert.add(migration);
			String migrationFileName = migration.getFilename();
			if (!script.empty()) {
				LT.info("Begin applying migration: "+migrationFileName);				
			}
			Instant start = Instant.now();		
			try {
				schemaMigratorDAO.runSQLScrip(migratorName, script, migrationForInsert);
	
				// An empty script still goes through the DAO call with its record; only the timing
				// log is skipped.
				if (script.empty()) {
					LT.info("Skipping empty migration: "+migrationFileName);	
					continue;
				}
	
				Instant finish = Instant.now();
			    long milisecondsElapsed = Duration.between(start, finish).toMillis();
	
				LT.info("Finished applying migration: "+migrationFileName+", took " + (milisecondsElapsed / 1000.0) + " s");	
			} catch (IBMSlmException e) {
				LT.error("Failed applying migration: "+migrationFileName);
				throw e;
			}
		}
	}

	private StringBuilder getInitialiserSQL() throws IBMSlmException {
		return getSQLFileString(initializer);
	}

	private StringBuilder getMigrationSQL(String filename) throws IBMSlmException {
		return getSQLFileString(getMigrationPath(filename));
	}

	/**
	 * Reads the whole file as UTF-8, and a read failure is logged and wrapped together with its
	 * cause.
	 */
	private StringBuilder getSQLFileString(Path filePath) throws IBMSlmException {
		StringBuilder ret = new StringBuilder();
		byte[] encoded;
		try {
			encoded = Files.readAllBytes(filePath);
			ret.append(new String(encoded, StandardCharsets.UTF_8));
		} catch (IOException e) {
			LT.error("Could not read sql fileL: " + filePath.toString(), e);
			throw new IBMSlmException("Could not read sql fileL: " + filePath.toString(), e);
		}
		return ret;
	}

	/**
	 * Run migration in files system, showing status of migration, after adn before
	 * migration attempt.
	 */
	@Override
	protected void doAction() throws IBMSlmException {
		// Locking on the class object serializes detection and migration across all instances, and
		// refreshStatus takes the same lock.
		synchronized (SchemaMigratorAction.class) {
			detectStatus();
			LT.debug("Run migrator name: " + this.migratorName + "\n folder: " + this.path.toString() + "\n");
			LT.debug("Current status: " + this.state.name() + "\n");
			try {
				// INCONSISTENT reaches the default branch and fails like WORKING.
				switch (this.state) {
				case NOT_INITIALISED: {
					initialize();
					break;
				}
				case NEED_UPGRADE: {
					upgrade();
					break;
				}
				case UP_TO_DATE: {
					break;
				}
				case WORKING: {
					throw new IBMSlmException("Migration already in progress " + this.state.toString());
				}
				default:
					throw new IBMSlmException("Couldn't run migration inconsistent state: " + state.toString());
				}
			}catch (IBMSlmException e) { 
				LT.error("Some problem occur during ILMT Core migration/initalization", e);
				throw e; 
			}finally {
				// Re-detection leaves state matching the database after success or failure; if it
				// throws, its exception replaces any exception already in flight.
				detectStatus();
			}
		}
	}

	private void detectStatus() throws IBMSlmException {
		// A missing schema and an empty history both map to NOT_INITIALISED; otherwise
		// schemaCurrent decides and also fills migrationsToFire.
		if (!schemaExist()) {
			this.state = MigratorStatus.NOT_INITIALISED;
		} else if (schemaEmpty()) {
			this.state =  MigratorStatus.NOT_INITIALISED;
		} else if (schemaCurrent()) {
			this.state = MigratorStatus.UP_TO_DATE;
		} else {
			this.state = MigratorStatus.NEED_UPGRADE;
		}
	}

	/**
	 * Basically check if table migration isn't empty.
	 */
	private boolean schemaEmpty() throws IBMSlmException {
		try {
			// A missing migration table counts as empty, so findAll runs only when the table
			// exists.
			if (!schemaMigratorDAO.checkTableExistence(this.migratorName)) {
				return true;
			} else {
				return schemaMigratorDAO.findAll(this.migratorName).size() == 0;
			}
		} catch (IBMSlmException e) {
			LT.error("Could not verify schema_migration.");
			throw e;
		} catch (SQLException e) {
			LT.error("Could not verify schema_migration.");
			throw new IBMSlmException("Could not verify schema_migration.", e);
		}
	}

	/**
	 * Basically check if schema exist.
	 */
	private boolean schemaExist() throws IBMSlmException {
		return schemaMigratorDAO.schemaExist(this.migratorName);
	}

	/**
	 * Without a refresh this returns the last assigned value, which is NOT_INITIALISED right after
	 * construction.
	 */
	public MigratorStatus getState(boolean refreshState) throws IBMSlmException {
		if (refreshState)
			refreshStatus();
		return state;
	}

	public void refreshStatus() throws IBMSlmException {
				
		synchronized (SchemaMigratorAction.class) {

			ITransactionManager tx_mgr = TransactionManagerFactory
					.getTransactionManager();

			ITransaction tr = null;
			try {

				// A transaction is begun, committed and ended here only when none is active, so a
				// caller's transaction is reused and left open; a TransactionException is logged
				// rather than thrown.
				tr = tx_mgr.getTransaction();
				if (tr == null)
					tx_mgr.begin();
				detectStatus();

				if (tr == null)
					tx_mgr.commit();
			} catch (TransactionException e) {
				LT.error("refreshStatus", e);
			} finally {
				if (tr == null)
					tx_mgr.end();
			}
			
		}
		
	}

	/**
	 * 
	 * @return Sorted list of migration files under migration folder 
	 * @throws IBMSlmException Can't get files
	 */
	public List<SchemaMigratorDAO.SchemaMigrationVO> getFilesystemMigrations() throws IBMSlmException {
		// Walks the migrate folder recursively and keeps only the names of regular files, so equal
		// names in different subfolders give equal records. Names sort as strings, e.g. 10_x.sql
		// sorts before 9_y.sql.
		try(Stream<Path> walk = Files.walk(getMigrationFiles())) {
			return walk
					.filter(file -> Files.isRegularFile(file))
					.map(file -> file.getFileName().toString())
					.sorted(Comparator.naturalOrder())
					.map(fileName -> new SchemaMigratorDAO.SchemaMigrationVO(fileName))
					.collect(Collectors.toList());
		}catch(IOException e) {
			throw new IBMSlmException("Could not list migration files");
		}
	}

	/**
	 * Check if there non applied migration file.
	 * 
	 * @return true if list of all migration files equal to list of all applied
	 * 
	 * @throws IBMSlmException migration state is inconsistent 
	 * 
	 */
	public boolean schemaCurrent() throws IBMSlmException {
		// The list comparisons rely on SchemaMigrationVO equality. Applied records that are absent
		// from disk cause a throw that lists them.
		migrationsToFire.clear();
		List<SchemaMigratorDAO.SchemaMigrationVO> filesystemMigrations = getFilesystemMigrations();
		List<SchemaMigratorDAO.SchemaMigrationVO> appliedMigrations = schemaMigratorDAO.findAll(migratorName);
		if (appliedMigrations.size() > 0 && !filesystemMigrations.containsAll(appliedMigrations)) {
			List<SchemaMigratorDAO.SchemaMigrationVO> missingMigrations = new ArrayList<SchemaMigratorDAO.SchemaMigrationVO>();
			missingMigrations.addAll(appliedMigrations);
			missingMigrations.removeAll(filesystemMigrations);
			throw new IBMSlmException("Applied migrations not in file system: "+Arrays.toString(missingMigrations.toArray()));
		}else if(appliedMigrations.size() > 0 && filesystemMigrations.size() > 0 && appliedMigrations.containsAll(filesystemMigrations)) {
			return true;
	    }
		// e.g. disk [a,b,c] with applied [a,b] leaves [c] to fire, kept in disk order.
		migrationsToFire.clear();
		migrationsToFire.addAll(filesystemMigrations);
		migrationsToFire.removeAll(appliedMigrations);
		return false;
	}

}
