/*
 * Each constant stores a string that toString returns in place of the constant name.
 */
package com.ibm.license.mgmt.vmmanager.vmware.enumeration;

public enum MoAttribute
{
    /**
     * Here toString yields "name", not "MO_NAME".
     */
    MO_NAME("name");

    private String name;
    private MoAttribute(String name){
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
