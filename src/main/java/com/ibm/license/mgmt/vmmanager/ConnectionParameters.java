/*
 * Holds the settings needed to reach one virtualization manager: address, credentials, manager
 * type, a timeout, a credential-sharing flag and, for Hyper-V, a communication interface.
 * Instances are mutable through setters and are read by ConnectorFactory to pick and configure a
 * connector. Equality covers every field, while the hash mixes only the nullable object fields. So
 * equal instances always hash alike, and instances differing only in timeout or the sharing flag
 * collide.
 */
package com.ibm.license.mgmt.vmmanager;

import com.ibm.ilmt.core.util.vmmanager.VMManagerConstants.VMManagerCommunicationInterface;
import com.ibm.ilmt.core.util.vmmanager.VMManagerConstants.VMManagerType;

import java.util.Objects;

public class ConnectionParameters {

    private String url;
    private String login;
    private String password;
    /**
     * Null unless set through setProtocol or copied; ConnectorFactory treats null or an interface
     * number of 0 as the default Hyper-V connector and any other number as the PowerShell one.
     */
    private VMManagerCommunicationInterface protocol; //Used for HyperV
    private VMManagerType managerType;
    private boolean shareCredentials;
    private int timeout;

    /**
     * Every other field keeps its default: null strings and protocol, a false sharing flag and a
     * timeout of 0.
     */
    public ConnectionParameters(VMManagerType i_managerType) {
        this.managerType = i_managerType;
    }

    public ConnectionParameters(String i_url, String i_login, String i_password, VMManagerType i_managerType, boolean shareCredentials, int timeout) {
        this.url = i_url;
        this.login = i_login;
        this.password = i_password;
        // This constructor never takes a protocol, so callers needing a non-default Hyper-V
        // interface must call setProtocol afterwards.
        this.protocol = null;
        this.managerType = i_managerType;
        this.shareCredentials = shareCredentials;
        this.timeout = timeout;
    }

    /**
     * Field-by-field copy through the getters; the strings and enum values are shared with the
     * source, and the result equals the source.
     */
    public ConnectionParameters(ConnectionParameters params) {
        this.url = params.getUrl();
        this.login = params.getLogin();
        this.password = params.getPassword();
        this.protocol = params.getProtocol();
        this.managerType = params.getManagerType();
        this.shareCredentials = params.isShareCredentials();
        this.timeout = params.getTimeout();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        if (!(other instanceof ConnectionParameters)) {
            return false;
        }

        ConnectionParameters otherParameters = (ConnectionParameters) other;
        // Nullable fields compare with Objects.equals, so two nulls match; the flag and timeout
        // compare as primitives.
        return (Objects.equals(otherParameters.getUrl(), this.getUrl())
                && Objects.equals(otherParameters.getLogin(), this.getLogin())
                && Objects.equals(otherParameters.getPassword(),this.getPassword())
                && Objects.equals(otherParameters.getProtocol(),this.getProtocol())
                && Objects.equals(otherParameters.getManagerType(),this.getManagerType())
                && otherParameters.isShareCredentials() == this.isShareCredentials()
                && otherParameters.getTimeout() == this.getTimeout());
    }

    @Override
    public int hashCode() {

        // Sums the hashes of the non-null object fields, and int overflow wraps silently. Leaving
        // out shareCredentials and timeout keeps it consistent with equals, since equal objects
        // still give equal sums.
        int hash = 0;
        if (url!=null) {
            hash+=url.hashCode();
        }
        if ( login!= null) {
            hash+=login.hashCode();
        }
        if (password!=null) {
            hash+=password.hashCode();
        }
        if (protocol!=null) {
            hash+=protocol.hashCode();
        }
        if (managerType!=null) {
            hash+=managerType.hashCode();
        }
        return hash;
    }

    /**
     * These three checks call equals on managerType, so they throw NullPointerException when no
     * type was set.
     */
    public boolean isManagerMicrosoftHyperV() {
        return managerType.equals(VMManagerType.MICROSOFT_HYPER_V);
    }

    public boolean isManagerKvmRhev_M() {
        return managerType.equals(VMManagerType.KVM_RHEV_M);
    }

    public boolean isManagerVMWare() {
        return managerType.equals(VMManagerType.VMWARE_V_SPHERE);
    }




    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public VMManagerCommunicationInterface getProtocol() {
        return protocol;
    }

    public void setProtocol(VMManagerCommunicationInterface protocol) {
        this.protocol = protocol;
    }

    public VMManagerType getManagerType() {
        return managerType;
    }

    public void setManagerType(VMManagerType managerType) {
        this.managerType = managerType;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isShareCredentials() {
        return shareCredentials;
    }

    public void setShareCredentials(boolean shareCredentials) {
        this.shareCredentials = shareCredentials;
    }



}
