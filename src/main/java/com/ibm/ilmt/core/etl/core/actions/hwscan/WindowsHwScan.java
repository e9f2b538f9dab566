/*
 * Turns a Windows hardware scan into a stack of virtual layers and the capacity measures attached
 * to them. getVmLayers always starts with the node layer and, unless the agent is a guest managed
 * by a VM manager, adds an LPAR layer when the scan reports a usable LPAR id and capacity. The
 * last layer is marked as run. getMeasures then reports processors, cores, unlimited cores, system
 * model and processor types for the node. It adds LPAR cores and logical processors when those
 * apply. A reported hypervisor type switches on default-capacity substitution for node measures.
 */
package com.ibm.ilmt.core.etl.core.actions.hwscan;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.bl.hwinventory.MeasureBO;
import com.ibm.ilmt.core.bl.hwinventory.VMBO;
import com.ibm.ilmt.core.dao.constants.Metric;
import com.ibm.ilmt.core.dao.constants.VMType;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.Lpar;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.PhysicalProcessor;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.VirtualMachineGuest;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

public class WindowsHwScan extends AbstractHwScan {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    @Override
    protected List<VMBO> getVmLayers() throws ParseException {
        LT.enter("WindowsHwScan", "getVmLayers");

        final List<VMBO> layers = new LinkedList<VMBO>();

        // The node layer is always at index 0; getMeasures relies on any LPAR layer sitting at
        // index 1.
        final VMBO nodeLayer = new VMBO();
        nodeLayer.setLayerName(node.getName());
        nodeLayer.setLayerHash(node.getHash());
        nodeLayer.setType(VMType.NODE);
        layers.add(nodeLayer);

        // Managed guests stop at the node layer, which is then also the run layer.
        if(isVMGuestManagedByVMManager()){
            layers.get(layers.size()-1).setRun(true);

            return layers;
        }

        final Lpar lpar = hwResult.getLpar();
        // The LPAR layer is added only for a non-empty LPAR id and a capacity of 0 or more, so -1
        // and -100 both leave it out.
        if (lpar != null && lpar.getLparId()!=null && lpar.getLparId().length()>0 && lpar.getLparCapacity() > -1) {
            final VMBO lparLayer = new VMBO();
            lparLayer.setLayerName(lpar.getLparId());
            lparLayer.setType(VMType.LPAR);
            layers.add(lparLayer);
        }

        // Only the innermost layer, the LPAR if present, otherwise the node, is flagged as run.
        layers.get(layers.size()-1).setRun(true);

        LT.exit("WindowsHwScan", "getVmLayers");
        return layers;
    }

    @Override
    protected List<MeasureBO> getMeasures(final List<VMBO> layers) throws ParseException {
        LT.enter("WindowsHwScan", "getMeasures");

        final List<MeasureBO> measures = new LinkedList<MeasureBO>();
        final Lpar lpar = hwResult.getLpar();
        final List<PhysicalProcessor> physicalProcessors = hwResult.getPhysicalProcessors();

        final VirtualMachineGuest vmg = hwResult.getVirtualMachineGuest();
        boolean dualLayerTopology = false;
        // A non-empty hypervisor type marks a dual-layer topology, which lets the node processor
        // and core measures fall back to a default instead of being dropped.
        if(vmg != null && vmg.getHypervisorType() != null && vmg.getHypervisorType().length() > 0){
            dualLayerTopology = true;
        }

        if(lpar != null){
            long logicalCpu = getLogicalProcessors(physicalProcessors);

            measures.add(this.getMeasure(
                    Metric.TOTAL_PROCESSORS.getId(),
                    node.getHash(),
                    lpar.getNodeCapacity(),
                    dualLayerTopology));

            long nodeCapacityInCores = -1;
            // An unavailable core count on a managed guest is filled in: with 0 logical CPUs and 2
            // online processors it becomes 2, and with 6 logical CPUs it becomes 6. On other
            // agents -100 passes through to getMeasure.
            if (lpar.getNodeCapacityInCores() == -100 && isVMGuestManagedByVMManager()){
                if(logicalCpu == 0 && lpar.getLparOnlineProcessorCount() > 0){
                    nodeCapacityInCores = lpar.getLparOnlineProcessorCount();
                }else{
                    nodeCapacityInCores  = logicalCpu;
                }
            }else{
                nodeCapacityInCores = lpar.getNodeCapacityInCores();
            }

            measures.add(this.getMeasure(
                    Metric.TOTAL_CORES.getId(),
                    node.getHash(),
                    nodeCapacityInCores,
                    dualLayerTopology));

            // Unlimited cores is the larger of the two counts, so 4 capacity cores against 8 total
            // cores gives 8.
            if (lpar.getNodeTotalCoreCount() > 0) {
                measures.add(this.getMeasure(
                        Metric.UNLIMITED_CORES.getId(),
                        node.getHash(),
                        nodeCapacityInCores > lpar.getNodeTotalCoreCount()? nodeCapacityInCores : lpar.getNodeTotalCoreCount(),
                        false));
            }

            measures.add(getSystemModelMeasure());
            measures.addAll(getProcessorTypeMeasures(physicalProcessors));

            // More than one layer means the LPAR layer exists at index 1 and gets its own core
            // measure.
            if(layers.size() > 1){
                final String lparHash = layers.get(1).getLayerHash();
                measures.add(getMeasure(
                        Metric.TOTAL_CORES.getId(),
                        lparHash, lpar.getLparCapacityInCores(),
                        false));
                // In a dual-layer topology the logical processor count for the LPAR is taken from
                // its online processor count instead of the physical processors.
                if(dualLayerTopology){
                    logicalCpu = lpar.getLparOnlineProcessorCount();
                }
            }

            // Logical processors are recorded only when positive, against the last layer's hash.
            if(logicalCpu > 0){
                measures.add(this.getMeasure(
                        Metric.LOGICAL_PROCESSORS.getId(),
                        layers.get(layers.size()-1).getLayerHash(),
                        logicalCpu,
                        false));
            }
        }

        LT.exit("WindowsHwScan", "getMeasures");
        return measures;
    }

    private MeasureBO getMeasure(short metricId, String layerHash,
            long capacity, boolean setDefaultCapacity) {

        MeasureBO measure = null;

        // The capacity is narrowed to int, so values outside the int range keep only their low 32
        // bits.
        int intCapacity = (int) capacity;

        // -100 marks an unavailable value; replace it with the default when requested
        if((intCapacity == -100) && (setDefaultCapacity)) {
        	intCapacity = 100;
        }
          	
        // When the value stays -100, null is returned, and getMeasures adds that result directly,
        // so its list can hold null entries.
        if (intCapacity != -100) {
            measure = new MeasureBO();
            measure.setAgentOid(computerHw.getOid());
            measure.setMetricId(metricId);
            measure.setQuantity(intCapacity);
            measure.setLayerHash(layerHash);
            measure.setScanDate(this.scanDate);
        }

        return measure;
    }
}
