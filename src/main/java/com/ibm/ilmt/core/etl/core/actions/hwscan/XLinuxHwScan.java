/*
 * Turns parsed Linux hardware-scan data into a chain of virtualization layers and the capacity
 * measures attached to them. getVmLayers always starts with the node layer, may add a shared-pool
 * layer and then an LPAR layer, and flags the last one added as the one the scan ran on.
 * getMeasures works out which layer is which from its position in that list and attaches core
 * counts to each layer's hash. Both methods read the inherited fields node and hwResult, and
 * getMeasure stamps each measure with computerHw and scanDate.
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

public class XLinuxHwScan extends AbstractHwScan {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    @Override
    protected List<VMBO> getVmLayers() throws ParseException {
        LT.enter("XLinuxHwScan", "getVmLayers");

        final List<VMBO> layers = new LinkedList<VMBO>();

        final VMBO nodeLayer = new VMBO();
        nodeLayer.setLayerName(node.getName());
        nodeLayer.setLayerHash(node.getHash());
        nodeLayer.setType(VMType.NODE);
        layers.add(nodeLayer);

        // A guest managed by a VM manager gets only the node layer, flagged as run, and any LPAR
        // data is ignored when building layers.
        if(isVMGuestManagedByVMManager()){
          layers.get(layers.size()-1).setRun(true);

          return layers;
        }

        final Lpar lpar = hwResult.getLpar();
        if (lpar != null) {
            // Each optional layer needs a non-empty id and a positive core capacity, so the list
            // holds one to three entries in the order node, shared pool, LPAR.
            if (lpar.getSharedPoolId()!=null && lpar.getSharedPoolId().length()>0 && lpar.getSharedPoolCapacityInCores() > 0) {
                final VMBO spLayer = new VMBO();
                spLayer.setLayerName(lpar.getSharedPoolId());
                spLayer.setType(VMType.SHARED_POOL);
                layers.add(spLayer);
            }

            if (lpar.getLparId()!=null && lpar.getLparId().length()>0 && lpar.getLparCapacityInCores() > 0) {
                final VMBO lparLayer = new VMBO();
                lparLayer.setLayerName(lpar.getLparId());
                lparLayer.setType(VMType.LPAR);
                layers.add(lparLayer);
            }
        }

        // The last entry is the innermost layer present, e.g. the LPAR when all three exist, or
        // the node when neither optional layer qualified.
        layers.get(layers.size()-1).setRun(true);

        LT.exit("XLinuxHwScan", "getVmLayers");
        return layers;
    }

    @Override
    protected List<MeasureBO> getMeasures(final List<VMBO> layers) throws ParseException {
        LT.enter("XLinuxHwScan", "getMeasures");

        final List<MeasureBO> measures = new LinkedList<MeasureBO>();
        final Lpar lpar = hwResult.getLpar();
        final List<PhysicalProcessor> physicalProcessors = hwResult.getPhysicalProcessors();
        final VirtualMachineGuest vmg = hwResult.getVirtualMachineGuest();
        String hypervisorType = null;
        if(vmg != null){
        	hypervisorType = vmg.getHypervisorType();
        }

        if(lpar != null){
            long nodeCapacity = lpar.getNodeCapacity();
            long nodeCapacityInCores = lpar.getNodeCapacityInCores();
            long lparCapacityInCores = lpar.getLparCapacityInCores();
            long spCapacityInCores = lpar.getSharedPoolCapacityInCores();
      
            long logicalCpu = getLogicalProcessors(physicalProcessors);

            String spHash = null;
            String lparHash = null;

            // The layer types are inferred from the list size. With two entries the second is
            // either the LPAR or the shared pool, depending on its type. With three, index 1 is
            // the pool and index 2 the LPAR, matching the order getVmLayers adds them.
            if(layers.size() == 2){
                if (layers.get(1).getType() == VMType.LPAR.getId()) {
                    lparHash = layers.get(1).getLayerHash();
                } else {
                    spHash = layers.get(1).getLayerHash();
                }
            }else if(layers.size() == 3){
                spHash = layers.get(1).getLayerHash();
                lparHash = layers.get(2).getLayerHash();
            }

            // A negative node capacity is replaced with 100.
            if (nodeCapacity < 0) {
                nodeCapacity = 100;
            }

            // For a managed guest, a negative core count falls back to the logical CPU count. If
            // no logical CPUs were found, the LPAR online count is used instead, e.g. logicalCpu 0
            // with 4 online processors gives 4 cores. Otherwise the fallback is 100.
            if(nodeCapacityInCores < 0){
                if(isVMGuestManagedByVMManager()){
                    if(logicalCpu == 0 && lpar.getLparOnlineProcessorCount() > 0){
                        nodeCapacityInCores = lpar.getLparOnlineProcessorCount();
                    }else{
                        nodeCapacityInCores = logicalCpu;
                    }
                }else{
                    nodeCapacityInCores = 100;
                }
            }

            measures.add(getSystemModelMeasure());

            measures.add(getMeasure(Metric.TOTAL_PROCESSORS.getId(),
                    node.getHash(),
                    nodeCapacity));

            measures.add(getMeasure(Metric.TOTAL_CORES.getId(),
                    node.getHash(),
                    nodeCapacityInCores));

            // Reports the larger of the derived node cores and the reported total core count, e.g.
            // 8 and 16 give 16. The measure is skipped when the total count is not positive.
            if (lpar.getNodeTotalCoreCount() > 0) {
                measures.add(this.getMeasure(
                        Metric.UNLIMITED_CORES.getId(),
                        node.getHash(),
                        nodeCapacityInCores > lpar.getNodeTotalCoreCount()? nodeCapacityInCores : lpar.getNodeTotalCoreCount()));
            }

            measures.addAll(this.getProcessorTypeMeasures(physicalProcessors));

            if(spHash != null){
                measures.add(getMeasure(Metric.TOTAL_CORES.getId(),
                        spHash,
                        spCapacityInCores));
            }

            if(lparHash != null){
                measures.add(getMeasure(Metric.TOTAL_CORES.getId(),
                        lparHash,
                        lparCapacityInCores));
                
                // When a hypervisor type is reported, the LPAR's online processor count replaces
                // the count taken from the physical processor list.
                if(hypervisorType != null && hypervisorType.length() > 0){
                    logicalCpu = lpar.getLparOnlineProcessorCount();
                }
            }
            
            // Logical processors are recorded against the innermost layer, and only when the final
            // count is positive.
            if(logicalCpu > 0){
            	measures.add(this.getMeasure(
            			Metric.LOGICAL_PROCESSORS.getId(), 
            			layers.get(layers.size()-1).getLayerHash(), 
            			logicalCpu));
            }
        }

        LT.exit("XLinuxHwScan", "getMeasures");
        return measures;
    }

    protected MeasureBO getMeasure(final short metricId, final String layerHash,
      final long capacity) {

        MeasureBO measure = null;

        // The narrowing cast keeps the low 32 bits, and the -100 check below is applied to the
        // truncated value.
        int intCapacity = (int) capacity;

        // -100 marks an unavailable value, no measure is created for it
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
