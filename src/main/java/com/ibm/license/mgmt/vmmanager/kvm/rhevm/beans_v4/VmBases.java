package com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for VmBases complex type.
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;complexType name="VmBases">
 *   &lt;complexContent>
 *     &lt;extension base="{}BaseResources">
 *       &lt;sequence>
 *         &lt;element name="vm_base" type="{}VmBase" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VmBases", propOrder = {
    "vmBases"
})
public class VmBases extends BaseResources {

    @XmlElement(name = "vm_base")
    protected List<VmBase> vmBases;

    /**
     * Gets the value of the vmBases property.
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the vmBase property.
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getVmBases().add(newItem);
     * </pre>
     * <p>Objects of the following type(s) are allowed in the list
     * {@link VmBase }
     */
    public List<VmBase> getVmBases() {
        if (vmBases == null) {
            vmBases = new ArrayList<>();
        }
        return this.vmBases;
    }

}
