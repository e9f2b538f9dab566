package com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ActionableResource complex type.
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;complexType name="ActionableResource">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="actions" type="{}Actions" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActionableResource", propOrder = {
    "actions"
})
@XmlSeeAlso({
    BaseResources.class,
    BaseResource.class
})
public class ActionableResource {

    protected Actions actions;

    /**
     * Gets the value of the actions property.
     * @return
     *     possible object is
     *     {@link Actions }
     */
    public Actions getActions() {
        return actions;
    }

    /**
     * Sets the value of the actions property.
     * @param value
     *     allowed object is
     *     {@link Actions }
     */
    public void setActions(Actions value) {
        this.actions = value;
    }

}
