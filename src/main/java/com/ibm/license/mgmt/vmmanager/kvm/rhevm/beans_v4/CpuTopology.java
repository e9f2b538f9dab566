package com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CpuTopology complex type.
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;complexType name="CpuTopology">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="cores" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="sockets" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CpuTopology", propOrder = {
    "cores",
    "sockets"
})
public class CpuTopology {

    protected Integer cores;
    protected Integer sockets;

    /**
     * Gets the value of the cores property.
     * @return
     *     possible object is
     *     {@link Integer }
     */
    public Integer getCores() {
        return cores;
    }

    /**
     * Sets the value of the cores property.
     * @param value
     *     allowed object is
     *     {@link Integer }
     */
    public void setCores(Integer value) {
        this.cores = value;
    }

    /**
     * Gets the status of the cores property.
     * @return
     *     {@code true} if this property contains values, {@code false} otherwise
     */
    public boolean isSetCores() {
        return (this.cores!= null);
    }

    /**
     * Gets the value of the sockets property.
     * @return
     *     possible object is
     *     {@link Integer }
     */
    public Integer getSockets() {
        return sockets;
    }

    /**
     * Sets the value of the sockets property.
     * @param value
     *     allowed object is
     *     {@link Integer }
     */
    public void setSockets(Integer value) {
        this.sockets = value;
    }

    /**
     * Gets the status of the sockets property.
     * @return
     *     {@code true} if this property contains values, {@code false} otherwise
     */
    public boolean isSetSockets() {
        return (this.sockets!= null);
    }

}
