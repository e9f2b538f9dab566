/*
 * Builds the hardware node, virtual layers and capacity measures for Solaris x86 scans on top of
 * the shared Solaris logic. When the agent is a VM guest managed by a VM manager, getNodeInfo
 * defers to the superclass, while getVmLayers and getMeasures take their own short path: one node
 * layer and a flat core measure. Otherwise they defer to the superclass. For other agents the node
 * is built locally from the ComponentID and OperatingSystem groups. The partition and
 * unlimited-core hooks report core counts, and kernel zone capacity comes from the online virtual
 * processor count.
 */
package com.ibm.ilmt.core.etl.core.actions.hwscan;

import com.ibm.license.mgmt.encryption.EncryptionUtils;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.bl.hwinventory.MeasureBO;
import com.ibm.ilmt.core.bl.hwinventory.NodeBO;
import com.ibm.ilmt.core.bl.hwinventory.VMBO;
import com.ibm.ilmt.core.dao.constants.Metric;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.ComponentID;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.Lpar;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

public class SolarisX86HwScan extends SolarisHwScan {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Creates initialize instance of NodeBO and fills its attributes values
     * with values from ComputerHW and HWInfoResult.
     * In case there is no ComponentID or OperatingSystem, IBMSlmException is thrown.
     * @return the node information
     */
    @Override
    protected NodeBO getNodeInfo() throws IBMSlmException, ParseException {
        // Guests under a VM manager get their node from the shared Solaris logic, before the
        // cached-node check below is reached.
        if (this.isVMGuestManagedByVMManager()) {
            return super.getNodeInfo();
        }

        // The node has been already processed, return it
        if (this.node != null)
            return this.node;

        final NodeBO node = new NodeBO();
        final ComponentID compID = this.hwResult.getComponentID();
        // Both the ComponentID and OperatingSystem groups must be present, since the model, type
        // and serial come from one and the platform architecture from the other; if either is
        // missing, a warning is logged and an IBMSlmException is thrown.
        if (compID != null && this.hwResult.getOperatingSystem() != null) {
            String manufacturer = "-";
            String model = compID.getProduct();
            String type = compID.getPlatform();
            String serialNumber = compID.getHwSerial();
            // A missing or empty hardware serial is replaced by the agent OID with a prefix, so an
            // agent with OID 42 gets the name "TLM_42".
            if ((serialNumber == null) || (serialNumber.length()==0)) {
                serialNumber = "TLM_" + computerHw.getOid();
            }

            // Empty or null model and type become "-", the same placeholder used for the
            // manufacturer.
            if (model == null || model.length()==0) {
                model = "-";
            }
            if (type == null || type.length()==0) {
                type = "-";
            }

            node.setHardwareModel(model);
            node.setHardwareManufacturer(manufacturer);
            node.setHardwareType(type);
            node.setName(serialNumber);
            // The hash is taken from getNodePart() once name, model, type and manufacturer are
            // set, but before platform and timestamps are assigned.
            node.setHash(EncryptionUtils.generateHash(node.getNodePart()));
            node.setPlatform(hwResult.getOperatingSystem().getOsArch());
            node.setPluginTime(computerHw.getLastSeen());
            node.setCreationTime(computerHw.getCreationTime());
        } else {
            LT.warning("getNodeInfo Error: ComponentID and OperatingSystem groups must always exists for SolarisX86 agents!");
            throw new IBMSlmException("CODIF8150E");
        }

        return node;
    }

    @Override
    protected MeasureBO getPartitionSolarisMeasure(final String layerHash,
            final long capacity) {

        // A Solaris partition's capacity is reported under the total-cores metric for the given
        // layer.
        return getMeasure(Metric.TOTAL_CORES.getId(), layerHash, capacity);
    }

    @Override
    protected MeasureBO getUnlimitedCoresSolarisMeasure(final String layerHash,
            final Lpar lpar) throws ParseException {
        // The unlimited-cores measure uses the whole node's total core count, not the partition's
        // share.
        return getMeasure(Metric.UNLIMITED_CORES.getId(), layerHash, lpar.getNodeTotalCoreCount());
    }

    /**
     * Solaris x86 has no platform-specific upload step, so this hook does nothing.
     */
    @Override
    protected void specificSolarisPlatformUploadPart() throws IBMSlmException {
    } // end of method() specificSolarisPlatformUploadPart
    
    @Override
    protected List<VMBO> getVmLayers() throws ParseException {
        LT.enter("SolarisX86HwScan", "getVmLayers");
        // A managed guest is described by a single node layer, which is also the last layer and so
        // is marked as run.
        if(this.isVMGuestManagedByVMManager()) {
            final List<VMBO> layers = new LinkedList<VMBO>();
            
            VMBO vm = getNodeLayer();
            layers.add(vm);
            
            layers.get(layers.size()-1).setRun(true);
            
            return layers;
        } else {
            return super.getVmLayers();
        }
    }
    
    @Override
    protected List<MeasureBO> getMeasures(final List<VMBO> layers) throws ParseException {
        LT.enter("SolarisX86HwScan", "getMeasures");
        if(this.isVMGuestManagedByVMManager()) {
            final Lpar lpar = this.hwResult.getLpar();

            // Prepare measures
            long nodeCapacityInCores = lpar.getNodeCapacityInCores();        
            // A positive online processor count takes precedence: with 8 node cores and 4 online
            // processors the measure is 4.
            if(lpar.getLparOnlineProcessorCount() > 0) {
                nodeCapacityInCores = lpar.getLparOnlineProcessorCount();
            }
                     
            final List<MeasureBO> measures = new LinkedList<MeasureBO>();
            // Reads the hash from the node field, so that field must already be filled when this
            // runs.
            measures.add(getMeasure(Metric.TOTAL_CORES.getId(), node.getHash(), nodeCapacityInCores));

            measures.add(this.getSystemModelMeasure());
            measures.addAll(this.getProcessorTypeMeasures(hwResult.getPhysicalProcessors()));
            
            return measures;
        } else {
            return super.getMeasures(layers);
        }
    }
    
    @Override
    protected long getKernelZoneCapacity(Lpar lpar) throws ParseException
    {
        // Kernel zone capacity is the LPAR's online virtual processor count.
        return lpar.getLparOnlineVpCount();
    }
}
