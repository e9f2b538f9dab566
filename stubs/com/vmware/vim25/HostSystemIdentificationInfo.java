/*
 * Replacement for VMware's vim25 JAX-WS client (com.vmware.vim25), which no registry serves.
 * Written from the project's callers (com.ibm.license.mgmt.vmmanager.vmware): an identifier of a host, such as its service tag.
 */

package com.vmware.vim25;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HostSystemIdentificationInfo", propOrder = {"identifierValue", "identifierType"})
public class HostSystemIdentificationInfo {

    protected String identifierValue;

    protected ElementDescription identifierType;

    public String getIdentifierValue() {
        return identifierValue;
    }

    public void setIdentifierValue(String value) {
        this.identifierValue = value;
    }

    public ElementDescription getIdentifierType() {
        return identifierType;
    }

    public void setIdentifierType(ElementDescription value) {
        this.identifierType = value;
    }
}
