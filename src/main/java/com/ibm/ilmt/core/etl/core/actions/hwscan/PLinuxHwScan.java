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
import com.ibm.ilmt.core.util.vmmanager.GlobalVirtualizationType;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

/**
 * PLinuxHwScan is used to get information from raw HwScanResult objects, and to upload the
 * relevant scan information to the DB.
 * 
 */
public class PLinuxHwScan extends AbstractHwScan{
	
	static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Name to store in the DB for POWER5 QCM
     */
    public static final String POWER5QCM_PROPER_FAMILY = "POWER5+ QCM";

    /**
     * Name to report to CIT for POWER5 QCM
     */
    public static final String POWER5QCM_CIT_REPORTED_FAMILY = "POWER5+";

    /**
     * Number of cores per package for POWER5 QCM
     */
    public static final int POWER5QCM_TYPE = 4;

	/**
	 * Retrieves the virtual machine layers from the scan result.
	 * @return A list of VM Layer in a ECM-agnostic form
	 */
	@Override
	protected List<VMBO> getVmLayers() throws ParseException{

		// The node layer is always added first, so the list is never empty and the later
		// get(size-1) calls are safe. Layers go outermost to innermost: node, shared pool, virtual
		// shared pool, LPAR.
		LT.enter("PLinuxHwScan", "getVmLayers");
		List<VMBO> layers = new LinkedList<VMBO>();
		VMBO nodeLayer = new VMBO();
		nodeLayer.setLayerName(node.getName());
		nodeLayer.setLayerHash(node.getHash());
		nodeLayer.setType(VMType.NODE);
		layers.add(nodeLayer);		
		
		// A guest handled by a VM manager reports only the node layer, and that layer is marked as
		// the one the scan ran in.
		if (isVMGuestManagedByVMManager()){
			layers.get(layers.size()-1).setRun(true);
			return layers;
		}
		
		Lpar lpar = hwResult.getLpar();
		if (lpar!=null){

			// A shared pool layer needs a non-empty pool id and a positive pool capacity. With a
			// positive physical pool capacity, the shared pool layer is named "0" and is followed
			// by a virtual shared pool layer named after the pool id.
			if (lpar.getSharedPoolId()!=null&&lpar.getSharedPoolId().length()>0&&lpar.getSharedPoolCapacityInCores()>0){
				VMBO spLayer = new VMBO();
                spLayer.setLayerName(lpar.getPhysicalSharedPoolCapacityInCores()>0?"0":lpar.getSharedPoolId());
				spLayer.setType(VMType.SHARED_POOL);
				layers.add(spLayer);
				if (lpar.getPhysicalSharedPoolCapacityInCores()>0) {
                    VMBO vspLayer = new VMBO();
                    vspLayer.setLayerName(lpar.getSharedPoolId());
                    vspLayer.setType(VMType.VIRTUAL_SHARED_POOL);
                    layers.add(vspLayer);
                }
			}
			if (lpar.getLparId()!=null&&lpar.getLparId().length()>0&&lpar.getLparCapacityInCores()>0){
				VMBO lparLayer = new VMBO();
				lparLayer.setLayerName(lpar.getLparId());
				lparLayer.setType(VMType.LPAR);
				layers.add(lparLayer);
			}
		}
		
		// Only the innermost layer that was added is marked as run.
		layers.get(layers.size()-1).setRun(true);
		LT.exit("PLinuxHwScan", "getVmLayers");
		return layers;
	}
	
	/**
	 * Retrieves the measures for the given layers from the scan result.
	 * @param layers A List of VM Layer in a ECM-agnostic form
	 * @return A list of Measure to be saved into the DB
	 */
	@Override
	protected List<MeasureBO> getMeasures(List<VMBO> layers) throws ParseException{

		LT.enter("PLinuxHwScan", "getMeasures");
		List<MeasureBO> measures = new LinkedList<MeasureBO>();
		
		Lpar lpar = hwResult.getLpar();
		List<PhysicalProcessor> physicalProcessors = hwResult.getPhysicalProcessors();
		VirtualMachineGuest vmg = hwResult.getVirtualMachineGuest();
		String hypervisorType = null;
		if(vmg!=null) {
			hypervisorType = vmg.getHypervisorType();
		}
				
		if (lpar!=null){

			long nodeCapacity = lpar.getNodeCapacity();
			long nodeCapacityInCores = lpar.getNodeCapacityInCores();
			long lparCapacityInCores=lpar.getLparCapacityInCores();			
			
			long vspCapacityInCores = lpar.getSharedPoolCapacityInCores();
			long spCapacityInCores = lpar.getPhysicalSharedPoolCapacityInCores();
            String spHash = null;
            String vspHash = null;
            String lparHash = null;
            // Hashes are picked by position, so this relies on the order built in getVmLayers. A
            // two-layer list has either an LPAR or a pool after the node; a three-layer list has a
            // pool first; a four-layer list has all of them.
            boolean hasLparLayer = layers.get(layers.size() - 1).getType() == VMType.LPAR.getId();
            if (layers.size()==2){
                if (hasLparLayer) {
                    lparHash = layers.get(1).getLayerHash();
                } else {
                    spHash = layers.get(1).getLayerHash();
                }
            }else if (layers.size()==3){
                spHash = layers.get(1).getLayerHash();
                if (hasLparLayer) {
                    lparHash = layers.get(2).getLayerHash();
                } else {
                    vspHash = layers.get(2).getLayerHash();
                }
            } else if (layers.size()==4){
                spHash = layers.get(1).getLayerHash();
                vspHash = layers.get(2).getLayerHash();
                lparHash = layers.get(3).getLayerHash();
            }

            Integer corePerSocket = null;
            // Family and core count are rewritten before getProcessorTypeMeasures so the measures
            // carry the corrected values. corePerSocket comes from the first CPU with a parseable
            // count; parse failures are ignored. Outside this branch corePerSocket stays null.
            if (capacityBean != null && capacityBean.isRunningOnPower5QCM()) {

            	for(PhysicalProcessor cpu : physicalProcessors) {
                    if (cpu.getFamily().equals(POWER5QCM_CIT_REPORTED_FAMILY)) {
                        cpu.setFamily(POWER5QCM_PROPER_FAMILY);
                        cpu.setCorePerPackageCount("" + POWER5QCM_TYPE);
                    }
                    if (corePerSocket == null && cpu.getCorePerPackageCount() != null && cpu.getCorePerPackageCount().length()>0 && !cpu.getCorePerPackageCount().equals("Unknown")){
                        try{
                            corePerSocket = Integer.parseInt(cpu.getCorePerPackageCount());
                        } catch (Exception e){
                        }
                    }
                }
            }
			
			measures.addAll(getProcessorTypeMeasures(physicalProcessors));
			/*
			 * For KVM and Nutanix guests on Power, derive missing core and socket counts:
			 * sockets are the cores divided by the cores per socket, rounded up.
			 */
			if (hypervisorType!=null && (hypervisorType.equals(GlobalVirtualizationType.KVM_PPC.getName()) || hypervisorType.equals(GlobalVirtualizationType.NUTANIX.getName()))){
				long lparVpCount = lpar.getLparOnlineVpCount();
				// A negative capacity is treated as unknown. Capacities here are in hundredths, so
				// 100 stands for one.
				if(nodeCapacityInCores < 0) {
					if(lparVpCount > 0) {
						nodeCapacityInCores = lparVpCount ;
					}else {
						nodeCapacityInCores = 100;
					}
				}
				if(nodeCapacity < 0) {
					if(corePerSocket != null) {
						// Sockets are rounded up. For example, 1000 core units with 4 cores per
						// socket gives 10/4 = 2, so 200, plus 100 for the remainder, so 300 (3
						// sockets). Fractional cores are dropped first, so 950 counts as 9 cores.
						nodeCapacity = (nodeCapacityInCores/100 / corePerSocket )*100;
						
						if(nodeCapacityInCores/100 % corePerSocket != 0) {
							nodeCapacity = nodeCapacity + 100;
						}
					}else {
						nodeCapacity = 100;
					}
				}
			}
			
			// getMeasure can return null, and the null is added to the list unchanged.
			measures.add(getMeasure(Metric.TOTAL_PROCESSORS.getId(), node.getHash(), nodeCapacity));
			measures.add(getMeasure(Metric.TOTAL_CORES.getId(), node.getHash(), nodeCapacityInCores));
			measures.add(getMeasure(Metric.UNLIMITED_CORES.getId(), node.getHash(), lpar.getNodeTotalCoreCount()));
			measures.add(getSystemModelMeasure());
            
            if (spHash != null){
                // With no virtual pool, the shared pool layer carries the pool capacity. With a
                // virtual pool, the "0" layer gets the physical pool capacity and the virtual pool
                // layer gets the pool capacity.
                measures.add(getMeasure(Metric.TOTAL_CORES.getId(), spHash, vspHash == null?vspCapacityInCores:spCapacityInCores));
            }
            
            if (vspHash != null){
                measures.add(getMeasure(Metric.TOTAL_CORES.getId(), vspHash, vspCapacityInCores));
            }
            if (lparHash != null){
                measures.add(getMeasure(Metric.TOTAL_CORES.getId(), lparHash, lparCapacityInCores));
            }
		}

		LT.exit("PLinuxHwScan", "getMeasures");
		return measures;
	}

	/**
	 * Auxiliary method to get a measure
	 * @param metricId the id of the metric of the measure
	 * @param layerHash the hash representing the level
	 * @param capacity the capacity
	 * @return a Measure, or null if the capacity is -100
	 */
	protected MeasureBO getMeasure(short metricId, String layerHash, long capacity ) {

		MeasureBO measure = null;
		// The cast keeps only the low 32 bits, and the -100 check uses the cast value.
		int intCapacity = (int) capacity;

		if (intCapacity != -100) {
			
			measure = new MeasureBO();			
			measure.setAgentOid(computerHw.getOid());			
			measure.setMetricId(metricId);
			measure.setQuantity(intCapacity);
			measure.setLayerHash(layerHash);
			measure.setScanDate(scanDate);						
		}		
		
		return measure;
	}
}
