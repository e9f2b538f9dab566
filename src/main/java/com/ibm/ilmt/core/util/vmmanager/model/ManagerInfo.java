/*
 * A mutable holder of five strings, each with a getter and setter, and a toString that joins them;
 * no value is checked, so any field may stay null.
 */
package com.ibm.ilmt.core.util.vmmanager.model;

import com.ibm.ilmt.common.util.copyright.Copyright;

/**
 * What a VM manager says of itself: its name and versions. The connectors fill it, or
 * subclass it to read the versions from the manager's own version string.
 */
public class ManagerInfo {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Protected rather than private, so that a subclass can fill the fields directly while it
     * parses a version string, without going through the setters.
     */
    protected String managerName;

    protected String version;

    protected String shortVersion;

    protected String apiVersion;

    protected String description;

    public String getManagerName() {
        return managerName;
    }

    public void setManagerName(String managerName) {
        this.managerName = managerName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getShortVersion() {
        return shortVersion;
    }

    public void setShortVersion(String shortVersion) {
        this.shortVersion = shortVersion;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // String concatenation prints an unset field as null; for example, setting only the name
        // to m gives "name=m, version=null, shortVersion=null, apiVersion=null, description=null".
        return "name=" + managerName + ", version=" + version + ", shortVersion=" + shortVersion
                + ", apiVersion=" + apiVersion + ", description=" + description;
    }
}
