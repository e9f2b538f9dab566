/*
 * Replacement for VMware's vim25 JAX-WS client (com.vmware.vim25), which no registry serves.
 * Written from the project's callers (com.ibm.license.mgmt.vmmanager.vmware): the root objects of a vCenter or ESX server.
 */

package com.vmware.vim25;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds five of the properties of vim25's ServiceContent and extends nothing; the public class
 * extends DynamicData and also carries references such as viewManager, searchIndex and
 * userDirectory.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ServiceContent", propOrder = {"rootFolder", "propertyCollector", "about", "sessionManager", "licenseManager"})
public class ServiceContent {

    protected ManagedObjectReference rootFolder;

    protected ManagedObjectReference propertyCollector;

    protected AboutInfo about;

    protected ManagedObjectReference sessionManager;

    protected ManagedObjectReference licenseManager;

    public ManagedObjectReference getRootFolder() {
        return rootFolder;
    }

    public void setRootFolder(ManagedObjectReference value) {
        this.rootFolder = value;
    }

    public ManagedObjectReference getPropertyCollector() {
        return propertyCollector;
    }

    public void setPropertyCollector(ManagedObjectReference value) {
        this.propertyCollector = value;
    }

    public AboutInfo getAbout() {
        return about;
    }

    public void setAbout(AboutInfo value) {
        this.about = value;
    }

    public ManagedObjectReference getSessionManager() {
        return sessionManager;
    }

    public void setSessionManager(ManagedObjectReference value) {
        this.sessionManager = value;
    }

    public ManagedObjectReference getLicenseManager() {
        return licenseManager;
    }

    public void setLicenseManager(ManagedObjectReference value) {
        this.licenseManager = value;
    }
}
