/*
 * Holds the name of the database view listing excluded targets.
 */
package com.ibm.ilmt.core.dao.swinventory;

public class ExcludedTargetsDAO {	
	public static final String BLUE_EXCLUDED_TARGETS_VIEW =
		"forlmt.excluded_targets" ;
}
