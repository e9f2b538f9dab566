/*
 * Replacement for VMware's vim25 JAX-WS client (com.vmware.vim25), which no registry serves.
 * Written from the project's callers (com.ibm.license.mgmt.vmmanager.vmware): one collected property, its path and value;
 * the value's XML type (xsi:type) gives its Java type.
 */
package com.vmware.vim25;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DynamicProperty", propOrder = {"name", "val"})
@XmlSeeAlso({ManagedObjectReference.class, ArrayOfManagedObjectReference.class, ArrayOfHostCpuPackage.class,
        ArrayOfHostSystemIdentificationInfo.class, ArrayOfLicenseManagerLicenseInfo.class,
        HostSystemConnectionState.class, VirtualMachinePowerState.class})
public class DynamicProperty {

    protected String name;

    protected Object val;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public Object getVal() {
        return val;
    }

    public void setVal(Object value) {
        this.val = value;
    }
}
