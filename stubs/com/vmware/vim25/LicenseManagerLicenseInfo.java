/*
 * Replacement for VMware's vim25 JAX-WS client (com.vmware.vim25), which no registry serves.
 * Written from the project's callers (com.ibm.license.mgmt.vmmanager.vmware): a licence that the server holds.
 */

package com.vmware.vim25;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Unlike the vim25 class, this stub doesn't extend DynamicData and has no properties or labels
 * fields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LicenseManagerLicenseInfo", propOrder = {"licenseKey", "editionKey", "name", "total", "used", "costUnit"})
public class LicenseManagerLicenseInfo {

    protected String licenseKey;

    protected String editionKey;

    protected String name;

    protected int total;

    protected Integer used;

    protected String costUnit;

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String value) {
        this.licenseKey = value;
    }

    public String getEditionKey() {
        return editionKey;
    }

    public void setEditionKey(String value) {
        this.editionKey = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int value) {
        this.total = value;
    }

    public Integer getUsed() {
        return used;
    }

    public void setUsed(Integer value) {
        this.used = value;
    }

    public String getCostUnit() {
        return costUnit;
    }

    public void setCostUnit(String value) {
        this.costUnit = value;
    }
}
