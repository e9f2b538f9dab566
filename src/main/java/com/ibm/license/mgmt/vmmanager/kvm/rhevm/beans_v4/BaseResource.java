/*
 * Holds the fields shared by the version 4 API's resources: id and href are attributes, and name,
 * description and comment are elements in that order. XmlSeeAlso adds the listed subclasses to the
 * JAXB context, and ActionableResource is the parent type. Each isSet method only tests its field
 * for null.
 */
package com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * A resource of the RHV 4 API: its ID and link, name, description and comment.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BaseResource", propOrder = {"name", "description", "comment"})
@XmlSeeAlso({Version.class, Host.class, Cluster.class, VmBase.class})
public class BaseResource extends ActionableResource {

    // Read from XML attributes of the resource element.
    @XmlAttribute(name = "id")
    protected String id;

    @XmlAttribute(name = "href")
    protected String href;

    // These three elements come before any elements that subclasses declare.
    protected String name;

    protected String description;

    protected String comment;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public boolean isSetDescription() {
        return (this.description!= null);
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String value) {
        this.comment = value;
    }

    public boolean isSetComment() {
        return (this.comment!= null);
    }
}
