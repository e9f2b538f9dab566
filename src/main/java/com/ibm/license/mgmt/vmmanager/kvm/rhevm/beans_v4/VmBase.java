package com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for VmBase complex type.
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;complexType name="VmBase">
 *   &lt;complexContent>
 *     &lt;extension base="{}BaseResource">
 *       &lt;sequence>
 *         &lt;element name="cpu" type="{}Cpu" minOccurs="0"/>
 *         &lt;element name="type" type="{}VmType" minOccurs="0"/>
 *         &lt;element name="cluster" type="{}Cluster" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VmBase", propOrder = {
    "cpu",
    "type",
    "cluster"
})
@XmlSeeAlso({
    Vm.class
})
public class VmBase extends BaseResource {

    protected Cpu cpu;
    @XmlSchemaType(name = "string")
    protected VmType type;
    protected Cluster cluster;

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
     * Gets the value of the type property.
     * @return
     *     possible object is
     *     {@link VmType }
     */
    public VmType getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * @param value
     *     allowed object is
     *     {@link VmType }
     */
    public void setType(VmType value) {
        this.type = value;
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
