/*
 * Connects to a VMware API server and exposes its server details, its inventory hierarchy and its
 * per-host license data through the Connector interface. connect opens a VMMServiceConnection and
 * caches the service content and the port it returns. The retrieve methods read those cached
 * objects, so connect must succeed before any of them is called. The inventory and license work is
 * handed to a new DataCollector on each call, and disconnect closes the connection.
 */
package com.ibm.license.mgmt.vmmanager.vmware;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.ilmt.core.util.vmmanager.model.ManagerInfo;
import com.ibm.ilmt.core.util.vmmanager.model.Root;
import com.ibm.license.mgmt.util.bfi.vmmanager.model.LicensesInfo;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.vmmanager.Connector;
import com.ibm.license.mgmt.vmmanager.net.FakeManagerTrustAllCerts;
import com.ibm.license.mgmt.vmmanager.vmware.model.VMwareInfo;
import com.vmware.vim25.AboutInfo;
import com.vmware.vim25.InvalidLocaleFaultMsg;
import com.vmware.vim25.InvalidLoginFaultMsg;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;

import java.net.MalformedURLException;

import javax.xml.ws.WebServiceException;

/**
 * This class is used to connect to VMware server and collect data using its API.
 * It also uses VMMServiceConnection to collect data.
 */
public class VMwareConnector implements Connector {
	
	static final String COPYRIGHT = Copyright.COPYRIGHT;
	
	private static final String CLASS_NAME = VMwareConnector.class.getName();
    /**
     * These three fields are assigned only in connect and are still null until it succeeds;
     * disconnect and the retrieve methods read them.
     */
    private VMMServiceConnection connection;
    private ServiceContent content;
    private VimPortType services;
    private boolean ignoreCertificates;
    /**
     * These two flags are not used by this class itself; retrieveHierarchy passes both unchanged
     * to DataCollector.retrieveData.
     */
    private boolean collectingHostnames;
    private boolean collectingHostSerials;
    
    /**
     * Constructor
     * 
     * @param ignoreCertificates
     * @param collectingHostnames
     * @param collectingHostSerials
     */
    public VMwareConnector(boolean ignoreCertificates, boolean collectingHostnames, boolean collectingHostSerials) {
    	this.ignoreCertificates = ignoreCertificates;
    	this.collectingHostnames = collectingHostnames;
    	this.collectingHostSerials = collectingHostSerials;
    }
    
    
	@Override
	public void connect(String url, String login, String password, int timeoutValue)
            throws VmManagerException {
		
		LT.entry(CLASS_NAME, "connect");
		
		// The hostname verifier is set on every connect, but the certificate override for TLSv1.2
		// is applied only when the constructor was given ignoreCertificates as true.
		FakeManagerTrustAllCerts.setIgnoreHostnameVerifier();
		if(ignoreCertificates) {
			FakeManagerTrustAllCerts.setIgnoreCertificates("TLSv1.2", true);
		}
		
		// Every failure leaves here as a VmManagerException. One that is already of that type is
		// rethrown as it is. Login faults become CODVM0003E with the cause kept. Malformed URLs,
		// runtime faults and locale faults become CODVM0002E without the cause. Web service errors
		// become CODVM0002E with the cause kept, and anything else becomes CODVM0000E.
		try {
            connection = new VMMServiceConnection();
            connection.connect(url, login, password, timeoutValue);            
            content = connection.getServiceContent();
            services = connection.getService();

		} catch (VmManagerException e) {
			LT.error(CLASS_NAME, "connect", e);
			throw e;
        } catch (MalformedURLException e) {
        	LT.error(CLASS_NAME, "connect", e);
        	throw new VmManagerException("CODVM0002E");
		} catch (InvalidLoginFaultMsg e) {
			LT.error(CLASS_NAME, "connect", e);
			throw new VmManagerException("CODVM0003E", e);
		} catch (RuntimeFaultFaultMsg e) {
			LT.error(CLASS_NAME, "connect", e);
			throw new VmManagerException("CODVM0002E");
		} catch(InvalidLocaleFaultMsg e) {
			LT.error(CLASS_NAME, "connect", e);
			throw new VmManagerException("CODVM0002E");
		} catch(WebServiceException e) {
			LT.error(CLASS_NAME, "retrieveData", e);
			throw new VmManagerException("CODVM0002E", e);
        } catch (Exception e) {
			LT.error(CLASS_NAME, "connect", e);
			throw new VmManagerException("CODVM0000E", e);
        }

		LT.exit(CLASS_NAME, "connect");
    }

    /**
     * Used to disconnect from VMware server. Drops all the connections and
     * releases resources.
     */
    @Override
    public void disconnect() throws VmManagerException {
        LT.entry(CLASS_NAME, "disconnect");
        // Any exception is only logged, not rethrown. This includes the NullPointerException
        // raised when connect never set the connection, so disconnect returns normally after any
        // failure.
        try {
			connection.disconnect();            
		} catch (Exception e) {
			LT.error(CLASS_NAME, "disconnect", e);
		}
        LT.exit(CLASS_NAME, "disconnect");
    }

    /**
     * Used to retrieve information about the VMware server. Creates ManagerInfo
     * object and fills it with some basic data.
     */
    @Override
    public ManagerInfo retrieveInfo() throws VmManagerException {
        LT.entry(CLASS_NAME, "retrieveInfo");
        // content comes from connect, so calling this before a successful connect throws a
        // NullPointerException. The result wraps four fields from the server's AboutInfo.
        AboutInfo about = content.getAbout();
        ManagerInfo info = new VMwareInfo(about.getApiType(), about.getVersion(), about.getFullName(), about.getApiVersion());
        LT.exit(CLASS_NAME, "retrieveInfo");
        return info;
    }

    /**
     * Retrieves inventory from VMware API server and arranges it to object
     * structure used by the model.
     * @param info 
     */
    @Override
    public Root retrieveHierarchy(final ManagerInfo info) throws VmManagerException {
    	LT.entry(CLASS_NAME, "retrieveHierarchy");
        // A new collector is created on each call and is given the cached port, the content and
        // both collection flags. The ManagerInfo passed in is forwarded to it unchanged.
        DataCollector retriever = new DataCollector();
        Root root = retriever.retrieveData(services, content, collectingHostnames, collectingHostSerials, info);
        LT.exit(CLASS_NAME, "retrieveHierarchy");
        return root;
    }
    
    @Override
    public LicensesInfo retrieveLicensesInfo(final String hostId) throws VmManagerException {
    	LT.entry(CLASS_NAME, "retrieveLicensesInfo");
    	// Like retrieveHierarchy, this uses a new collector and the cached port and content, and
    	// asks for the license data of one host id only.
    	DataCollector retriever = new DataCollector();
    	LicensesInfo licensesInfo = retriever.retrieveLicensesInfo(services, content, hostId);
    	LT.exit(CLASS_NAME, "retrieveLicensesInfo");
    	return licensesInfo;
    }
    
}
