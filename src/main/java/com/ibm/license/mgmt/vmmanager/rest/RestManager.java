package com.ibm.license.mgmt.vmmanager.rest;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.ilmt.core.util.vmmanager.model.ManagerInfo;
import com.ibm.license.mgmt.util.logging.LT;

import java.io.IOException;
import java.io.InputStream;

/**
 * Common interface for all rest virtualization managers.
 */
public interface RestManager  {

	/**
	 * @return name of resource to be obtained from rest manager where all IDs should be fetched.
	 * Other additional fetches of data are made using processResourceStreamAndReturnManagerInfo method.
	 */
	String getResourceName();

	/**
	 * Perform all operations for retrieved result.
	 * @param responseStream stream with the response for the resource
	 * @return managerInfo basing on retrieved result.
	 * @throws IOException error on IO
	 * @throws VmManagerException VM Manager error
	 */
	ManagerInfo processResourceStreamAndReturnManagerInfo(InputStream responseStream) throws IOException, VmManagerException;

	static void logManagerData(String managerKind, String name, String managerVersion) {
		if (LT.isDebugLoggingMode()) {
			LT.info(managerKind + " info data:");
			LT.info("\t\tName: " + name);
			LT.info("\t\tVersion: " + managerVersion);
		}
	}
}
