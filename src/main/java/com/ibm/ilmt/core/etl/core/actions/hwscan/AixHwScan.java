/*
 * Turns one parsed AIX hardware scan into inventory records: a node identity, an ordered stack of
 * virtualization layers, and core and processor measures tied to those layers. getVmLayers reads
 * the name and hash of the inherited node field, so that field must already hold the node before
 * the layers are built. getMeasures takes that layer list, finds each layer type's hash through
 * getLayerHashes, and attaches the per-partition flags to the innermost layer. A value of -100
 * means unavailable, and getMeasure returns null instead of a measure for it.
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
import com.ibm.ilmt.core.dao.constants.VMType;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.ComponentID;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.Lpar;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.PhysicalProcessor;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.VirtualMachineGuest;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Reads the inherited hwResult, computerHw, capacityBean, scanDate and node fields rather than
 * taking them as arguments.
 */
public class AixHwScan extends AbstractHwScan {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	/**
	 * Creates the node for the AIX Computer BO
	 */
	@Override
	protected NodeBO getNodeInfo() throws IBMSlmException {
		NodeBO node = new NodeBO();
		ComponentID compID = hwResult.getComponentID();
		// Both groups are required, and a missing one aborts with CODIF8150E instead of returning
		// a partial node.
		if (compID != null && hwResult.getOperatingSystem() != null) { // for
																		// AIX
																		// agents
																		// the
																		// ComponentID
																		// and
																		// OS
																		// groups
																		// always
																		// exist
			String model = compID.getProduct();
			String manufacturer = compID.getManufacturer();
			String type = compID.getType();
			String serialNumber = compID.getSerialNumber();
			// Missing or empty model, manufacturer and type become "-", but the serial number is
			// not defaulted, so the node name can be null or empty.
			if (model == null || model.length() == 0) {
				model = "-";
			}
			if (manufacturer == null || manufacturer.length() == 0) {
				manufacturer = "-";
			}
			if (type == null || type.length() == 0) {
				type = "-";
			}
			node.setHardwareModel(model);
			node.setHardwareManufacturer(manufacturer);
			node.setHardwareType(type);
			node.setName(serialNumber);
			node.setHash(EncryptionUtils.generateHash(node.getNodePart()));
			node.setPlatform(hwResult.getOperatingSystem().getOsArch());
			node.setPluginTime(computerHw.getLastSeen());
			node.setCreationTime(computerHw.getCreationTime());
			return node;
		} else {
			LT.debug("getNodeInfo Error: ComponentID and OperatingSystem groups must always exists for AIX agents!");
			throw new IBMSlmException("CODIF8150E");
		}
	}

	@Override
	protected List<VMBO> getVmLayers() throws ParseException {
		LT.enter("AixHwScan", "getVmLayers");
		// Layers go from outermost to innermost: node, physical shared pool, virtual shared pool,
		// LPAR, rset, WPAR; only the node is always present, and the last layer in the list is
		// flagged as run. For example, pool id "1" and LPAR id "5", both with positive capacity
		// and no guest, give node, "0", "1", "5".
		List<VMBO> layers = new LinkedList<VMBO>();

		// node is layer 1
		VMBO nodeLayer = new VMBO();
		nodeLayer.setLayerName(node.getName());
		nodeLayer.setLayerHash(node.getHash());
		nodeLayer.setType(VMType.NODE);
		layers.add(nodeLayer);

		Lpar lpar = hwResult.getLpar();

		if (lpar != null) { // for AIX agents the Lpar group always exists
			// The two pool layers are added together or not at all, and the physical pool is
			// always named "0".
			if (lpar.getSharedPoolId() != null && lpar.getSharedPoolId().length() > 0
					&& lpar.getSharedPoolCapacityInCores() > 0) {
				VMBO spLayer = new VMBO(); // physical shared pool layer
				spLayer.setLayerName("0");
				spLayer.setType(VMType.SHARED_POOL);
				layers.add(spLayer);

				VMBO vspLayer = new VMBO(); // virtual shared pool layer
				vspLayer.setLayerName(lpar.getSharedPoolId());
				vspLayer.setType(VMType.VIRTUAL_SHARED_POOL);
				layers.add(vspLayer);
			}
			if (lpar.getLparId() != null && lpar.getLparId().length() > 0 && lpar.getLparCapacityInCores() > 0) {
				VMBO lparLayer = new VMBO();
				lparLayer.setLayerName(lpar.getLparId());
				lparLayer.setType(VMType.LPAR);
				layers.add(lparLayer);
			}

			VirtualMachineGuest vmg = hwResult.getVirtualMachineGuest();
			// The guest group is only looked at when an Lpar group exists.
			if (vmg != null) { // WPAR: always adds rset layer,
								// regardless
								// if it has processor set configured or not

				VMBO rsetLayer = new VMBO(); // rset layer
				rsetLayer.setType(VMType.RSET);

				if (vmg.getRsetID() != null && vmg.getRsetID().length() > 0) {
					rsetLayer.setLayerName(vmg.getRsetID());
				} else {
					// The name "0" marks an rset with no resource set assigned, which
					// rSetNotAssigned checks when measures are built.
					rsetLayer.setLayerName("0");
				}
				layers.add(rsetLayer);
			
				// A WPAR layer follows the rset only with a non-empty UUID and positive capacity;
				// otherwise the rset stays the last layer.
				if (vmg.getUUID() != null && vmg.getUUID().length() > 0 && vmg.getCapacityInCores() > 0) {
					VMBO wparLayer = new VMBO();
					wparLayer.setLayerName(vmg.getUUID());
					wparLayer.setType(VMType.VM);
					layers.add(wparLayer);
					
				}
			}
		}
		(layers.get(layers.size() - 1)).setRun(true);
		LT.exit("AixHwScan", "getVmLayers");
		return layers;
	}

	@Override
	protected List<MeasureBO> getMeasures(List<VMBO> layers) throws ParseException {
		LT.enter("AixHwScan", "getMeasures");
		List<MeasureBO> measures = new LinkedList<MeasureBO>();

		Lpar lpar = hwResult.getLpar();
		VirtualMachineGuest vmg = hwResult.getVirtualMachineGuest();
		List<PhysicalProcessor> physicalProcessors = hwResult.getPhysicalProcessors();

		if (lpar != null) { // for AIX agents the Lpar group always exists

			long nodeCapacity = lpar.getNodeCapacity();
			long nodeCapacityInCores = lpar.getNodeCapacityInCores();
			long logicalCpu = getLogicalProcessors(physicalProcessors);

			Map<Short, String> layerHashes = getLayerHashes(layers);

			// Capacity bean values, when present, replace both node counts read from the Lpar
			// group.
			if (capacityBean != null) {
				nodeCapacity = capacityBean.getNodeCapacityInPackages();
				nodeCapacityInCores = capacityBean.getNodeCapacityInCores();
			}

			// derive the package count from the core count when both values are equal
			if (nodeCapacity == nodeCapacityInCores && physicalProcessors.size() > 0
					&& physicalProcessors.get(0).getCorePerPackageCount() != null
					&& physicalProcessors.get(0).getCorePerPackageCount().length() > 0) {
				// Only the first processor's cores-per-package value is used. For example, 16
				// packages and 16 cores with "8" cores per package give 16 / 8 = 2 packages; a
				// non-numeric value or "0" throws, the exception is caught, and the count stays
				// 16.
				try {
					long coresPerPackage = Long.parseLong(physicalProcessors.get(0).getCorePerPackageCount());
					nodeCapacity = nodeCapacity / coresPerPackage;
				} catch (Exception e) {
					// we do not have a Long value here, so doing nothing here
				}
			}

			// Node-level totals are always added, keyed to the node layer's hash.
			measures.add(getMeasure(Metric.TOTAL_PROCESSORS.getId(), layerHashes.get(VMType.NODE.getId()), nodeCapacity));
			measures.add(getMeasure(Metric.TOTAL_CORES.getId(), layerHashes.get(VMType.NODE.getId()), nodeCapacityInCores));
			measures.add(getMeasure(Metric.UNLIMITED_CORES.getId(), layerHashes.get(VMType.NODE.getId()), lpar.getNodeTotalCoreCount()));

			measures.add(getSystemModelMeasure());

			measures.addAll(getProcessorTypeMeasures(physicalProcessors));

			// Each per-layer total below is added only if getVmLayers created that layer type.
			if (layerHashes.get(VMType.SHARED_POOL.getId()) != null) {
				long pspCapInCores = lpar.getPhysicalSharedPoolCapacityInCores();
				measures.add(getMeasure(Metric.TOTAL_CORES.getId(), layerHashes.get(VMType.SHARED_POOL.getId()), pspCapInCores));
			}

			if (layerHashes.get(VMType.VIRTUAL_SHARED_POOL.getId()) != null) {
				long vspCapInCores = lpar.getSharedPoolCapacityInCores();
				measures.add(getMeasure(Metric.TOTAL_CORES.getId(), layerHashes.get(VMType.VIRTUAL_SHARED_POOL.getId()), vspCapInCores));
			}

			if (layerHashes.get(VMType.LPAR.getId()) != null) {
				measures.add(getMeasure(Metric.TOTAL_CORES.getId(), layerHashes.get(VMType.LPAR.getId()), lpar.getLparCapacityInCores()));
			}

			if (layerHashes.get(VMType.RSET.getId()) != null) {
				long rsetCapInCores = -100; // -100 means the information is unavailable
				// An unassigned rset inherits the LPAR's cores, or the node's cores when there is
				// no LPAR layer. An assigned rset uses its CPU count, with zero or negative counts
				// recorded as 0. For example, an unnamed rset over a 4-core LPAR gets 4.
				if (rSetNotAssigned(layers, VMType.RSET)) {
					if (layerHashes.get(VMType.LPAR.getId()) != null) {
						rsetCapInCores = lpar.getLparCapacityInCores();
					} else {
						rsetCapInCores = nodeCapacityInCores;
					}
				} else {
					rsetCapInCores = vmg.getRsetCpuCount() > 0 ? vmg.getRsetCpuCount() : 0;
				}
				measures.add(getMeasure(Metric.TOTAL_CORES.getId(), layerHashes.get(VMType.RSET.getId()), rsetCapInCores));
			}

			if (layerHashes.get(VMType.VM.getId()) != null) { // last layer is wpar
				long wparCapInCores = vmg.getCapacityInCores();
				measures.add(getMeasure(Metric.TOTAL_CORES.getId(), layerHashes.get(VMType.VM.getId()), wparCapInCores));
			} 

			// This measure and the flags below go on the last, innermost layer: the WPAR if
			// present, otherwise the rset, LPAR, virtual pool or node.
			if (logicalCpu > 0) {
				measures.add(getMeasure(Metric.LOGICAL_PROCESSORS.getId(), layers.get(layers.size() - 1).getLayerHash(), logicalCpu));
			}

			// Boolean states are stored as quantities 1 or 0.
			measures.add(getMeasure(Metric.IS_CAPPED.getId(), layers.get(layers.size() - 1).getLayerHash(), lpar.isLparCapped() ? 1 : 0));

			measures.add(getMeasure(Metric.IS_SHARED_TYPE.getId(), layers.get(layers.size() - 1).getLayerHash(), lpar.isLparSharedType() ? 1 : 0));
			
			// Unavailable entitlement and VP count are skipped here rather than handed to
			// getMeasure.
			if (lpar.getLparEntitlement() != -100) { // -100 means the information is unavailable
				measures.add(getMeasure(Metric.ENTITLEMENT.getId(), layers.get(layers.size() - 1).getLayerHash(), lpar.getLparEntitlement()));
			}
			if (lpar.getLparOnlineVpCount() != -100) { // -100 means the information is unavailable
				measures.add(getMeasure(Metric.ONLINE_VP_COUNT.getId(), layers.get(layers.size() - 1).getLayerHash(), lpar.getLparOnlineVpCount()));
			}
		}
		LT.exit("AixHwScan", "getMeasures");
		return measures;
	}
	
	/*
	 * On AIX there are some cases where the numeric values are unavailable
	 */
	protected MeasureBO getMeasure(short metricId, String layerHash, long capacity) { 
		MeasureBO measure = null;
		// The quantity is narrowed to int before the -100 check, so a long outside int range wraps
		// before it is compared and stored.
		int intCapacity = (int) capacity;

		if (intCapacity != -100) { // -100 means the information is unavailable
			measure = new MeasureBO();
			measure.setAgentOid(computerHw.getOid());
			measure.setMetricId(metricId);
			measure.setQuantity(intCapacity);
			measure.setLayerHash(layerHash);
			measure.setScanDate(scanDate);
		}
		return measure;
	}
	
	// an rset layer named "0" has no resource set assigned
	private boolean rSetNotAssigned(List<VMBO> layers, VMType type) {
		// The first layer of the given type decides, and with no such layer "NonExisting" makes
		// the result false.
		String layerName = layers.stream().filter(l -> l.getType() == type.getId()).map(VMBO::getLayerName).findFirst()
				.orElse("NonExisting");
		return layerName.equals("0");
	}
}
