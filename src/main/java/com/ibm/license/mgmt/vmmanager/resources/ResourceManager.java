/*
 * Process-wide singleton that locates resource files for the VM manager connectors. initialize
 * must be called with the resources directory before getInstance, which otherwise logs and throws
 * CODVM0000E. Each enum constant states whether its file is read from that directory or from the
 * classpath next to this class.
 */
package com.ibm.license.mgmt.vmmanager.resources;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;

import java.io.InputStream;

public class ResourceManager {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * volatile so that an instance set by initialize is visible to threads that later call
     * getInstance.
     */
    private static volatile ResourceManager instance = null;

    private String resourcesPath = null;
   
    
    /**
     * Only the first call has any effect; later calls with a different path are ignored.
     */
    public static void initialize(String resourcesPath) {
        if (instance == null) {
            instance = new ResourceManager(resourcesPath);    
        }
    }

    public static synchronized ResourceManager getInstance() throws VmManagerException {
        if(instance == null) {
            LT.info("getInstance", "ResourceManager not initialized.");
            throw new VmManagerException("CODVM0000E");
        }
        return instance;
    }
    
    private ResourceManager(String resourcesPath) {
        this.resourcesPath = resourcesPath;
    }
    
    /**
     * Classpath names have no leading slash, so they resolve in this class's package; a missing
     * one makes getResource return null and getPath throw. Directory names are appended directly,
     * so resourcesPath must end with a separator, e.g. "/opt/res/" +
     * "hyperv_getdetailedwmiobject.ps1".
     */
    public String getResourcePath(VMManagerResource res) {
    	String location = null;
    	if (!res.isInResourcesDir()) {
    		location = ResourceManager.class.getResource(res.getName()).getPath();
    	} else {
    		location =  resourcesPath + res.getName();
    	}
        return location;
    }

    /**
     * Static, so it works without initialize; it always reads from the classpath, even for
     * constants marked as living in the resources directory, and returns null when the name is not
     * found.
     */
    public static InputStream getResourceStream(VMManagerResource res) {
        return ResourceManager.class.getResourceAsStream(res.getName());
    }

    public enum VMManagerResource {
        HYPERV_ENUMERATE_TEMPLATE("hyperv_enumerate.xml", false),
    	HYPERV_ENUMERATE_CONT_TEMPLATE("hyperv_enumerate_cont.xml", false),
    	HYPERV_IDENTIFY("hyperv_identify.xml", false),
        HYPERV_GETDETAILEDWMIOBJECT_SCRIPT("hyperv_getdetailedwmiobject.ps1", true),
        HYPERV_GETDETAILEDWMIOBJECT_LOCAL_SCRIPT("hyperv_getdetailedwmiobject_local.ps1", true);

        private String name;
        private boolean inResourcesDir = false;

        VMManagerResource (String name, boolean inResourcesDir) {
            this.name = name;
            this.inResourcesDir = inResourcesDir;
        }

        public String getName() {
            return name;
        }

		public boolean isInResourcesDir() {
			return inResourcesDir;
		}
    }
}
