package com.ibm.license.mgmt.vmmanager.preprocessing;

import com.ibm.ilmt.core.util.vmmanager.model.Cluster;
import com.ibm.ilmt.core.util.vmmanager.model.Guest;
import com.ibm.ilmt.core.util.vmmanager.model.Host;
import com.ibm.ilmt.core.util.vmmanager.model.Root;
import com.ibm.license.mgmt.util.logging.LT;

import java.util.ArrayList;
import java.util.List;

/**
 * Parent class for preprocessors of the results of the vmManager package
 */

public abstract class AbstractPreprocessor {
  final static private String CLASS_NAME = AbstractPreprocessor.class.getName();

  /**
   * Root of the vmManager model being preprocessed.
   */
  protected Root root;

  /**
   * Sets the root.
   *
   * @param root the root to set
   */
  public void setRoot(Root root)
  {
    this.root = root;
  }

  /**
   * Updates entries in the site of objects read by vmManager package.
   *
   * @param root first level entry in the vmManager model.
   */
  public void preprocess(Root root)
  {
    LT.debug(CLASS_NAME, "preprocess", "preprocessing started");
    this.root = root;
    List<Cluster> clusters = new ArrayList<>(root.getClusters());
    for (Cluster cluster : clusters) {
      List<Host> hosts = new ArrayList<>(cluster.getHosts());
      for (Host host : hosts) {
        List<Guest> guests = new ArrayList<>(host.getVMs());
        for (Guest guest : guests) {
          processGuest(guest, host, cluster);
        }
        processHost(host, cluster);
      }
    }
    List<Host> hosts = new ArrayList<>(root.getHosts());
    for (Host host : hosts) {
      List<Guest> guests = new ArrayList<>(host.getVMs());
      for (Guest guest : guests) {
        processGuest(guest, host, null);
      }
      processHost(host, null);
    }
    preprocessFinished();
    LT.debug(CLASS_NAME, "preprocess", "preprocessing finished");
  }

  /**
   * Process cluster.
   *
   * @param cluster cluster read by vmManager package
   * @return false if processor wants to remove cluster from vmManager structure
   */
  protected boolean processCluster(Cluster cluster)
  {
    return true;
  }

  /**
   * Process host.
   *
   * @param host the host
   * @param parentCluster the parent cluster
   * @return false if processor wants to remove host from vmManager structure
   */
  protected boolean processHost(Host host, Cluster parentCluster)
  {
    return true;
  }

  /**
   * Process guest.
   *
   * @param guest the guest
   * @param parentHost the parent host
   * @param parentCluster the parent cluster
   * @return false if processor wants to remove guest from vmManager structure
   */
  protected boolean processGuest(Guest guest, Host parentHost, Cluster parentCluster)
  {
    return true;
  }

  /**
   * Called at the end of {@link #preprocess(Root)}. Can be used to operations depends on whole
   * data from vmManager, not when each single object is available.
   */
  protected void preprocessFinished()
  {
    // default empty implementation
  }
}
