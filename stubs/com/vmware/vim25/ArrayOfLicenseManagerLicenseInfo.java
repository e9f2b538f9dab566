/*
 * Replacement for VMware's vim25 JAX-WS client (com.vmware.vim25), which no registry serves.
 * Written from the project's callers (com.ibm.license.mgmt.vmmanager.vmware): a list of licences.
 */

package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfLicenseManagerLicenseInfo", propOrder = {"licenseManagerLicenseInfo"})
public class ArrayOfLicenseManagerLicenseInfo {

    @XmlElement(name = "LicenseManagerLicenseInfo")
    protected List<LicenseManagerLicenseInfo> licenseManagerLicenseInfo;

    public List<LicenseManagerLicenseInfo> getLicenseManagerLicenseInfo() {
        if (licenseManagerLicenseInfo == null) {
            licenseManagerLicenseInfo = new ArrayList<LicenseManagerLicenseInfo>();
        }
        return this.licenseManagerLicenseInfo;
    }
}
