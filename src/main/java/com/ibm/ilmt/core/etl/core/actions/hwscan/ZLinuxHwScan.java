/*
 * Turns a zLinux hardware scan into a stack of virtualization layers and the core-capacity
 * measures reported against them. It reads one of two data sources: component, LPAR and
 * virtual-layer data (the "new approach", used when the ComponentID reports a positive total or
 * configured CPU count), or the older capacityBean plus virtual-machine list. getNodeInfo and
 * getVmLayers set the shared useNewApproach, platformType and isGuest state through
 * fillPlatformType, and getMeasures and platformSpecificAdditionalTasks read that state, so those
 * two must run first. getMeasures walks the layers in the order getVmLayers built them (node,
 * pools, LPAR, VMs) and casts every layer from the first VM on to VMBOforZVM. Most missing or
 * non-positive capacities discard the whole scan by throwing IBMSlmException with code CODIF8150E.
 */
package com.ibm.ilmt.core.etl.core.actions.hwscan;

import com.ibm.license.mgmt.encryption.EncryptionUtils;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.bl.hwinventory.AgentVmRelBO;
import com.ibm.ilmt.core.bl.hwinventory.MeasureBO;
import com.ibm.ilmt.core.bl.hwinventory.NodeBO;
import com.ibm.ilmt.core.bl.hwinventory.VMBO;
import com.ibm.ilmt.core.dao.constants.Metric;
import com.ibm.ilmt.core.dao.constants.VMType;
import com.ibm.ilmt.core.dao.hwinventory.VMDAO;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.ComponentID;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.Lpar;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.PhysicalProcessor;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.VirtualLayer;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.VirtualMachine;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.ZLinuxLayer;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ZLinuxHwScan extends AbstractHwScan
{

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	/**
	 * Brand strings returned by getProcessorFamily when the model matches one of its fixed names
	 * and the cache map has no entry for it.
	 */
	public static final String Z9_BRAND = "System z9, z990, S/390";
	public static final String Z10_BRAND = "System z10";
	public static final String Z114_BRAND = "zEnterprise z114";
	public static final String Z196_BRAND = "System z196";
	public static final String ZEC12_BRAND = "zEnterprise EC12";
	public static final String ZBC12_BRAND = "zEnterprise BC12";

	/**
	 * Appended to the LPAR group layer name; getMeasures relies on it to tell the LPAR group pool
	 * apart from z/VM pool layers, which have the same VIRTUAL_SHARED_POOL type.
	 */
	private static final String LPARGroupVMLayerNameSuffix = ":LPARGroup";
	/**
	 * Appended to the node name on the ZCX platform, so the zCX node gets its own name and hash,
	 * separate from the plain LPAR node.
	 */
	private static final String ZCX_NODE_SUFIX = " for zCX";

	/**
	 * Set to true once the ComponentID reports CPU counts; this class never sets it back to false.
	 */
	private boolean useNewApproach = false;
	/**
	 * Stays IFL when there are no virtual layers and the LPAR is not checked, or when the top
	 * virtual layer matches none of the guest types.
	 */
	private PlatformType platformType = PlatformType.IFL;
	/**
	 * Set only when the top virtual layer is a z/VM guest, KVM guest or zCX server; it gates the
	 * agent move in platformSpecificAdditionalTasks.
	 */
	private boolean isGuest = false;

	/**
	 * Starts from the base node and may rename it twice, first to the LPAR serial and then with
	 * the zCX suffix, regenerating the hash from getNodePart after each rename so the hash matches
	 * the new name.
	 */
	@Override
	protected NodeBO getNodeInfo() throws IBMSlmException, ParseException
	{
		NodeBO node = super.getNodeInfo();

		// If LPAR is used, set the Node name to the LPAR serial number and recompute the hash
		Lpar lpar = hwResult.getLpar();

		if (lpar != null)
		{
			node.setName(lpar.getSerialNumber());
			node.setHash(EncryptionUtils.generateHash(node.getNodePart()));
		}

		ComponentID compID = hwResult.getComponentID();

		// Detection here passes checkLpar=false, so only the virtual layers can change the
		// platform type at this point; the stored-LPAR lookup happens later, in getVmLayers.
		if (compID != null && (compID.getCpuTotal() > 0 || compID.getCpuConfigured() > 0))
		{
			useNewApproach = true;
			fillPlatformType(false);
		}

		if (platformType.equals(PlatformType.ZCX))
		{
			// For example, an LPAR serial "12345" on a zCX server becomes the node name "12345 for
			// zCX".
			node.setName(node.getName() + ZCX_NODE_SUFIX);
			node.setHash(EncryptionUtils.generateHash(node.getNodePart()));
		}

		return node;
	}

	/**
	 * Builds the layers from the bottom up: the node, then an optional shared pool and LPAR group
	 * pool, the LPAR, and finally the VM and z/VM pool layers. The topmost layer is marked as the
	 * run layer. The list always holds at least the node layer.
	 */
	@Override
	protected List<VMBO> getVmLayers() throws ParseException, IBMSlmException
	{
		LT.enter("ZLinuxHwScan", "getVmLayers");

		ComponentID compID = hwResult.getComponentID();

		if (compID != null && (compID.getCpuTotal() > 0 || compID.getCpuConfigured() > 0))
		{
			useNewApproach = true;
			// Repeats the detection with checkLpar=true, so that when there are no virtual layers
			// the LPAR and the node's stored LPAR layers decide the platform type.
			fillPlatformType(true);
		}

		List<VMBO> layers = new LinkedList<VMBO>();

		// Always add the node layer
		VMBO nodeLayer = new VMBO();
		nodeLayer.setLayerName(node.getName());
		nodeLayer.setLayerHash(node.getHash());
		nodeLayer.setType(VMType.NODE);
		layers.add(nodeLayer);

		// Process only in case active processors number is present or the new Linux API was used
		if (useNewApproach == false && (capacityBean == null || capacityBean.getSystemActiveProcessors() == 0))
		{
			LT.warning("There is not enough data about zLinux topology: "
					+ "the subcapacity.cfg file is missing and the new zLinux API is not available."
					+ ". Discarting the capacity scan from agent with id : "
					+ computerHw.getOid());
			throw new IBMSlmException("CODIF8150E");
		}

		Lpar lpar = hwResult.getLpar();

		if (lpar != null)
		{
			// Create Shared Pool layer if active
			if (useNewApproach == true)
			{
				// The shared pool layer is named after the platform type, for example "IFL" or
				// "CP". CPU and ZCX platforms get no shared pool layer, which is why getMeasures
				// only ever reads the CP or IFL shared value.
				if (lpar.isLparSharedType() && !platformType.equals(PlatformType.CPU)
						&& !platformType.equals(PlatformType.ZCX))
				{
					VMBO spLayer = new VMBO();
					spLayer.setLayerName(platformType.toString());
					spLayer.setType(VMType.SHARED_POOL);
					layers.add(spLayer);
				}

				// Create Virtual Shared Pool layer if active and the capacity is configured (positive value)
				if (lpar.getGroupName() != null && lpar.getGroupName().length() > 0 && 
					  (lpar.getGroupCPCapacity() > 0 || (platformType.equals(PlatformType.ZCX) && lpar.getGroupZiipCapacity() > 0) ||
					  (!platformType.equals(PlatformType.ZCX) && lpar.getGroupIFLCapacity() > 0)))
				{
					// For example, group "G1" with a positive IFL group capacity on the IFL
					// platform yields the layer "G1:LPARGroup".
					VMBO spLayer = new VMBO();
					spLayer.setLayerName(lpar.getGroupName() + LPARGroupVMLayerNameSuffix);
					spLayer.setType(VMType.VIRTUAL_SHARED_POOL);
					layers.add(spLayer);
				}
			}
			else
			{
				// Handle old API
				if (lpar.isLparSharedType() && capacityBean != null
						&& capacityBean.getSharedPoolCapacity() > 0 && capacityBean.getProcessorType() != null)
				{
					// The old path names the shared pool after the processor type, and only when
					// the capacityBean reports a positive shared pool capacity.
					VMBO spLayer = new VMBO();
					spLayer.setLayerName(capacityBean.getProcessorType());
					spLayer.setType(VMType.SHARED_POOL);
					layers.add(spLayer);
				}
			}

			// Create LPAR layer
			if (lpar.getLparId() != null && lpar.getLparId().length() > 0)
			{
				VMBO lparLayer = new VMBO();

				// New-approach LPAR names carry the platform, for example id "LP01" on CP gives
				// "LP01:CP". fillPlatformType and platformSpecificAdditionalTasks look up these
				// names.
				if (useNewApproach == true)
					lparLayer.setLayerName(lpar.getLparId() + ":" + platformType);
				else
					lparLayer.setLayerName(lpar.getLparId());

				lparLayer.setType(VMType.LPAR);
				layers.add(lparLayer);
			}

			// Now give virtual machines layers
			if (useNewApproach == true)
			{
				List<VirtualLayer> vms = hwResult.getVirtualLayers();
				if (vms.size() > 0)
				{
					// Sorts in place using VirtualLayer's natural order, so the loop visits layers
					// in the same order fillPlatformType used, and vmm ends up as the last layer
					// that is not a hypervisor.
					Collections.sort(vms);

					// the LAST Vm MUST be VirtualMachine type of "z/VM-guest", "KVM-guest" or "zCX-Server" else skip the whole capacity scan 
					VirtualLayer vmm = null;
					for (VirtualLayer vm : vms)
					{
						// Hypervisor layers produce no layer and can never become vmm.
						if (vm.getType().equals("KVM-hypervisor") == true)
							// skip the hypervisor layer
							continue;
						// If it is new approach the name and the virtual machine ID need to be present
						if (useNewApproach == true && (vm.getName() == null
								|| vm.getName().length() == 0
								|| vm.getVirtualLayerID() == null
								|| vm.getVirtualLayerID().length() == 0))
						{
							LT.warning("VirtualMachine layer of type " + vm.getType() + " does not have valid name ("
									+ vm.getName() + ") or the VirtualMachineID is not set ("
									+ vm.getVirtualLayerID() + "). Discarting the capacity scan from agent with id : "
									+ computerHw.getOid());
							throw new IBMSlmException("CODIF8150E");
						}
						// vmm is recorded before the pool filter below, so a pool that is skipped
						// for lacking capacity still counts as the top layer and then fails the
						// guest-type check.
						vmm = vm;
						{
							VMBOforZVM vmLayer = new VMBOforZVM();

							vmLayer.setLayerName(vm.getName());
							vmLayer.setVirtualMachineID(vm.getVirtualLayerID());

							if (vm.getType() != null
									&& (vm.getType().equals("z/VM-CPU-pool")
											|| vm.getType().equals("Tenant-Group")))
							{
								// A pool is kept if its CP cap is positive or, depending on the
								// platform, its zIIP (ZCX) or IFL (others) cap is positive. For
								// example, on IFL with CP cap 0 and IFL cap 150 the pool is kept.
								if (vm.getCpCappedCapacity() <= 0 && (platformType.equals(PlatformType.ZCX)
										? vm.getZiipCappedCapacity() <= 0
										: vm.getIflCappedCapacity() <= 0))
								{
									// skip pools without a capped capacity
									continue;
								}
								vmLayer.setType(VMType.VIRTUAL_SHARED_POOL);
								layers.add(vmLayer);
								continue;
							}
							else
							{
								vmLayer.setType(VMType.VM);
								layers.add(vmLayer);
							}
						}
					}
					// The check applies only when vmm is not null, so a list that holds nothing
					// but hypervisor layers passes without a check.
					if (vmm != null && !(vmm.getType() != null
							&& (vmm.getType().equals("z/VM-guest")
									|| vmm.getType().equals("KVM-guest")
									|| vmm.getType().equals("zCX-Server"))))

					{
						LT.warning("The top level VirtualMachine is not a guest type - the capacity scan content is invalid. "
								+ "Type: " + (vmm == null ? "nullVmm" : vmm.getType())
								+ ". Discarting the capacity scan from agent with id : "
								+ computerHw.getOid());
						throw new IBMSlmException("CODIF8150E");
					}
				}
			}
			else
			{
				// Handle old API
				List<VirtualMachine> vms = hwResult.getVirtualMachines();
				// The old path turns every virtual machine into a VM layer without validating its
				// name or ID.
				for (VirtualMachine vm : vms)
				{
					VMBOforZVM vmLayer = new VMBOforZVM();

					vmLayer.setVirtualMachineID(vm.getVirtualMachineID());
					vmLayer.setLayerName(vm.getName());
					vmLayer.setType(VMType.VM);
					layers.add(vmLayer);
				}
			}
		}

		// mark the last layer as the "run" layer
		layers.get(layers.size() - 1).setRun(true);

		LT.exit("ZLinuxHwScan", "getVmLayers");

		return layers;
	}

	/**
	 * For an IFL guest, agents still attached to the LPAR layer "<lparId>:CP" are moved to
	 * "<lparId>:IFL", stamped with the scan date. The IFL layer is looked up once, on the first
	 * agent, and is not looked up when the CP layer has no agents.
	 */
	@Override
	protected void platformSpecificAdditionalTasks() throws IBMSlmException
	{

		Lpar lpar = hwResult.getLpar();
		if ((lpar != null) && (isGuest) && (platformType.equals(PlatformType.IFL)))
		{
			VMDAO.VMVO cpLparVM = VMBO.findByNodeIDTypeAndName(node.getOid(), VMType.LPAR,
					lpar.getLparId() + ":" + PlatformType.CP);

			if (cpLparVM != null && cpLparVM.isPersistent())
			{
				// Move agents from cpLparVM to iflLparVM

				List<Long> agentIds = AgentVmRelBO.findAllCurrentAgentIdsOnVM(cpLparVM.getOid());

				VMDAO.VMVO iflLparVM = null;
				for (Long agentId : agentIds)
				{
					if (iflLparVM == null)
						iflLparVM = VMBO.findByNodeIDTypeAndName(node.getOid(), VMType.LPAR,
								lpar.getLparId() + ":" + PlatformType.IFL);

					VMBO.moveAgentToNewVMLayer(agentId, cpLparVM.getOid(), iflLparVM.getOid(),
							new Timestamp(scanDate.getTime()));
				}
			}
		}
	}

	/**
	 * Produces the node, processor-type, shared pool, LPAR group, LPAR and VM capacity measures.
	 * It returns an empty list when the component or LPAR data is missing, or when the old path
	 * has no capacityBean.
	 */
	@Override
	protected List<MeasureBO> getMeasures(List<VMBO> layers) throws ParseException, IBMSlmException
	{
		LT.enter("ZLinuxHwScan", "getMeasures");

		List<MeasureBO> measures = new LinkedList<MeasureBO>();

		Lpar lpar = hwResult.getLpar();
		ComponentID compID = hwResult.getComponentID();
		List<PhysicalProcessor> physicalProcessors = hwResult.getPhysicalProcessors();

		// Process only in case proper LPAR information is present or the new Linux API was used
		if (compID == null || lpar == null || (capacityBean == null && useNewApproach == false))
		{
			LT.exit("ZLinuxHwScan", "getMeasures");
			return measures;
		}

		// First node capacity is reported
		long nodeCapacity;

		if (useNewApproach == true)
		{
			nodeCapacity = getTotalCoresFromNodeLayer(compID);
		}
		else
		{
			// The old path scales active processors by 100; for example, 4 active processors give
			// a node capacity of 400.
			nodeCapacity = 100 * capacityBean.getSystemActiveProcessors();
		}

		if (nodeCapacity <= 0)
		{
			LT.warning("Node capacity is not present/null or negative value. Discarting the capacity scan from agent with id : "
					+ computerHw.getOid());
			throw new IBMSlmException("CODIF8150E");
		}

		String spHash = null;
		String lparHash = null;
		String lparGroupHash = null;
		int vmId = -1;

		int index = 0;
		// Records the hashes of the LPAR, shared pool and LPAR group layers, and the index of the
		// first VM layer. The loop stops at the first VM, so every later layer is treated as
		// VM-level. Any z/VM pool layer that comes before it is passed over.
		for (VMBO layer : layers)
		{
			if (layer.getType() == VMType.LPAR.getId())
				lparHash = layer.getLayerHash();
			else if (layer.getType() == VMType.SHARED_POOL.getId())
				spHash = layer.getLayerHash();
			else if (layer.getType() == VMType.VIRTUAL_SHARED_POOL.getId()
					&& layer.getLayerName().endsWith(LPARGroupVMLayerNameSuffix))
				lparGroupHash = layer.getLayerHash();
			else if (layer.getType() == VMType.VM.getId())
			{
				vmId = index;
				break;
			}
			index++;
		}

		// The node receives the same value under both TOTAL_PROCESSORS and TOTAL_CORES.
		measures.add(getMeasure(Metric.TOTAL_PROCESSORS.getId(), node.getHash(), nodeCapacity));
		measures.add(getMeasure(Metric.TOTAL_CORES.getId(), node.getHash(), nodeCapacity));

		// Check the processor family
		String family = null;

		// The new path falls back to the raw component type without a warning. The old path tries
		// the machine type and then the component type, warns when neither is known, and family
		// can stay null.
		if (useNewApproach == true)
		{
			// Use the component type itself if no brand is known for it
			family = getProcessorFamily(compID.getType(), false);
			if (family == null)
				family = compID.getType();
		}
		else
		{
			family = getProcessorFamily(capacityBean.getMachineType(), false);
			if (family == null)
				family = getProcessorFamily(compID.getType(), true);

		}

		for (PhysicalProcessor cpu : physicalProcessors)
		{
			// Every physical processor is tagged with one shared family before the inherited
			// processor-type measures are built from them.
			cpu.setFamily(family);
		}

		measures.addAll(getProcessorTypeMeasures(physicalProcessors));

		// Continue with the shared pool
		if (spHash != null)
		{
			long spCapacity;

			if (useNewApproach == true)
			{

				// CP uses the CP shared value; the other platforms that reach here use the IFL
				// shared value.
				if (platformType.equals(PlatformType.CP))
				{
					spCapacity = compID.getCpShared();
				}
				else
				{
					spCapacity = compID.getIflShared();
				}

			}
			else
			{
				// The old path scales by 100 as well, for example a shared pool capacity of 2
				// gives 200.
				spCapacity = 100 * capacityBean.getSharedPoolCapacity();
			}

			if (spCapacity <= 0)
			{
				LT.warning("Share pool capacity is not present/null or negative value. "
						+ "Discarting the capacity scan from agent with id : "
						+ computerHw.getOid());
				throw new IBMSlmException("CODIF8150E");
			}
			measures.add(getMeasure(Metric.TOTAL_CORES.getId(), spHash, spCapacity));
		}
		// Now add the VirtualSharedPool (LPAR Group) layer, if any
		if (lparGroupHash != null)
		{
			long capacity;
			// -100 counts as zero in each term; for example, group CP -100 plus zIIP 200 gives 200
			// on ZCX.
			if (platformType.equals(PlatformType.ZCX))
			{
				// for zCX the CP and zIIP capacities are summed

				capacity = (lpar.getGroupCPCapacity() == -100 ? 0 : lpar.getGroupCPCapacity())
						+ (lpar.getGroupZiipCapacity() == -100 ? 0 : lpar.getGroupZiipCapacity());
			}
			else
			{
				capacity = (lpar.getGroupCPCapacity() == -100 ? 0 : lpar.getGroupCPCapacity())
						+ (lpar.getGroupIFLCapacity() == -100 ? 0 : lpar.getGroupIFLCapacity());
			}

			if (capacity <= 0)
			{
				LT.warning("LPAR group capacity is not present/null or negative value. "
						+ "Ignoring the LPAR group layer and continue processing scan from agent with id : "
						+ computerHw.getOid());
				throw new IBMSlmException("CODIF8150E");
			}
			else
				measures.add(getMeasure(Metric.TOTAL_CORES.getId(), lparGroupHash, capacity));
		}
		// Now add the LPAR layer
		if (lparHash != null)
		{
			long lparCapacity;

			if (useNewApproach == true)
			{
				// The new path computes the LPAR capacity through getTotalCoresFromLPARLayer; the
				// old path reads the LPAR capacity directly.
				lparCapacity = getTotalCoresFromLPARLayer(lpar);
			}
			else
			{
				lparCapacity = lpar.getLparCapacity();
			}

			if (lparCapacity <= 0)
			{
				LT.warning("Lpar capacity is not present/null or negative value. Discarting the capacity scan from agent with id : "
						+ computerHw.getOid());
				throw new IBMSlmException("CODIF8150E");
			}
			else
				measures.add(getMeasure(Metric.TOTAL_CORES.getId(), lparHash, lparCapacity));
		}
		// Finally add all the VM layers, if any
		if (vmId > -1)
		{

			Map<String, Long> vmsCapacities = null;

			if (useNewApproach == true)
			{
				// Both maps are keyed by virtual machine ID, which matches the IDs stored on the
				// VMBOforZVM layers.
				vmsCapacities = getVmsCapacitiesFromVirtualLayers(hwResult.getVirtualLayers());
			}
			else
			{
				vmsCapacities = getVmsCapacitiesFromVirtualMachines(hwResult.getVirtualMachines());
			}

			// Each layer from vmId to the top takes its capacity from the map by ID. A layer whose
			// ID has no entry throws, as does one with a non-positive value.
			for (int i = vmId; i < layers.size(); i++)
			{
				String vmHash = layers.get(i).getLayerHash();

				// This cast holds because getVmLayers creates every VM and z/VM pool layer as a
				// VMBOforZVM.
				VMBOforZVM vmLayer = (VMBOforZVM) layers.get(i);

				Long vmCapacity = vmsCapacities.get(vmLayer.getVirtualMachineID());

				// A missing or invalid VM capacity discards the whole scan
				if (vmCapacity == null || vmCapacity <= 0)
				{
					LT.warning("VM capacity (name:" + vmLayer.getLayerName()
							+ ",id:" + vmLayer.getVirtualMachineID()
							+ ") is not present/null or has negative value."
							+ "Discarting the capacity scan from agent with id : " + computerHw.getOid());
					throw new IBMSlmException("CODIF8150E");
				}
				else
					measures.add(getMeasure(Metric.TOTAL_CORES.getId(), vmHash, vmCapacity));
			}

		}

		LT.exit("ZLinuxHwScan", "getMeasures");

		return measures;
	}

	/**
	 * Looks in the cache map first, then a fixed set of model names. It returns null when nothing
	 * matches and warns only when asked to.
	 */
	private String getProcessorFamily(String model, boolean printMessageIfNotFound)
	{
		String family = null;

		if (cache.zLinuxMachinesTypesMap.get(model) != null)
		{
			family = cache.zLinuxMachinesTypesMap.get(model);
		}
		else if ("z114".equals(model))
		{
			family = Z114_BRAND;
		}
		else if ("z196".equals(model))
		{
			family = Z196_BRAND;
		}
		else if ("zEC12".equals(model))
		{
			family = ZEC12_BRAND;
		}
		else if ("zBC12".equals(model))
		{
			family = ZBC12_BRAND;
		}
		else if ("z9".equals(model))
		{
			family = Z9_BRAND;
		}
		else if ("z10".equals(model))
		{
			family = Z10_BRAND;
		}
		else
		{
			if (printMessageIfNotFound)
			{
				LT.warning("getMeasures() Processor family cannot be retrieved for agent " + computerHw.getOid()
						+ ".");
			}
		}
		return family;
	}

	/**
	 * Narrows the capacity to int and returns null when it equals -100 exactly. Otherwise it
	 * returns a measure tied to this agent, the layer hash and the scan date.
	 */
	protected MeasureBO getMeasure(short metricId, String layerHash, long capacity)
	{
		MeasureBO measure = null;
		int intCapacity = (int) capacity;

		if (intCapacity != -100)
		{

			measure = new MeasureBO();
			measure.setAgentOid(computerHw.getOid());
			measure.setMetricId(metricId);
			measure.setQuantity(intCapacity);
			measure.setLayerHash(layerHash);
			measure.setScanDate(scanDate);
		}

		return measure;
	}

	/**
	 * Pool and tenant-group entries use capped capacities, and only entries with a positive result
	 * are stored. Every other layer uses the generic core calculation. On ZCX, CP cap 50 plus zIIP
	 * cap 100 gives 150. Elsewhere the CP cap is used only on the CP platform, otherwise the IFL
	 * cap.
	 */
	private Map<String, Long> getVmsCapacitiesFromVirtualLayers(List<VirtualLayer> vms) throws ParseException
	{
		Map<String, Long> vmsCapacities = new HashMap<String, Long>();

		for (VirtualLayer vm : vms)
		{
			//@formatter:off
			if (vm.getType() != null
					&& (vm.getType().equals("z/VM-CPU-pool")
					|| vm.getType().equals("Tenant-Group")))
			//@formatter:on
			{
				long value;

				if (platformType.equals(PlatformType.ZCX))
				{
					// for zCX the capped CP and zIIP capacities are summed
					value = 0;

					if (vm.getCpCappedCapacity() > 0)
					{
						value += vm.getCpCappedCapacity();
					}
					if (vm.getZiipCappedCapacity() > 0)
					{
						value += vm.getZiipCappedCapacity();
					}
					if (value > 0)
					{
						vmsCapacities.put(vm.getVirtualLayerID(), value);
					}
				}
				else
				{
					if (platformType.equals(PlatformType.CP) && vm.getCpCappedCapacity() > 0)
					{
						// Set the actual cap to occur on CP platform type
						vmsCapacities.put(vm.getVirtualLayerID(), vm.getCpCappedCapacity());
					}
					else if (vm.getIflCappedCapacity() > 0)
					{
						// Otherwise use the IFL cap
						vmsCapacities.put(vm.getVirtualLayerID(), vm.getIflCappedCapacity());
					}
				}
			}
			else
			{
				vmsCapacities.put(vm.getVirtualLayerID(), getTotalCoresFromZLinuxLayer(vm));
			}
		}
		return vmsCapacities;
	}

	/**
	 * Old path: each VM's configured CPU count is stored under its ID, and a later duplicate ID
	 * overwrites an earlier one.
	 */
	private Map<String, Long> getVmsCapacitiesFromVirtualMachines(List<VirtualMachine> vms) throws ParseException
	{
		Map<String, Long> vmsCapacities = new HashMap<String, Long>();

		for (VirtualMachine vm : vms)
		{
			vmsCapacities.put(vm.getVirtualMachineID(), vm.getCpusConfigured());
		}
		return vmsCapacities;
	}

	// Platform type of the scanned system. CPU is used for KVM guests with neither IFL nor CP configured
	private enum PlatformType {
		CP("CP"), IFL("IFL"), CPU("CPU"), // general CPU
		ZCX("ZCX"); // zCX server

		private String name;

		private PlatformType(String name)
		{
			this.name = name;
		}

		@Override
		public String toString()
		{
			// The layer names built in getVmLayers and the lookups in fillPlatformType and
			// platformSpecificAdditionalTasks use this text.
			return name;
		}
	}

	/**
	 * CP and IFL try the platform's total, then shared plus dedicated; ZCX sums the zIIP and CP
	 * totals. The CPU platform has no branch and goes straight to the generic calculation. For
	 * example, on IFL with total -100, shared 2 and dedicated 1, the result is 3.
	 */
	private Long getTotalCoresFromLPARLayer(ZLinuxLayer layer) throws ParseException
	{
		// Use the total cores first, then dedicated and shared cores

		long result = 0;

		if (platformType.equals(PlatformType.CP))
		{
			result = (layer.getCpTotal() == -100 ? 0 : layer.getCpTotal());

			if (result <= 0)
				result = (layer.getCpShared() == -100 ? 0 : layer.getCpShared())
						+ (layer.getCpDedicated() == -100 ? 0 : layer.getCpDedicated());

		}
		else if (platformType.equals(PlatformType.IFL))
		{
			result = (layer.getIflTotal() == -100 ? 0 : layer.getIflTotal());

			if (result <= 0)
				result = (layer.getIflShared() == -100 ? 0 : layer.getIflShared())
						+ (layer.getIflDedicated() == -100 ? 0 : layer.getIflDedicated());
		}
		else if (platformType.equals(PlatformType.ZCX))
		{
			result = (layer.getZiipTotal() == -100 ? 0 : layer.getZiipTotal()) + (layer.getCpTotal() == -100 ? 0 : layer.getCpTotal());
		}

		// In case nothing is found fall back to the generic calculation
		if (result <= 0)
			return getTotalCoresFromZLinuxLayer(layer);

		return result;
	}

	/**
	 * ZCX tries zIIP+CP totals, then the four shared/dedicated parts, then the CPU total. Other
	 * platforms try the CPU total, CPU dedicated+shared, IFL+CP totals, then the IFL/CP shared and
	 * dedicated parts. All of them end on the configured count.
	 */
	private Long getTotalCoresFromZLinuxLayer(ZLinuxLayer layer) throws ParseException
	{
		// Use the total cores first, then dedicated and shared cores

		long result = 0;

		if (platformType.equals(PlatformType.ZCX))
		{
			result = (layer.getZiipTotal() == -100 ? 0 : layer.getZiipTotal()) + (layer.getCpTotal() == -100 ? 0 : layer.getCpTotal());

			if (result <= 0)
				result = (layer.getZiipShared() == -100 ? 0 : layer.getZiipShared())
						+ (layer.getZiipDedicated() == -100 ? 0 : layer.getZiipDedicated())
						+ (layer.getCpDedicated() == -100 ? 0 : layer.getCpDedicated())
						+ (layer.getCpShared() == -100 ? 0 : layer.getCpShared());

			if (result <= 0)
				result = layer.getCpuTotal();
		}
		else
		{
			result = layer.getCpuTotal();
			if (result <= 0)
			{
				// Add cpu (no cp no ifl) values if any is matching
				result = (layer.getCpuDedicated() == -100 ? 0 : layer.getCpuDedicated())
						+ (layer.getCpuShared() == -100 ? 0 : layer.getCpuShared());
			}
			if (result <= 0)
				result = (layer.getIflTotal() == -100 ? 0 : layer.getIflTotal())
						+ (layer.getCpTotal() == -100 ? 0 : layer.getCpTotal());

			if (result <= 0)
				result = (layer.getIflShared() == -100 ? 0 : layer.getIflShared())
						+ (layer.getIflDedicated() == -100 ? 0 : layer.getIflDedicated())
						+ (layer.getCpDedicated() == -100 ? 0 : layer.getCpDedicated())
						+ (layer.getCpShared() == -100 ? 0 : layer.getCpShared());
		}
		// In case nothing is found the configured capacity is used
		if (result <= 0)
			result = layer.getCpuConfigured();

		return result;
	}

	/**
	 * Unlike the VM calculation, the node tries the CP/IFL (or zIIP/CP for ZCX) sums before any
	 * CPU value. It then moves on to CPU dedicated+shared, the CPU total and finally the
	 * configured count. For example, IFL total 4 plus CP total -100 gives 4.
	 */
	private Long getTotalCoresFromNodeLayer(ZLinuxLayer layer) throws ParseException
	{
		// Use the total cores first, then dedicated and shared cores

		long result = 0;

		if (platformType.equals(PlatformType.ZCX))
		{
			result = (layer.getZiipTotal() == -100 ? 0 : layer.getZiipTotal()) + (layer.getCpTotal() == -100 ? 0 : layer.getCpTotal());

			if (result <= 0)
				result = (layer.getZiipShared() == -100 ? 0 : layer.getZiipShared())
						+ (layer.getZiipDedicated() == -100 ? 0 : layer.getZiipDedicated())
						+ (layer.getCpDedicated() == -100 ? 0 : layer.getCpDedicated())
						+ (layer.getCpShared() == -100 ? 0 : layer.getCpShared());
		}
		else
		{
			// Sum first then decide if cpus
			result = (layer.getIflTotal() == -100 ? 0 : layer.getIflTotal()) + (layer.getCpTotal() == -100 ? 0 : layer.getCpTotal());

			if (result <= 0)
				result = (layer.getIflShared() == -100 ? 0 : layer.getIflShared())
						+ (layer.getIflDedicated() == -100 ? 0 : layer.getIflDedicated())
						+ (layer.getCpDedicated() == -100 ? 0 : layer.getCpDedicated())
						+ (layer.getCpShared() == -100 ? 0 : layer.getCpShared());
		}
		
		// if the Node has no CP/IFL cores CPU cores are used instead
		if (result <= 0)
		{
			// Add cpu (no cp no ifl) values if any is matching
			result = (layer.getCpuDedicated() == -100 ? 0 : layer.getCpuDedicated()) + (layer.getCpuShared() == -100 ? 0 : layer.getCpuShared());
		}

		if (result <= 0)
			result = layer.getCpuTotal();

		// In case nothing is found the configured capacity is used
		if (result <= 0)
			result = layer.getCpuConfigured();

		return result;
	}

	/**
	 * Sorts hwResult's virtual layers in place, so later readers of the same list see the sorted
	 * order. The last layer then sets the platform type and isGuest. On a guest with IFL
	 * configured, an IFL dispatch type of "0" selects CP.
	 */
	private void fillPlatformType(boolean checkLpar) throws ParseException, IBMSlmException
	{
		if (hwResult.getVirtualLayers().size() > 0)
		{
			Collections.sort(hwResult.getVirtualLayers());

			// The last layer after sorting decides the platform type
			VirtualLayer vm = hwResult.getVirtualLayers().get(hwResult.getVirtualLayers().size() - 1);

			if (vm.getType() != null && vm.getType().equals("z/VM-guest"))
			{
				isGuest = true;
				if (vm.isAnyIflConfigured())
				{
					if (vm.getIflDispatchType() != null && vm.getIflDispatchType().equals("0"))
					{
						platformType = PlatformType.CP;
					}
					else
					{
						platformType = PlatformType.IFL;
					}
				}
				else
				{
					platformType = PlatformType.CP;
				}
			}
			else if (vm.getType() != null && vm.getType().equals("KVM-guest"))
			{
				isGuest = true;
				if (vm.isAnyIflConfigured())
				{
					if (vm.getIflDispatchType() != null && vm.getIflDispatchType().equals("0"))
					{
						platformType = PlatformType.CP;
					}
					else
					{
						platformType = PlatformType.IFL;
					}
				}
				else if (vm.isAnyCpConfigured())
				{
					platformType = PlatformType.CP;
				}
				else
				{
					platformType = PlatformType.CPU;
				}
			}
			else if (vm.getType() != null && vm.getType().equals("zCX-Server"))
			{
				isGuest = true;
				platformType = PlatformType.ZCX;
			}
		}
		// Without virtual layers the platform type is derived from the LPAR and the already stored IFL LPAR layer
		else if (checkLpar)
		{
			// If CP is configured on the LPAR, an already stored "<lparId>:IFL" layer keeps the
			// platform at IFL; without that layer the platform becomes CP.
			Lpar lpar = hwResult.getLpar();
			if (lpar != null)
			{
				if (lpar.isAnyCpConfigured())
				{
					VMDAO.VMVO tmp = VMBO.findByNodeIDTypeAndName(node.getOid(), VMType.LPAR,
							lpar.getLparId() + ":" + PlatformType.IFL);
					if (tmp != null && tmp.isPersistent())
					{
						platformType = PlatformType.IFL;
					}
					else
					{
						platformType = PlatformType.CP;
					}
				}
				else
				{
					platformType = PlatformType.IFL;
				}
			}
		}

		// Guarantees a non-null platform type before any caller compares it.
		if (platformType == null)
			platformType = PlatformType.IFL;
	}

	// Keeps the virtual machine ID of a layer
	private class VMBOforZVM extends VMBO
	{
		/**
		 * The key that getMeasures uses to find this layer's capacity in the map built from the
		 * scan.
		 */
		private String virtualMachineID;

		public String getVirtualMachineID()
		{
			return virtualMachineID;
		}

		public void setVirtualMachineID(String virtualMachineID)
		{
			this.virtualMachineID = virtualMachineID;
		}
	}
}
