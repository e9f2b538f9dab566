package com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A page of clusters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Clusters", propOrder = {"clusters"})
@XmlRootElement(name = "clusters")
public class Clusters {

    @XmlElement(name = "cluster")
    protected List<Cluster> clusters;

    // Creates the list lazily, so callers never get null. It returns the live list, so changes to
    // it change the bean.
    public List<Cluster> getClusters() {
        if (clusters == null) {
            clusters = new ArrayList<>();
        }
        return this.clusters;
    }
}
