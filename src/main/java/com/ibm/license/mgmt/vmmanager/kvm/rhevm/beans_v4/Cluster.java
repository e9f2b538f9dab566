package com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Cluster complex type.
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;complexType name="Cluster">
 *   &lt;complexContent>
 *     &lt;extension base="{}BaseResource">
 *       &lt;sequence>
 *         &lt;element name="cpu" type="{}Cpu" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Cluster", propOrder = {
    "cpu"
})
public class Cluster extends BaseResource {

    protected Cpu cpu;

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

}
