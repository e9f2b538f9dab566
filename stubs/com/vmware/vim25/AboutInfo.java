/*
 * Replacement for VMware's vim25 JAX-WS client (com.vmware.vim25), which no registry serves.
 * Written from the project's callers (com.ibm.license.mgmt.vmmanager.vmware): what the server says of itself.
 */

package com.vmware.vim25;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds seven of the public AboutInfo's properties and extends nothing, whereas vim25's AboutInfo
 * extends DynamicData and adds fields such as osType and productLineId.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AboutInfo", propOrder = {"name", "fullName", "vendor", "version", "build", "apiType", "apiVersion"})
public class AboutInfo {

    protected String name;

    protected String fullName;

    protected String vendor;

    protected String version;

    protected String build;

    protected String apiType;

    protected String apiVersion;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String value) {
        this.fullName = value;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String value) {
        this.vendor = value;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public String getBuild() {
        return build;
    }

    public void setBuild(String value) {
        this.build = value;
    }

    public String getApiType() {
        return apiType;
    }

    public void setApiType(String value) {
        this.apiType = value;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String value) {
        this.apiVersion = value;
    }
}
