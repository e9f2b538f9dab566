/*
 * Holds the fields shared by the version 3 API's resources, bound by JAXB directly to the fields.
 * XmlSeeAlso adds the listed subclasses to any JAXB context built for this class. Each isSet
 * method reports only whether its field is non-null, so a missing attribute or element reads as
 * unset.
 */
package com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * A resource of the RHEV-M 3 API: its ID and link, and its name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BaseResource", propOrder = {"name"})
@XmlSeeAlso({Version.class, VM.class, Host.class, Cluster.class})
public class BaseResource {

    // Read from XML attributes of the resource element, not from child elements.
    @XmlAttribute(name = "id")
    protected String id;

    @XmlAttribute(name = "href")
    protected String href;

    // The only element here; JAXB places base-class elements before those of subclasses.
    protected String name;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public boolean isSetId() {
        return (this.id!= null);
    }

    public String getHref() {
        return href;
    }

    public void setHref(String value) {
        this.href = value;
    }

    public boolean isSetHref() {
        return (this.href!= null);
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name!= null);
    }
}
