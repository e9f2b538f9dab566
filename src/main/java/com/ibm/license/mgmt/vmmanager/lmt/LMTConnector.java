/*
 * Uploads a single file to a remote HTTP endpoint through the Apache Wink REST client and turns
 * the outcome into VmManagerException codes. setFile must run before connect, because connect
 * reads the stored path, builds a fresh client, and posts the file's raw bytes with the password
 * passed as a token query parameter. Any response other than 200, and every client or I/O failure,
 * is logged through LT and rethrown with a message code. The other Connector operations do nothing
 * or return null.
 */
package com.ibm.license.mgmt.vmmanager.lmt;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.ilmt.core.util.vmmanager.model.ManagerInfo;
import com.ibm.ilmt.core.util.vmmanager.model.Root;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.vmmanager.Connector;
import com.ibm.license.mgmt.vmmanager.net.FakeManagerTrustAllCerts;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;

import org.apache.wink.client.ClientAuthenticationException;
import org.apache.wink.client.ClientConfig;
import org.apache.wink.client.ClientResponse;
import org.apache.wink.client.ClientRuntimeException;
import org.apache.wink.client.ClientWebException;
import org.apache.wink.client.Resource;
import org.apache.wink.client.RestClient;

public class LMTConnector implements Connector {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private static final String CLASS_NAME = LMTConnector.class.getName();

    /**
     * Null until the first connect call, and replaced by a new client on every call; the getter
     * exposes whichever client was built last.
     */
    private RestClient winkRestClient = null;

    public RestClient getWinkRestClient() {
        return winkRestClient;
    }

    /**
     * The constructor always overwrites this default.
     */
    private boolean ignoreCertificates = true;

    /**
     * Stays null until setFile is called; connect then fails when building the File, and the
     * generic catch reports it as CODVM0002E.
     */
    private String filePath = null;

    public LMTConnector(boolean ignoreCertificates) {
        this.ignoreCertificates = ignoreCertificates;
    }

    @Override
    public void connect(String url, String login, String password, int timeoutValue) throws VmManagerException {
    	LT.entry(CLASS_NAME, "connect"); //$NON-NLS-1$
        InputStream is = null;
        try {            
            // The path is checked before any network work, so a missing file or a directory fails
            // with CODVM0012E and sends no request.
            File file = new File(this.filePath);
            if (!file.exists() || !file.isFile()) {
                LT.error(CLASS_NAME, "connect", "The file could not be sent. It does not exist");
                throw new VmManagerException("CODVM0012E"); //$NON-NLS-1$
            }

            ClientConfig clientConfig = createClientConfig(timeoutValue);
            winkRestClient = new RestClient(clientConfig);

            // Issue the connection.
            String connectionUrl = url + "?token=" + password;
            Resource resource = winkRestClient.resource(connectionUrl);
            
            LT.info(CLASS_NAME, "connect", "Trying to connect to IBM License Reporter at " + url);
            // Sink over internal errors about response from wink
            PrintStream tmpSE = System.err;
            // System.err is process-wide, so output written there by any thread is discarded until
            // the inner finally restores the saved stream, even when post throws.
            System.setErr(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                }
            }));
            is = new FileInputStream(file);
            ClientResponse response;
            try {
                // Only the file's name, not its directory, goes in the filename header; the body
                // is the file's bytes as an octet stream.
                response = resource.header("filename", new String[] { file.getName() }).//$NON-NLS-1$
                        contentType("application/octet-stream").accept(new String[] { "text/plain" }).//$NON-NLS-1$ //$NON-NLS-2$
                        post(ClientResponse.class, is);
            } finally {
                // Release error sink
                System.setErr(tmpSE);
            }

            int statusCode = response.getStatusCode();
            if (statusCode != 200) {
                // Integer division picks out the 3xx range: 302/100 is 3, giving CODVM0002E. Any
                // other non-200 code, such as 201 or 500, falls to CODVM0000E with the url and the
                // code.
                if (statusCode / 100 == 3) {
                    // Avoid redirections
                    LT.info(CLASS_NAME, "connect",
                            String.format(
                                    "The following response code was returned while connecting to VM Manager %s: responseCode = %s. Redirection not supported.",
                                    url, statusCode)); //$NON-NLS-1$
                    throw new VmManagerException("CODVM0002E", new Object[] { url }); //$NON-NLS-1$
                }
                else {
                    LT.info(CLASS_NAME, "connect", String.format(
                            "The following response code was returned while connecting to VM Manager %s: HTTP responseCode = %s",
                            url, statusCode)); //$NON-NLS-1$
                    LT.info(CLASS_NAME, "connect", String.format("The following response was returned by server: %s",
                            response.getEntity(String.class)));
                    throw new VmManagerException("CODVM0000E", new Object[] { url, statusCode }); //$NON-NLS-1$
                }
            }
            else {
                LT.info(CLASS_NAME, "connect", String.format("The following response was returned by server: %s",
                        response.getEntity(String.class)));
            }

        } catch (ClientWebException cwe) {
            // Wink can report an error response as this exception rather than returning it; it is
            // logged like the branch above but always mapped to CODVM0002E.
            LT.info(CLASS_NAME, "connect", String.format(
                    "The following response code was returned while connecting to VM Manager %s: HTTP responseCode = %s",
                    url, cwe.getResponse().getStatusCode())); //$NON-NLS-1$
            LT.info(CLASS_NAME, "connect", String.format("The following response was returned by server: %s",
                    cwe.getResponse().getEntity(String.class)));
            throw new VmManagerException("CODVM0002E", new Object[]{url});
        } catch (ClientAuthenticationException cae) {
            LT.error(CLASS_NAME, "connect", cae);
            throw new VmManagerException("CODVM0003E", cae); //$NON-NLS-1$
        } catch (ClientRuntimeException cre) {
            LT.error(CLASS_NAME, "connect", cre);
            throw new VmManagerException("CODVM0002E", cre); //$NON-NLS-1$
        } catch (MalformedURLException mue) {
            LT.info(CLASS_NAME, "connect", "Malformed url: " + url); //$NON-NLS-1$
            LT.error(CLASS_NAME, "connect", mue);
            throw new VmManagerException("CODIF8197E", mue); //$NON-NLS-1$
        } catch (VmManagerException vme) {
            // Rethrown unchanged so that codes set above, such as CODVM0012E, are not rewrapped by
            // the generic catch below.
            LT.error(CLASS_NAME, "connect", vme);
            throw vme;
        } catch (Exception exc) {
            LT.error(CLASS_NAME, "connect", exc);
            throw new VmManagerException("CODVM0002E", exc); //$NON-NLS-1$
        } finally {
            // If close fails while another exception is already propagating, the CODVM0002E thrown
            // here replaces that exception.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ioe) {
                LT.error(CLASS_NAME, "connect", ioe);
                throw new VmManagerException("CODVM0002E", ioe); //$NON-NLS-1$
            }
        }

        // Reached only on success; every error path leaves the method before the exit is logged.
        LT.exit(CLASS_NAME, "connect");
    }

    /**
     * Creates a Wink client configuration with the given connect timeout.
     *
     * @param timeOutValue
     *            connect timeout
     */
    private ClientConfig createClientConfig(int timeOutValue) throws MalformedURLException, VmManagerException {
        // Disable certificates hostname discrepancies
        FakeManagerTrustAllCerts.setIgnoreHostnameVerifier();
        if (ignoreCertificates) {
            // Disable certificates validation
            FakeManagerTrustAllCerts.setIgnoreCertificates("TLSv1.2", false);
        }

        ClientConfig clientConfig = new ClientConfig();
        clientConfig.setBypassHostnameVerification(true);
        
        // The value is passed unchanged and only the connect timeout is set; reading the response
        // has no timeout here.
        clientConfig.connectTimeout(timeOutValue);

        return clientConfig;
    }

    /**
     * The client built by connect is kept after this call, so the getter can still return it.
     */
    @Override
    public void disconnect() throws VmManagerException {
    }

    /**
     * This connector supplies no manager information.
     */
    @Override
    public ManagerInfo retrieveInfo() throws VmManagerException {
        return null;
    }

    /**
     * No hierarchy is built; the managerInfo argument is ignored.
     */
    @Override
    public Root retrieveHierarchy(ManagerInfo managerInfo) throws VmManagerException {
        return null;
    }

    /**
     * Only stores the path; connect checks whether it exists.
     */
    @Override
    public void setFile(String filePath) {
        this.filePath = filePath;
    }
}
