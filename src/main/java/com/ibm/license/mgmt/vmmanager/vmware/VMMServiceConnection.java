package com.ibm.license.mgmt.vmmanager.vmware;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VimService;

import java.util.Map;

import javax.xml.ws.BindingProvider;

/**
 * Class that is connecting to VMware server
 * and retrieves its service content.
 *
 */
public class VMMServiceConnection {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

    private final ManagedObjectReference SVC_INST_REF = new ManagedObjectReference();
    private static final String SVC_INST_NAME = "ServiceInstance";

    private VimService vimService;
    private VimPortType vimPort;
    private ServiceContent serviceContent;

    private boolean isConnected = false;

    private static final String CLASS_NAME = VMMServiceConnection.class.getName();

    /**
     * Connect to VMware server using web connection and uses
     * VMware web service reference to connect.
     *
     * @param urlStr
     * @param username
     * @param password
     * @param timeout
     * @throws Exception
     */
    public void connect(String urlStr, String username, String password, int timeout) throws Exception {

        if (vimPort != null)
            disconnect();

        SVC_INST_REF.setType(SVC_INST_NAME);
        SVC_INST_REF.setValue(SVC_INST_NAME);

        vimService = new VimService();

        vimPort = vimService.getVimPort();
        Map<String, Object> requestContext = ((BindingProvider) vimPort)
                .getRequestContext();

        //set endpoint, session and timeouts
        requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, urlStr);
        requestContext.put(BindingProvider.SESSION_MAINTAIN_PROPERTY, true);
        requestContext.put("com.sun.xml.internal.ws.request.timeout", (timeout*2));//twice the read timeout since we also use ConnectThread 
        requestContext.put("com.sun.xml.internal.ws.connect.timeout", timeout);
       
        //try to connect in a separate thread
        ConnectThread con = new ConnectThread();
        Thread t = new Thread(con);
        t.start(); 
        //make sure that this thread is finished or that the timeout is reached
        int elapsedTime = -timeout;
        while ((con.getStatus() == 0) && (timeout >= elapsedTime)) {
        	elapsedTime += 1000;
            try{
            	Thread.sleep(1000);
            } catch (Exception e) {
            	//don't do anything
            }
        }
        //check if the connection was done in the timeout
        if (con.getStatus() == 0) { //nope, we are still waiting for the ConnectThread to finish
        	LT.info(CLASS_NAME, "connect","Connection thread is still hanging after " + ((timeout*2)/1000) +  " seconds for VM Manager: " + urlStr + ". Stoping the connection thread and returning the error.");
        	t.interrupt();
        	if(t.isAlive()) {
        		t.stop();
        		t = null;
        		con = null;
            } 
        	throw new VmManagerException("CODVM0006E");
        }
        if (con.getStatus() == 2) { //some error occured during connection 
        	LT.info(CLASS_NAME, "connect","Some error occured during connecting to VM Manager: " + urlStr);
        	throw con.getException();
        } 
       //yay, the connection was successful
        
        if (serviceContent.getSessionManager() != null) {
            vimPort.login(serviceContent.getSessionManager(), username,
                    password, null);
        }

        isConnected = true;

    }

    /**
     * Disconnect from VMware server.
     *
     * @throws RuntimeFaultFaultMsg
     */
    public void disconnect() throws RuntimeFaultFaultMsg {
        if (isConnected) {
            vimPort.logout(serviceContent.getSessionManager());
        }
        isConnected = false;
    }

    
    /**
     * This class retrieves the service content from the VM Manager
     * in order to keep track of the status of the operation and retrieve the exception if any has occurred
     * 
     */
    private class ConnectThread implements Runnable{
    	/**
    	 * 0 = started
    	 * 1 = finished
    	 * 2 = error
    	 */
    	int status = 0; 
    	Exception e = null;
    	
    	public Exception getException(){
    		return e;
    	}
    	 
    	public int getStatus(){
    		return status;
    	}
    	
		@Override
		public void run() {
			try {
	            serviceContent = vimPort.retrieveServiceContent(SVC_INST_REF);
	        } catch (Exception e) { //some error occurred
	        	LT.error(CLASS_NAME, "run()", e);
	        	this.e = e;
	        	status = 2;
	        	return;
	        }
			status = 1; //everything is fine and retrieving the service content was successfull 
		}
    	
    	
    }
    
    
    /**
     * Gets retrieved service content.
     *
     * @return
     */
    public ServiceContent getServiceContent() {
        return serviceContent;
    }

    /**
     * Get VMware API service.
     *
     * @return
     */
    public VimPortType getService() {
        return vimPort;
    }

    public boolean isConnected() {
        return isConnected;
    }
}
