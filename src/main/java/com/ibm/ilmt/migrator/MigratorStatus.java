/*
 * States SchemaMigratorAction tracks for a schema and switches on in doAction.
 */
package com.ibm.ilmt.migrator;

/**
 * Migration status.
 *
 */
public enum MigratorStatus {
	NOT_INITIALISED,
	NEED_UPGRADE, 
	UP_TO_DATE, 
	INCONSISTENT,
	WORKING
}
