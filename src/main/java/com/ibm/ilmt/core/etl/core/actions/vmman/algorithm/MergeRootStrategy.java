/*
 * Merges one capacity report into stored inventory by driving three layer strategies that are
 * chained so the cluster strategy hands hosts to the host strategy, and the host strategy hands
 * guests to the guest strategy. The constructor wires that chain, and setVMManager and setRoot
 * pass the same manager and report to every layer, so both must be called before process. process
 * merges the cluster layer first, then resets the host strategy and merges standalone hosts with
 * no cluster parent. Last-managed times for the agent ids collected by the guest layer are then
 * written with the report timestamp.
 */
package com.ibm.ilmt.core.etl.core.actions.vmman.algorithm;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.bl.hwinventory.ComputerHwBO;
import com.ibm.ilmt.core.dao.vmman.VMManagerDAO;
import com.ibm.ilmt.core.datacollector.dto.model.CapacityReport;

/**
 * 
 * MergeStrategy for all layers
 * 
 *
 */
public class MergeRootStrategy extends AbstractMergingStrategy {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    protected MergeClusterStrategy clusterStrategy;
    protected MergeHostStrategy hostStrategy;
    protected MergeGuestStrategy guestStrategy;
    
    /**
     * MergeRootStrategy constructor 
     * @param clusterStrategy
     * @param hostStrategy
     * @param guestStrategy
     */
    public MergeRootStrategy(MergeClusterStrategy clusterStrategy,
            MergeHostStrategy hostStrategy,
            MergeGuestStrategy guestStrategy) {
        
        this.clusterStrategy = clusterStrategy;
        // Links the host strategy under the cluster strategy, so hosts inside clusters are merged
        // by the same host instance used for standalone hosts.
        this.clusterStrategy.setHostStrategy(hostStrategy);
        this.hostStrategy = hostStrategy;
        this.hostStrategy.setGuestStrategy(guestStrategy);
        this.guestStrategy = guestStrategy;
       
    }
    
    
    
    /**
     * Set VM manager including properties
     */
    @Override
    public void setVMManager(VMManagerDAO.VMManagerVO manager){
        super.setVMManager(manager);
        this.clusterStrategy.setVMManager(manager);
        this.hostStrategy.setVMManager(manager);
        this.guestStrategy.setVMManager(manager);
    }
    
    @Override
    public void setRoot(CapacityReport root){
        super.setRoot(root);
        this.clusterStrategy.setRoot(root);
        this.hostStrategy.setRoot(root);
        this.guestStrategy.setRoot(root);
    }
    
    /**
     * Only the host layer receives the computer id.
     */
    public void setComputerId(Long computerId){
        this.hostStrategy.setComputerId(computerId);
    }
    
    public void process() throws IBMSlmException {
        try{
            clusterStrategy.process(this.root.getClusterLayer());    
            // The same host strategy just processed hosts inside clusters, so its state is reset
            // before it handles the report's standalone host layer.
            hostStrategy.reset();
            // make sure parent not set
            hostStrategy.setClusterBO(null);                     
            hostStrategy.process(this.root.getHostLayer());
        }
        finally{
            // This runs in finally, so guest agent ids gathered before a layer threw still get
            // their last-managed time stamped with the report time.
            if(guestStrategy.getAgentIdToUpdateLastManagedTime().size() > 0){
                ComputerHwBO.updateLastManagedUpdate(guestStrategy.getAgentIdToUpdateLastManagedTime(), root.getTimestampAsDate());
            }            
        }
        afterProcess();
    }
    
    /**
     * Hook with an empty body, reached only when both layers merged without throwing.
     */
    protected void afterProcess() throws IBMSlmException{
        
    }
}
