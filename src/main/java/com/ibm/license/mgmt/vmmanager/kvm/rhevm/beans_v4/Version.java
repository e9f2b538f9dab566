package com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Version complex type.
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;complexType name="Version">
 *   &lt;complexContent>
 *     &lt;extension base="{}BaseResource">
 *       &lt;sequence>
 *         &lt;element name="build" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="full_version" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="major" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="minor" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="revision" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Version", propOrder = {
    "build",
    "fullVersion",
    "major",
    "minor",
    "revision"
})
public class Version extends BaseResource {

    protected Integer build;
    @XmlElement(name = "full_version")
    protected String fullVersion;
    protected Integer major;
    protected Integer minor;
    protected Integer revision;

    /**
     * Gets the value of the build property.
     * @return
     *     possible object is
     *     {@link Integer }
     */
    public Integer getBuild() {
        return build;
    }

    /**
     * Sets the value of the build property.
     * @param value
     *     allowed object is
     *     {@link Integer }
     */
    public void setBuild(Integer value) {
        this.build = value;
    }

    /**
     * Gets the status of the build property.
     * @return
     *     {@code true} if this property contains values, {@code false} otherwise
     */
    public boolean isSetBuild() {
        return (this.build!= null);
    }

    /**
     * Gets the value of the fullVersion property.
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getFullVersion() {
        return fullVersion;
    }

    /**
     * Sets the value of the fullVersion property.
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setFullVersion(String value) {
        this.fullVersion = value;
    }

    /**
     * Gets the value of the major property.
     * @return
     *     possible object is
     *     {@link Integer }
     */
    public Integer getMajor() {
        return major;
    }

    /**
     * Sets the value of the major property.
     * @param value
     *     allowed object is
     *     {@link Integer }
     */
    public void setMajor(Integer value) {
        this.major = value;
    }

    /**
     * Gets the status of the major property.
     * @return
     *     {@code true} if this property contains values, {@code false} otherwise
     */
    public boolean isSetMajor() {
        return (this.major!= null);
    }

    /**
     * Gets the value of the minor property.
     * @return
     *     possible object is
     *     {@link Integer }
     */
    public Integer getMinor() {
        return minor;
    }

    /**
     * Sets the value of the minor property.
     * @param value
     *     allowed object is
     *     {@link Integer }
     */
    public void setMinor(Integer value) {
        this.minor = value;
    }

    /**
     * Gets the status of the minor property.
     * @return
     *     {@code true} if this property contains values, {@code false} otherwise
     */
    public boolean isSetMinor() {
        return (this.minor!= null);
    }

    /**
     * Gets the value of the revision property.
     * @return
     *     possible object is
     *     {@link Integer }
     */
    public Integer getRevision() {
        return revision;
    }

    /**
     * Sets the value of the revision property.
     * @param value
     *     allowed object is
     *     {@link Integer }
     */
    public void setRevision(Integer value) {
        this.revision = value;
    }

    /**
     * Gets the status of the revision property.
     * @return
     *     {@code true} if this property contains values, {@code false} otherwise
     */
    public boolean isSetRevision() {
        return (this.revision!= null);
    }

}
