package com.ibm.ilmt.core.etl.core.actions.vmman;

/**
 * Holds the flag telling whether new central Virtual Manager(s) were created.
 */
public class VmManagerJavaRubySynchronizator {

	private static boolean newCentralVMManagersCreated = false;
	

	/**
	 * @return true if new central Virtual Manager(s) were created
	 * @see VmManagerJavaRubySynchronizator#newCentralVMManagersCreated
	 */
	public static boolean isNewCentralVMManagersCreated() {
		return newCentralVMManagersCreated;
	}

	/**
	 * @param newCentralVMManagersCreated true to set that new central Virtual Manager(s) were created
	 * @see VmManagerJavaRubySynchronizator#newCentralVMManagersCreated
	 */
	public static void setNewCentralVMManagersCreated(boolean newCentralVMManagersCreated) {
		VmManagerJavaRubySynchronizator.newCentralVMManagersCreated = newCentralVMManagersCreated;
	}
}
