package com.ibm.license.mgmt.vmmanager.preprocessing;

import com.ibm.ilmt.core.util.vmmanager.model.Cluster;
import com.ibm.ilmt.core.util.vmmanager.model.Host;
import com.ibm.ilmt.core.util.vmmanager.model.Root;
import com.ibm.ilmt.core.util.vmmanager.model.VirtualizationType;
import com.ibm.license.mgmt.util.logging.LT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The PreprocessHyperV class is dedicated to repair potentially wrong structure read from the system with HyperV manager.
 * Hosts without name could be removed, if are duplicated, and hosts of clusters with the same uuid are
 * moved into a single cluster.
 */
public class PreprocessHyperV extends AbstractPreprocessor {
  final static private String CLASS_NAME = PreprocessHyperV.class.getName();
  /**
   * Updates entries in the site of objects read by vmManager package.
   *
   * @param root first level entry in the vmManager model.
   */
  @Override public void preprocess(Root root)
  {
    new DeleteIncompleteAndDuplicatedHosts().preprocess(root);
    new ReattachAllHosts().preprocess(root);
  }


  /**
   * Keeps only the last HyperV host of each uuid, preferring hosts with a hostname.
   */
  private class DeleteIncompleteAndDuplicatedHosts extends AbstractPreprocessor {
    private Map<Host, Cluster> hostsParents = new HashMap<>();
    private Map<String, List<Host>> hostsWithSameExtId = new HashMap<>();

    @Override protected boolean processHost(Host host, Cluster parentCluster)
    {
      if (host.getType().equals(VirtualizationType.MICROSOFT_HYPER_V)) {
        if (hostsWithSameExtId.get(host.getExtId()) == null) {
          hostsWithSameExtId.put(host.getExtId(), new ArrayList<>());
        }
        if (parentCluster != null) hostsParents.put(host, parentCluster);
        if (host.getHostName() == null || host.getHostName().isEmpty()) {
          //if hostname does not exists - prepend to list
          hostsWithSameExtId.get(host.getExtId()).add(0, host);
        }
        else {
          hostsWithSameExtId.get(host.getExtId()).add(host);
        }
      }
      return true;
    }

    @Override protected void preprocessFinished()
    {
      for (List<Host> similarHosts:hostsWithSameExtId.values())
      {
        if (similarHosts.size() > 1) {
          for (int i=0; i < similarHosts.size()-1; i++) {
            Host host = similarHosts.get(i);
            Cluster parent = hostsParents.get(host);
            if (parent != null) {
              parent.remove(host);
              LT.warning(CLASS_NAME, "preprocessFinished", "found and removed " + host.getHostName() + ", parent cluster was: " + parent.getName());
            } else {
              root.remove(host);
              LT.warning(CLASS_NAME, "preprocessFinished", "found and removed " + host.getHostName());
            }
          }
        }
      }
    }
  }



  /**
   * Moves HyperV hosts into the first cluster seen with the same uuid and removes the other clusters.
   */
  private class ReattachAllHosts extends AbstractPreprocessor {
    Map<String, List<Cluster>> duplicatedClusters = new HashMap<>();

    @Override protected boolean processHost(Host host, Cluster parentCluster)
    {
      if (host.getType().equals(VirtualizationType.MICROSOFT_HYPER_V) && parentCluster != null) {
        List<Cluster> clustersWithSameUUID = duplicatedClusters.get(parentCluster.getExtId());
        if (clustersWithSameUUID != null && clustersWithSameUUID.size() > 0) {
          parentCluster.remove(host);
          clustersWithSameUUID.get(0).add(host);
        }
        if (duplicatedClusters.get(parentCluster.getExtId()) == null) {
          duplicatedClusters.put(parentCluster.getExtId(), new ArrayList<>());
        }
        if (!duplicatedClusters.get(parentCluster.getExtId()).contains(parentCluster)) {
          duplicatedClusters.get(parentCluster.getExtId()).add(parentCluster);
        }
      }
      return true;
    }

    @Override protected void preprocessFinished()
    {
      for (List<Cluster> duplicates:duplicatedClusters.values()) {
        if (duplicates.size() > 1) {
          for (int i=1; i < duplicates.size(); i++) {
            root.remove(duplicates.get(i));
            LT.debug(CLASS_NAME,"preprocessFinished", "removed duplicated cluster " + duplicates.get(i).getExtId() + ", it contained " + duplicates.get(i).getHosts().size() + " hosts (should be 0)");
          }
        }
      }
    }
  }

}
