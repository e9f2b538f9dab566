/*
 * Turns ConnectionParameters into a concrete Connector by switching on the manager type and
 * passing options for certificate handling, debug capture and host name or serial collection. For
 * Hyper-V the protocol field chooses between two connector classes. Only the Hyper-V connectors
 * receive the URL and credentials at construction, and RHEV-M receives only the URL, so the others
 * get their connection details from the caller's call to connect. A separate method builds the LMT
 * connector, which takes no parameters from the caller.
 */
package com.ibm.license.mgmt.vmmanager;

import com.ibm.ilmt.core.util.vmmanager.VMManagerConstants.VMManagerType;
import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.vmmanager.hyperv.HyperVConnector;
import com.ibm.license.mgmt.vmmanager.hyperv.HyperVPowershellConnector;
import com.ibm.license.mgmt.vmmanager.kvm.rhevm.RhevmConnectorCommon;
import com.ibm.license.mgmt.vmmanager.lmt.LMTConnector;
import com.ibm.license.mgmt.vmmanager.nutanix.NutanixConnector;
import com.ibm.license.mgmt.vmmanager.oracleVM.OVMConnector;
import com.ibm.license.mgmt.vmmanager.vmware.VMwareConnector;
import com.ibm.license.mgmt.vmmanager.xen.XenConnector;

public class ConnectorFactory {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private static final String CLASS_NAME = ConnectorFactory.class.getName();
    
    
    /**
     * Throws IllegalArgumentException for any manager type without a case, and a switch on a null
     * type throws NullPointerException before any case is tried.
     */
    public static final Connector createConnector(ConnectionParameters params, boolean ignoreCertificates, boolean debugDataCollect, String debugDataFolder, boolean collectinHostnames, boolean collectinHostSerials) 
    	throws VmManagerException {
        Connector connector = null;

        VMManagerType type = params.getManagerType();
        switch (type) {
            case VMWARE_V_SPHERE:
                connector = new VMwareConnector(ignoreCertificates, collectinHostnames, collectinHostSerials);
                break;
            case MICROSOFT_HYPER_V:
                // A null protocol or interface number 0 selects HyperVConnector, which also takes
                // the debug-capture settings. Any other number selects HyperVPowershellConnector,
                // which gets credentials and host-serial collection but no debug or certificate
                // options.
                if (params.getProtocol() == null || params.getProtocol().getNum() == 0) {
                    HyperVConnector con = new HyperVConnector(params.getUrl(), params.getLogin(), params.getPassword(), params.getTimeout(),
                                                params.isShareCredentials(), ignoreCertificates);
                    con.setCollectDebugData(debugDataCollect);
                    con.setDebugDataFolder(debugDataFolder);
                    con.setCollectHostSerials(collectinHostSerials);
                    connector = con;

                } else {
                    HyperVPowershellConnector con = new HyperVPowershellConnector(params.getUrl(), params.getLogin(),
                    													params.getPassword(), params.getTimeout(),
                    													params.isShareCredentials());
                    con.setCollectHostSerials(collectinHostSerials);
                    connector = con;
                }

                break;
            case KVM_RHEV_M:
                connector = new RhevmConnectorCommon(params.getUrl(), ignoreCertificates);
                break;
            case XEN_MANAGER:
                connector = new XenConnector(ignoreCertificates, collectinHostSerials);
                break;
            case ORACLE_VM:
            	// The variable is cast back to reach the debug setters, which are not part of the
            	// Connector interface.
            	connector = new OVMConnector(ignoreCertificates, collectinHostnames, collectinHostSerials);
                ((OVMConnector)connector).setCollectDebugData(debugDataCollect);
                ((OVMConnector)connector).setDebugDataFolder(debugDataFolder);
            	break;
            case NUTANIX:
            	connector = new NutanixConnector(ignoreCertificates, collectinHostnames, collectinHostSerials);
            	((NutanixConnector)connector).setCollectDebugData(debugDataCollect);
            	((NutanixConnector)connector).setDebugDataFolder(debugDataFolder);
            	break;
            default:
                throw new IllegalArgumentException(String.format("Value %s is incorrect", type));
        }

        // Every case either assigns a connector or throws, so connector is non-null here.
        LT.info(CLASS_NAME, "createConnector", String.format("Connector %s created for requested type %s", connector.getClass().getSimpleName(), type));

        return connector;
    }
    
    /*
     * Creates the LMT connector
     */
    public static final Connector createLMTConnector() throws VmManagerException {
        Connector connector = null;

        // The constructor argument is fixed to true; its meaning lies in LMTConnector.
        connector = new LMTConnector(true);
        
        // Logged under the method name createConnector, the same name the other factory method
        // logs.
        LT.info(CLASS_NAME, "createConnector", "The LMT connector created successfully");

        return connector;
    }

}
