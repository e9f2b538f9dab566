package com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Host complex type.
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;complexType name="Host">
 *   &lt;complexContent>
 *     &lt;extension base="{}BaseResource">
 *       &lt;sequence>
 *         &lt;element name="address" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="cpu" type="{}Cpu" minOccurs="0"/>
 *         &lt;element name="port" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="status" type="{}HostStatus" minOccurs="0"/>
 *         &lt;element name="status_detail" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="summary" type="{}VmSummary" minOccurs="0"/>
 *         &lt;element name="type" type="{}HostType" minOccurs="0"/>
 *         &lt;element name="cluster" type="{}Cluster" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Host", propOrder = {
    "address",
    "cpu",
    "port",
    "status",
    "statusDetail",
    "summary",
    "type",
    "cluster"
})
public class Host extends BaseResource {

    protected String address;
    protected Cpu cpu;
    protected Integer port;
    @XmlSchemaType(name = "string")
    protected HostStatus status;
    @XmlElement(name = "status_detail")
    protected String statusDetail;
    protected VmSummary summary;
    @XmlSchemaType(name = "string")
    protected HostType type;
    protected Cluster cluster;

    /**
     * Gets the value of the address property.
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getAddress() {
        return address;
    }

    /**
     * Sets the value of the address property.
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setAddress(String value) {
        this.address = value;
    }

    /**
     * Gets the value of the cpu property.
     * @return
     *     possible object is
     *     {@link Cpu }
     */
    public Cpu getCpu() {
        return cpu;
    }

    /**
     * Sets the value of the cpu property.
     * @param value
     *     allowed object is
     *     {@link Cpu }
     */
    public void setCpu(Cpu value) {
        this.cpu = value;
    }

    /**
     * Gets the status of the cpu property.
     * @return
     *     {@code true} if this property contains values, {@code false} otherwise
     */
    public boolean isSetCpu() {
        return (this.cpu!= null);
    }

    /**
     * Gets the value of the port property.
     * @return
     *     possible object is
     *     {@link Integer }
     */
    public Integer getPort() {
        return port;
    }

    /**
     * Sets the value of the port property.
     * @param value
     *     allowed object is
     *     {@link Integer }
     */
    public void setPort(Integer value) {
        this.port = value;
    }

    /**
     * Gets the value of the status property.
     * @return
     *     possible object is
     *     {@link HostStatus }
     */
    public HostStatus getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     * @param value
     *     allowed object is
     *     {@link HostStatus }
     */
    public void setStatus(HostStatus value) {
        this.status = value;
    }

    /**
     * Gets the status of the status property.
     * @return
     *     {@code true} if this property contains values, {@code false} otherwise
     */
    public boolean isSetStatus() {
        return (this.status!= null);
    }

    /**
     * Gets the value of the statusDetail property.
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getStatusDetail() {
        return statusDetail;
    }

    /**
     * Sets the value of the statusDetail property.
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setStatusDetail(String value) {
        this.statusDetail = value;
    }

    /**
     * Gets the value of the summary property.
     * @return
     *     possible object is
     *     {@link VmSummary }
     */
    public VmSummary getSummary() {
        return summary;
    }

    /**
     * Sets the value of the summary property.
     * @param value
     *     allowed object is
     *     {@link VmSummary }
     */
    public void setSummary(VmSummary value) {
        this.summary = value;
    }

    /**
     * Gets the value of the type property.
     * @return
     *     possible object is
     *     {@link HostType }
     */
    public HostType getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * @param value
     *     allowed object is
     *     {@link HostType }
     */
    public void setType(HostType value) {
        this.type = value;
    }

    /**
     * Gets the status of the type property.
     * @return
     *     {@code true} if this property contains values, {@code false} otherwise
     */
    public boolean isSetType() {
        return (this.type!= null);
    }

    /**
     * Gets the value of the cluster property.
     * @return
     *     possible object is
     *     {@link Cluster }
     */
    public Cluster getCluster() {
        return cluster;
    }

    /**
     * Sets the value of the cluster property.
     * @param value
     *     allowed object is
     *     {@link Cluster }
     */
    public void setCluster(Cluster value) {
        this.cluster = value;
    }

}
