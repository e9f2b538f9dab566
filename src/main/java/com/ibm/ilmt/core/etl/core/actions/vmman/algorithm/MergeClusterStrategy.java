/*
 * Walks the clusters of a capacity report and claims each cluster name in a static registry shared
 * by all instances, so a name is taken only once until its VM manager's claims are released.
 * Unless the store-all flag is on, a cluster is skipped and counted when no host reports an agent
 * on its guests. For each remaining cluster it finds or creates the stored cluster record, resets
 * the host strategy, hands it that record and the host layer, then commits. setVMManager, setRoot
 * and setHostStrategy must be called before process.
 */
package com.ibm.ilmt.core.etl.core.actions.vmman.algorithm;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.bl.vmman.ClusterBO;
import com.ibm.ilmt.core.datacollector.dto.model.ClusterLayer;
import com.ibm.ilmt.core.datacollector.dto.model.HostLayer;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MergeClusterStrategy extends AbstractMergingStrategy {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    protected MergeHostStrategy hostStrategy;

    private static long numberOfProcessedClusters = 0;
    private static long numberOfSkippedClusters = 0;

    public void process(Collection<ClusterLayer> clusters) throws IBMSlmException {
        for (ClusterLayer cluster : clusters) {            
            // The registry key is the report root's id. The name stays claimed even when the
            // cluster is skipped below, so a later call will not retry it until the claims are
            // removed.
            if(addProcessingCluster(root.getId(), cluster.getName())) {
                if(!isStoreHwDataForAllVMManagerNodesEnabled() && !isAnyAgentDeployedInTheClusterScope(cluster)){
                    LT.debug("process", String.format("There is no agent installed on any virtual machines running on the cluster hosts."
                            + "Skipping processing of the cluster %s", cluster.getId()));
                    numberOfSkippedClusters++;
                    continue;
                }
                ClusterBO clusterBO = retrieveCluster(cluster);
                // The reset runs before the new record is set, so the host strategy starts each
                // cluster from its initial state.
                hostStrategy.reset();                
                hostStrategy.setClusterBO(clusterBO);
                hostStrategy.process(cluster.getHostLayer());
                // The commit happens once per cluster, so an exception on a later cluster leaves
                // earlier clusters already committed.
                commitData();
                numberOfProcessedClusters ++;
            }
        }
    }
    
    /**
     * Names are tracked globally across managers. The per-manager map records which manager
     * claimed each name, so the claims can be released together.
     */
    private static Set<String> processedClusters = new HashSet<String>();
    private static Map<Long, Set<String>> processedClustersPerVMManagerId = new HashMap<Long, Set<String>>();
    
    // Registers the cluster name; returns false if it has already been taken for processing
    private boolean addProcessingCluster(Long vmManagerId, String name){
        // Locking on the shared set makes the contains check and the add one atomic step across
        // threads.
        synchronized (processedClusters) {
            if(!processedClusters.contains(name)){
                processedClusters.add(name);
                if(processedClustersPerVMManagerId.containsKey(vmManagerId)){
                    processedClustersPerVMManagerId.get(vmManagerId).add(name);
                }else{
                    Set<String> tmp = new HashSet<String>();
                    tmp.add(name);
                    processedClustersPerVMManagerId.put(vmManagerId, tmp);
                }
                return true;
            }else{
                return false;
            }
        }
    }
    
    /**
     * Releases only the names this manager claimed. A manager with no claims leaves both
     * collections unchanged.
     */
    public static void removeProcessedClustersForVMManager(Long vmManagerId){
        synchronized (processedClusters){
            if(processedClustersPerVMManagerId.get(vmManagerId) != null){
                processedClusters.removeAll(processedClustersPerVMManagerId.get(vmManagerId));
                processedClustersPerVMManagerId.remove(vmManagerId);
            }
        }
    }
    
    /**
     * Replaces both collections with new empty ones, which drops every claim for all managers.
     */
    public static void cleanSynchronizedCollections(){
        processedClusters = new HashSet<String>();
        processedClustersPerVMManagerId = new HashMap<Long, Set<String>>();
    }
 
    /**
     * Returns true at the first host whose guests report an agent. An empty host layer yields
     * false.
     */
    private boolean isAnyAgentDeployedInTheClusterScope(ClusterLayer cluster) throws IBMSlmException{
        for(HostLayer host : cluster.getHostLayer()){
            if(hostStrategy.isAnyAgentDeployedOnAnyHostGuests(host)){
                return true;
            }
        }
        
        return false;
    }

    protected void setHostStrategy(MergeHostStrategy hostStrategy) {
        this.hostStrategy = hostStrategy;
    }

    /**
     * Looks the cluster up by name and manager oid, and creates it when it is absent. A new record
     * is committed at once, so it is stored before host processing begins.
     */
    protected ClusterBO retrieveCluster(ClusterLayer cluster) throws IBMSlmException {

        ClusterBO bo = ClusterBO.findByNameAndVmManagerId(cluster.getName(), manager.getOid());

        if (bo == null) {
            bo = new ClusterBO();
            bo.setName(cluster.getName());
            bo.setVmManagerId(manager.getOid());
            bo.save();
            commitData();
        }

        return bo;
    }

	/**
	 * The counters are static, so they accumulate across all instances and calls until they are
	 * reset through the setters.
	 */
	public static long getNumberOfProcessedClusters() {
		return numberOfProcessedClusters;
	}

	public static void setNumberOfProcessedClusters(long numberOfProcessedClusters) {
		MergeClusterStrategy.numberOfProcessedClusters = numberOfProcessedClusters;
	}

	public static long getNumberOfSkippedClusters() {
		return numberOfSkippedClusters;
	}

	public static void setNumberOfSkippedClusters(long numberOfSkippedClusters) {
		MergeClusterStrategy.numberOfSkippedClusters = numberOfSkippedClusters;
	}

}
