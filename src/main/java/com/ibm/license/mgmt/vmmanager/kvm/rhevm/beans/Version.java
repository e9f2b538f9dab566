/*
 * Binds an API version of the version 3 model: major, minor, build and revision are attributes,
 * and id, href and name come from the base class. Integer fields stay null for a missing
 * attribute, so a caller must check isSet before unboxing. Because propOrder is empty, only the
 * base class contributes child elements.
 */
package com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A version of the RHEV-M 3 API; its numbers are attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Version", propOrder = {})
public class Version extends BaseResource {

    // Unboxing to int while this is null throws NullPointerException.
    @XmlAttribute(name = "major")
    protected Integer major;

    @XmlAttribute(name = "minor")
    protected Integer minor;

    @XmlAttribute(name = "build")
    protected Integer build;

    @XmlAttribute(name = "revision")
    protected Integer revision;

    public Integer getMajor() {
        return major;
    }

    public void setMajor(Integer value) {
        this.major = value;
    }

    public boolean isSetMajor() {
        return (this.major!= null);
    }

    public Integer getMinor() {
        return minor;
    }

    public void setMinor(Integer value) {
        this.minor = value;
    }

    public boolean isSetMinor() {
        return (this.minor!= null);
    }

    public Integer getBuild() {
        return build;
    }

    public void setBuild(Integer value) {
        this.build = value;
    }

    public boolean isSetBuild() {
        return (this.build!= null);
    }

    public Integer getRevision() {
        return revision;
    }

    public void setRevision(Integer value) {
        this.revision = value;
    }

    public boolean isSetRevision() {
        return (this.revision!= null);
    }
}
