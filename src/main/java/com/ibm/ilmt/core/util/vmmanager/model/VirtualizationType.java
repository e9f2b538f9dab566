/*
 * Lists the supported virtualization technologies, each tied to a text that serves as both its
 * JAXB XML value and the key for the exact-match lookup in getByText. Static helpers convert a VM
 * manager type into one of these constants and turn each constant into an integer code, with fixed
 * fallbacks for input they do not match.
 */
package com.ibm.ilmt.core.util.vmmanager.model;

import com.ibm.ilmt.core.util.vmmanager.VMManagerConstants;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Type of the virtualization technology
 */
@XmlType(name="virtual_technology")
@XmlEnum
public enum VirtualizationType
{

    @XmlEnumValue("VSphere")
    VMWARE_V_SPHERE("VSphere"),
    @XmlEnumValue("Hyper-V")
    MICROSOFT_HYPER_V("Hyper-V"),
    @XmlEnumValue("KVM_RHEV-M")
    KVM_RHEVM("KVM_RHEV-M"),
    @XmlEnumValue("XEN_MANAGER")
    XEN_MANAGER("XEN_MANAGER"),
    @XmlEnumValue("ORACLE_VM")
    ORACLE_VM("ORACLE_VM"),
    @XmlEnumValue("NUTANIX")
    NUTANIX("NUTANIX");

    /**
     * Holds the same string as the constant's XmlEnumValue annotation, so the text lookup and the
     * XML form agree.
     */
    private String text;

    VirtualizationType(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }

    public static VirtualizationType getByText(String text)
    {
        for (VirtualizationType type : VirtualizationType.values())
        {
            // Case-sensitive linear search over all constants; a null or unknown text matches
            // nothing, so the method returns null.
            if (type.getText().equals(text))
                return type;
        }
        return null;
    }
    
    public static VirtualizationType getVirtualTypeFromVMManagerType(VMManagerConstants.VMManagerType type){
        VirtualizationType result;
        switch (type) {
        case VMWARE_V_SPHERE:
            result = VMWARE_V_SPHERE;
            break;
        case MICROSOFT_HYPER_V:
            result = MICROSOFT_HYPER_V;
            break;
        case KVM_RHEV_M:
            result =   KVM_RHEVM;
            break;
        case XEN_MANAGER:
            result =   XEN_MANAGER;
            break;
        case ORACLE_VM:
            result =   ORACLE_VM;
            break;
        case NUTANIX:
            result =   NUTANIX;
            break;
        // Any manager type not listed falls back to VMWARE_V_SPHERE, while a null type throws
        // NullPointerException at the switch.
        default:
            result =  VMWARE_V_SPHERE;
            break;
        }
        return result;
    }
    
    /**
     * Codes do not follow declaration order, for example MICROSOFT_HYPER_V gives 1 and
     * VMWARE_V_SPHERE gives 2; null and any unlisted constant give 99.
     */
    public static int toInteger(VirtualizationType x) {
        if (x == null)
            return 99;        
        switch (x) {
        case VMWARE_V_SPHERE:
            return 2;
        case MICROSOFT_HYPER_V:
            return 1;
        case KVM_RHEVM:
            return 3;
        case XEN_MANAGER:
            return 4;
        case ORACLE_VM:
            return 5;
        case NUTANIX:
            return 6;
        default:
            return 99;
        }
    }
}
