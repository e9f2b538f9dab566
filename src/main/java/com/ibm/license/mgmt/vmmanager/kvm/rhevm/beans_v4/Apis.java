package com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Apis complex type.
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;complexType name="Apis">
 *   &lt;complexContent>
 *     &lt;extension base="{}BaseResources">
 *       &lt;sequence>
 *         &lt;element name="api" type="{}Api" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Apis", propOrder = {
    "apis"
})
public class Apis extends BaseResources {

    @XmlElement(name = "api")
    protected List<Api> apis;

    /**
     * Gets the value of the apis property.
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the api property.
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getApis().add(newItem);
     * </pre>
     * <p>Objects of the following type(s) are allowed in the list
     * {@link Api }
     */
    public List<Api> getApis() {
        if (apis == null) {
            apis = new ArrayList<>();
        }
        return this.apis;
    }

}
