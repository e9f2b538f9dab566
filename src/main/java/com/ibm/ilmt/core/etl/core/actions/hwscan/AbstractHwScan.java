/*
 * Uploads one hardware capacity scan for an endpoint into the inventory. upload first skips scans
 * from virtualization-technology hosts and from managed guests whose UUID already matches the
 * endpoint. Otherwise, under a lock keyed by the node hash, it saves the node and the agent's link
 * to it, builds layers and measures through the subclass hooks, validates them, writes them,
 * updates the server core type relation and commits. Callers set hwResult, computerHw, scanDate
 * and cache through the setters before upload; node may be preset. saveNode stores node in a
 * field, and saveAgent, createMetric, uploadVmLayers and updateServerCoreTypeRel all read that
 * field.
 */
package com.ibm.ilmt.core.etl.core.actions.hwscan;

import com.ibm.ilmt.common.dao.util.TransactionManagerFactory;
import com.ibm.license.mgmt.encryption.EncryptionUtils;
import com.ibm.ilmt.common.util.EqualsUtil;
import com.ibm.ilmt.common.util.ProcessorValue;
import com.ibm.ilmt.common.util.StringUtil;
import com.ibm.ilmt.common.util.constants.ProcessorTypeValues;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.exceptions.TestException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.beans.CapacityBean;
import com.ibm.ilmt.core.bl.hwinventory.ComputerHwBO;
import com.ibm.ilmt.core.bl.hwinventory.MeasureBO;
import com.ibm.ilmt.core.bl.hwinventory.NodeBO;
import com.ibm.ilmt.core.bl.hwinventory.ProcessorTypeBO;
import com.ibm.ilmt.core.bl.hwinventory.ServerCoreTypeRelCurrentBO;
import com.ibm.ilmt.core.bl.hwinventory.VMBO;
import com.ibm.ilmt.core.bl.vut.IPLAValueUnitsAlgorithm;
import com.ibm.ilmt.core.dao.constants.Metric;
import com.ibm.ilmt.core.dao.constants.VMType;
import com.ibm.ilmt.core.dao.hwinventory.IBMComputerHwDAO;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.CapacityScanCache;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.ComponentID;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.HwResultInfo;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.PhysicalProcessor;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.VirtualMachineGuest;
import com.ibm.ilmt.core.etl.core.actions.vmman.utils.VirtualizationUtils;
import com.ibm.ilmt.core.util.vmmanager.GlobalVirtualizationType;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractHwScan{

	static final String COPYRIGHT = Copyright.COPYRIGHT;
	
    public static final String SLM_RSET_NOT_ASSIGNED_VALUE = "0";
    
	/**
	 * Parsed scan data; getNodeInfo, correctVMWareUUID and the measure builders read its component
	 * ID, guest and operating system groups.
	 */
	protected HwResultInfo hwResult = null;

	protected CapacityBean capacityBean = null;

	protected Date scanDate = null;

	/**
	 * Endpoint record. Its oid becomes the agent oid on every measure built here, and saveAgent
	 * writes the node link, OS name and DSD flag back to it.
	 */
	protected ComputerHwBO computerHw = null;

	/**
	 * If preset through setNode, getNode returns it and getNodeInfo is skipped; otherwise saveNode
	 * fills it.
	 */
	protected NodeBO node = null;

	/**
	 * Filled inside upload by getVmLayers; measures is filled from getMeasures after null entries
	 * are dropped.
	 */
	protected List<VMBO> layers = null;
	
	protected List<MeasureBO> measures = null;
	
	/**
	 * Supplies the value units table that matches the scan date in updateServerCoreTypeRel.
	 */
	protected CapacityScanCache cache = null; 
	
	/**
	 * Compared null-aware with the endpoint's full OS name in saveAgent; a difference triggers a
	 * save.
	 */
	private String osName = null;
	
	private boolean dsdEnabled=false;
	
	/**
	 * upload rejects an empty result or any layer without a name, and uploadVmLayers treats the
	 * first element as the node layer.
	 */
	protected abstract List<VMBO> getVmLayers() throws ParseException, IBMSlmException;

	/**
	 * Receives layers whose hashes calculateLayerHashes has already set; null entries in the
	 * result are allowed because upload removes them.
	 */
	protected abstract List<MeasureBO> getMeasures(List<VMBO> vmLayers) throws ParseException, IBMSlmException;
	
	/**
	 * Runs inside the per-node lock, after the server core type update and before commit, so its
	 * writes are committed together with the rest.
	 */
	protected void platformSpecificAdditionalTasks() throws IBMSlmException{
		
	}
	
	public void setHwResult(HwResultInfo hwResult){
		this.hwResult = hwResult;
	}
	
	public void setCapacityBean(CapacityBean capacityBean) {
		this.capacityBean = capacityBean;
	}

	public void setComputerHw(ComputerHwBO computerHw) {
		this.computerHw = computerHw;
	}

	public void setScanDate(Date scanDate) {
		this.scanDate = scanDate;
	}

	public void setCapacitScanCache(CapacityScanCache cache){
		this.cache = cache;
	}
	
	/**
	 * Presetting the node makes getNode skip getNodeInfo entirely.
	 */
	public void setNode(NodeBO node){
		this.node = node;
	}
	
	/**
	 * Holds one lock object per node hash and is shared by every instance;
	 * getSynchronizedObjectFromMap guards it with its own monitor.
	 */
	public static Map<String,Object> mapToSynchronized = new HashMap<String,Object>();
	
	/**
	 * Returns 0 on success or skip, the non-zero code from saveNode or uploadVmLayers (-3 for an
	 * unknown node), or -999 on ParseException; IBMSlmException propagates to the caller.
	 */
	public int upload() throws IBMSlmException {
		LT.enter("AbstractHwScan", "upload");
		int code = 0;

		// Checked before any database work, so a host scan leaves nothing behind.
		if(computerHw.isVTechHost()){
			LT.debug("Skipping processing of the capacity scan because it is a VTech host. Skipped scan from endpoint: " + computerHw.toString() + "");
			return code;
		}
		try {
			// Can throw CODIF8150E for a VM_WARE guest whose UUID cannot be formed, which fails
			// the upload instead of skipping it.
			if(isManagedAndTheSameUUID()){
				LT.debug("Skipping processing of the capacity scan because it is a scan from managed vm manager guest. Skipped scan from endpoint: " + computerHw.toString() + "");
				return code;
			}
			// The node is built outside the lock, but its hash chooses the lock, so two scans for
			// the same node are processed one at a time.
			NodeBO nodeBo = getNode();
			synchronized(getSynchronizedObjectFromMap(nodeBo.getHash())){
				code = saveNode(nodeBo);
				if (code != 0) {
					return code;
				}
				// Must follow saveNode, because saveAgent reads node.getOid() from the field that
				// saveNode sets.
				saveAgent();
			
				layers = getVmLayers();

				// Runs after saveNode because VMBO.calculateLayerHashes receives node, and before
				// getMeasures so that measures can refer to the layer hashes.
				calculateLayerHashes();
				measures = removeNullMeasures(getMeasures(layers));

				// Validation throws before any layer or measure is written, so an inconsistent
				// scan leaves no partial rows from this call.
				validateHwScanDataConsistency();

				code = uploadVmLayers();
				if (code != 0) {
					return code;
				}

				try{
					uploadMeasures();
				}catch(TestException e){
					StringBuffer sb = new StringBuffer();
					sb.append("Unexcepted issue occured !!!\n");
					sb.append(e.getLocalizedMessage());
					sb.append("Node info:\n" + nodeBo.toString());
					sb.append("Computer info:\n" + (computerHw==null?"null":computerHw.toString()));
					StringBuffer layerssb = new StringBuffer();
					if(layers!=null){
						for(VMBO bo:layers){
							layerssb.append("\n");
							layerssb.append(bo.toString());
						}
					}
					sb.append("Virtualization hierarchy: " + layerssb.toString());
					layerssb = new StringBuffer();
					if(measures!=null){
						for(MeasureBO bo:measures){
							layerssb.append("\n");
							layerssb.append(bo.toString());
						}
					}
					sb.append("Measures to be processed: "+ layerssb.toString());
					layerssb = new StringBuffer();
					if(measures!=null){
						for(MeasureBO bo:measures){
							layerssb.append("\n");
							layerssb.append(bo.toString());
						}
					}
					LT.warning(sb.toString());
					throw e;
				}
				updateServerCoreTypeRel();
				platformSpecificAdditionalTasks();
				// Commit happens only on the full path; the early returns above exit without
				// calling it.
				commit();
			}
		} catch (ParseException e) {
			// A parse failure is turned into the -999 code instead of an exception, and the exit
			// trace still runs.
			LT.debug("doAction", e);
			code = -999;
		}

		LT.exit("AbstractHWScan", "upload");
		return code;
	}
	
	/**
	 * Any failure during commit is logged and rethrown as IBMSlmException carrying the original
	 * message.
	 */
	protected void commit() throws IBMSlmException {
		try{
			TransactionManagerFactory.getTransactionManager().commit();
		}catch(Exception e){
			LT.warning("commit failed: " + e.getLocalizedMessage());
			throw new IBMSlmException(e.getMessage());
		}
	}

	/**
	 * Preference order: the component serial number, transformed into the valid UUID format; then
	 * the guest UUID, or the component UUID when the guest has none. A value with the vendor
	 * prefix is transformed, a value from a virtualized manufacturer is reverted, and any other
	 * value is returned as is. No usable UUID throws CODIF8150E.
	 */
	private String correctVMWareUUID(String vmgUUID) throws IBMSlmException {
		ComponentID cid = hwResult.getComponentID();

		if (cid != null){
			String compSerialNumber = cid.getSerialNumber();
			if(compSerialNumber!=null){
				try{
					// A failed transform is swallowed so that the UUID-based path below still gets
					// a chance.
					return VirtualizationUtils.transformVMWareUUIDToValidFormat(compSerialNumber).toLowerCase(Locale.US);
				}catch(IBMSlmException e){
					// ignore, method will throw proper exception below if null
				}
			}
			
			if (vmgUUID == null) {
				vmgUUID = cid.getUUID();
			}
		}
		
		if (vmgUUID != null) {
			// If a prefixed value cannot be transformed, the error is reported as CODIF8150E
			// instead of the transform's own exception.
			if (vmgUUID.startsWith("VMware-")) {
				try {
					return VirtualizationUtils.transformVMWareUUIDToValidFormat(vmgUUID).toLowerCase(Locale.US);
				} catch (IBMSlmException e) {
					throw new IBMSlmException("CODIF8150E");
				}
			} else {
				if (cid != null && isVirtualizedManufacturer(cid.getManufacturer())) {
					return VirtualizationUtils.revertVMWareUUID(vmgUUID.toLowerCase(Locale.US));
				} else {
					return vmgUUID;
				}
			}
		} else {
			throw new IBMSlmException("CODIF8150E");
		}
	}
	
	public void setLayers(List<VMBO> layers){
		this.layers = layers;
	}
	
	private boolean isVirtualizedManufacturer(String manufacturer) {
		// Case-insensitive substring test; for example, a manufacturer containing the vendor name
		// in any letter case matches.
		return manufacturer.toLowerCase().contains("VMware".toLowerCase());
	}
	
	/**
	 * Returns true only when the endpoint is managed by a manager, has a node oid that is neither
	 * null nor 0, and its stored UUID equals the guest UUID ignoring case. Hypervisor types
	 * outside the listed ones leave uuid null and give false.
	 */
	private boolean isManagedAndTheSameUUID() throws IBMSlmException {
		String uuid = null;
		VirtualMachineGuest vmg = hwResult.getVirtualMachineGuest();
		String hypervisorType = null;
		
		if (vmg != null) {
			hypervisorType = vmg.getHypervisorType();
		}
		
		if (hypervisorType != null) {
			if (hypervisorType.equals(GlobalVirtualizationType.KVM.getName()) 
					|| hypervisorType.equals(GlobalVirtualizationType.KVM_PPC.getName()) 
					|| hypervisorType.equals(GlobalVirtualizationType.XEN.getName())
					|| hypervisorType.equals(GlobalVirtualizationType.HYPER_V.getName())
					|| hypervisorType.equals(GlobalVirtualizationType.NUTANIX.getName())) {
				if (vmg.getUUID() != null) {
					uuid = vmg.getUUID().toLowerCase(Locale.US);
				}
			} else if (hypervisorType.equals(GlobalVirtualizationType.VM_WARE.getName())) {
				// VM_WARE guests go through the same normalization that getNodeInfo uses, so the
				// comparison sees the same UUID form.
				uuid = correctVMWareUUID(vmg.getUUID());
			}
		}
		return computerHw.isManagedByManager() &&
				uuid != null && 
				computerHw.getUuid() != null && 
				computerHw.getUuid().toLowerCase(Locale.US).equals(uuid) && 
				computerHw.getNodeOid() != null && 
				computerHw.getNodeOid().longValue() != 0;
 
	}
	
	
	
	/**
	 * The lookup and the insert happen under one monitor, so two threads asking for the same hash
	 * always get the same object; the first call for a hash creates it and later calls reuse it.
	 */
	protected Object getSynchronizedObjectFromMap(String sychronizedString){
		synchronized (mapToSynchronized) {
			if(mapToSynchronized.containsKey(sychronizedString)){
				return mapToSynchronized.get(sychronizedString);
			}else{
				Object o = new Object();
				mapToSynchronized.put(sychronizedString, o);
				return o;
			}
		}
	}
	
	/**
	 * Does nothing when there is no node, no NODE-type layer, or the node layer has no hash.
	 */
	protected void updateServerCoreTypeRel() throws IBMSlmException {

		LT.enter("AbstractHwScan", "updateServerCoreTypeRel");

		if (node == null) {
			return;
		}

		// find node layer
		VMBO nodeLayer = null;
		for (VMBO layer : layers) {
			if (layer.getType() == VMType.NODE.getId()) {
				nodeLayer = layer;
				break;
			}
		}

		if (nodeLayer == null || nodeLayer.getLayerHash() == null) {
			return;
		}

		MeasureBO procTypeMVal = null;
		MeasureBO systemModel = null;
		MeasureBO totProcsMVal = null;
		MeasureBO unlimitedCores = null;

		// Only measures on the node layer's hash count; if a metric appears more than once, the
		// last one wins.
		for (MeasureBO measure : measures) {
			if (measure.getLayerHash() != null && nodeLayer.getLayerHash().equals(measure.getLayerHash())) {

				if (measure.getMetricId() == Metric.PROCESSOR_TYPE.getId()) {
					procTypeMVal = measure;
				} 
				else if (measure.getMetricId() == Metric.SYSTEM_MODEL.getId()) {
					systemModel = measure;
				} 
				else if (measure.getMetricId() == Metric.TOTAL_PROCESSORS.getId()) {
					totProcsMVal = measure;
				} 
				else if (measure.getMetricId() == Metric.UNLIMITED_CORES.getId()) {
					unlimitedCores = measure;
				}
			}
		}

		if (procTypeMVal != null) {
			// The last argument is true when the node layer name carries the "TLM_VM_" prefix that
			// getNodeInfo gives to guest nodes.
			ProcessorValue processorValue = IPLAValueUnitsAlgorithm.getProcessorValue(cache.getValueUnitsTableHandlerForDate(new Date(scanDate.getTime())),
					(procTypeMVal == null ? null : procTypeMVal.getQualifier()),
					(systemModel == null ? null : systemModel.getQualifier()), 
					(totProcsMVal == null ? null : totProcsMVal.getQuantity()),
					(unlimitedCores == null ? null : unlimitedCores.getQuantity()),
					nodeLayer.getLayerName().startsWith("TLM_VM_"));

			insertOrUpdateServerCoreTypeRelCurrent(node.getOid(), processorValue);
			
			updateComputersWhichAreInClouds(processorValue);
		} else {
			// Without a processor type measure an existing relation is kept, and the unknown type
			// is inserted only when none exists.
			insertUnknownServerCoreTypeRelCurrentIfNotExist(node.getOid());
		}

		LT.exit("AbstractHWScan", "updateServerCoreTypeRel");
	}
	
	
	/**
	 * Will clear last_managed_update field on endpoints which are now discovered in a public cloud
	 */
	private void updateComputersWhichAreInClouds(ProcessorValue processorValue) throws IBMSlmException{
		// Clears last managed update only when it is set and the brand is either in the known
		// public cloud set or contains "Public Cloud".
		if(computerHw.getLastManagedUpdate()!=null && (IBMComputerHwDAO.KNOWN_PUBLIC_CLOUDS_SET.contains(processorValue.getBrand()) || processorValue.getBrand().contains("Public Cloud"))){
			computerHw.setLastManagedUpdate(null);
			computerHw.save();
		}
	}

	/**
	 * A known processor value gets a display name built from its four display values joined by
	 * spaces. A null value, or oid 1, takes the unknown type's display name. In that case a
	 * non-null value still contributes its own oid and value units. For example, oid 1 with 70
	 * units is stored as oid 1, 70 units and the unknown name.
	 */
	protected void insertOrUpdateServerCoreTypeRelCurrent(Long id, ProcessorValue processorValue) throws IBMSlmException {
		ServerCoreTypeRelCurrentBO newCoreTypeRelRecord = null;
		String cpuName = null;
		if (processorValue != null && processorValue.getOid() != 1L && processorValue.getOid() != 1L) {
			ProcessorTypeBO cputype = new ProcessorTypeBO();
			cputype.load(processorValue.getOid());
			cpuName = cputype.getVendorDisplayValue() + " " + cputype.getBrandDisplayValue() + " " + cputype.getTypeDisplayValue() + " "+ cputype.getModelDisplayValue();
			newCoreTypeRelRecord = new ServerCoreTypeRelCurrentBO(id, processorValue.getOid(), cpuName, processorValue.getValueUnits().longValue());
		} 
		else {
			ProcessorTypeBO unknown = ProcessorTypeBO.loadUnknown();
			cpuName = unknown.getVendorDisplayValue() + " " + unknown.getBrandDisplayValue() + " " + unknown.getTypeDisplayValue() + " " + unknown.getModelDisplayValue();
			newCoreTypeRelRecord = new ServerCoreTypeRelCurrentBO(
					id, 
					(processorValue == null ? unknown.getOid() : processorValue.getOid()),
					cpuName,
					(processorValue == null ? ProcessorTypeValues.UNK_PVU_PER_CORE : processorValue.getValueUnits()).longValue());
		}

		ServerCoreTypeRelCurrentBO oldCoreTypeRelRecord = ServerCoreTypeRelCurrentBO.load(id);
		// A missing record is inserted. An existing record is updated only when the processor type
		// id differs, so a change in name or value units alone is not written.
		if (oldCoreTypeRelRecord == null) {
			newCoreTypeRelRecord.insert();
		} 
		else {
			if (oldCoreTypeRelRecord.getProcessorTypeRelId() != newCoreTypeRelRecord.getProcessorTypeRelId()) {
				newCoreTypeRelRecord.update();
			}
		}
	}

	/**
	 * Never overwrites an existing relation; it inserts the unknown type with UNK_PVU_PER_CORE
	 * only for a node that has none.
	 */
	protected void insertUnknownServerCoreTypeRelCurrentIfNotExist(Long id) throws IBMSlmException {
		ServerCoreTypeRelCurrentBO oldCoreTypeRelRecord = ServerCoreTypeRelCurrentBO.load(id);
		if (oldCoreTypeRelRecord == null) {
			ProcessorTypeBO unknown = ProcessorTypeBO.loadUnknown();
			
			String cpuName = unknown.getVendorDisplayValue() + " " + unknown.getBrandDisplayValue() + " " + unknown.getTypeDisplayValue() + " " + unknown.getModelDisplayValue();
			ServerCoreTypeRelCurrentBO newCoreTypeRelRecord = new ServerCoreTypeRelCurrentBO(id, unknown.getOid(), cpuName, ProcessorTypeValues.UNK_PVU_PER_CORE.longValue());
			newCoreTypeRelRecord.insert();
		}
	}

	/**
	 * Throws CODIF8150E when there are no layers, when any layer name is null or empty, or when
	 * any of the four count metrics has a quantity whose intValue is 0 or less.
	 */
	private void validateHwScanDataConsistency() throws IBMSlmException{
		if (layers == null || layers.size() == 0) {
			LT.warning("validateHwScanDataConsistency - Error: no layers! - HW scan data will be discarded");
			throw new IBMSlmException("CODIF8150E");
		}
		
		for (VMBO layer : layers) {
			if (layer.getLayerName() == null || layer.getLayerName().length() == 0) {
				LT.warning("validateHwScanDataConsistency Error: layer with hash " + layer.getLayerHash() + " has no name! - HW scan data will be discarded");
				throw new IBMSlmException("CODIF8150E");
			}
		}

		for (MeasureBO measure : measures) {
			long measureId = measure.getMetricId();

			if (measureId == Metric.UNLIMITED_CORES.getId() 
					|| measureId == Metric.LOGICAL_PROCESSORS.getId()
					|| measureId == Metric.TOTAL_CORES.getId() 
					|| measureId==Metric.TOTAL_PROCESSORS.getId()) {
				// intValue truncates, so a quantity below 1 counts as 0 and rejects the whole
				// scan.
				if(measure.getQuantity().intValue() > 0) {
					continue;
				}
				LT.warning("validateHwScanDataConsistency Error: metric " + measureId+ " has quantity <= 0 (" + measure.getQuantity() + ") - HW scan data will be discarded");
				throw new IBMSlmException("CODIF8150E");
			}
		}
	}

	protected void calculateLayerHashes(){
		// Needs node already set by saveNode, since the node is part of the hash calculation.
		VMBO.calculateLayerHashes(layers, node);
	}
	
	protected List<MeasureBO> getProcessorTypeMeasures(List<PhysicalProcessor> physicalProcessors) throws ParseException {
		// Deduplicating through a HashSet gives identical processors a single entry. For example,
		// four equal sockets yield one PROCESSOR_TYPE measure, plus one brand string measure if
		// the brand is not blank; the output order is not the input order.
		Set<PhysicalProcessor> processors = new HashSet<PhysicalProcessor>(physicalProcessors);

		List<MeasureBO> measures = new ArrayList<MeasureBO>(processors.size());
		for (PhysicalProcessor cpu : processors) {
			MeasureBO processorTypeMeasure = getProcessorTypeMeassure(cpu);
			measures.add(processorTypeMeasure);
		
			String brandString = cpu.getBrandname();
			if(processorBrandStringDefined(brandString)){
				MeasureBO processorBrandStringMeasure = getProcessorBrandStringMeasure(brandString);
				measures.add(processorBrandStringMeasure);
			}
		}
		return measures;
	}

	protected MeasureBO getProcessorBrandStringMeasure(String brandString) {
		short metricID = Metric.PROCESSOR_BRAND_STRING.getId();
		// Trims and collapses repeated spaces before the 100-character cut, so the limit applies
		// to the normalized text.
		String processorBrandString = StringUtil.trimAndRemoveDuplicatedSpaces(brandString);
		int maxBrandStringLength = 100;

		if (processorBrandString.length() > maxBrandStringLength) {
			processorBrandString = processorBrandString.substring(0, maxBrandStringLength);
		}
		
		return createMetric(metricID, processorBrandString);
	}

	private MeasureBO getProcessorTypeMeassure(PhysicalProcessor cpu) {
		short metricID = Metric.PROCESSOR_TYPE.getId();
		String processorType = cpu.getProcessorTypeQualifier();
		return createMetric(metricID, processorType);
	}

	/**
	 * Every measure built here sits on the node layer hash with quantity 0, so node and computerHw
	 * must already be set.
	 */
	protected MeasureBO createMetric(short metricID, String qualifier) {
		MeasureBO measure = new MeasureBO();
		measure.setAgentOid(computerHw.getOid());
		measure.setMetricId(metricID);
		measure.setLayerHash(node.getHash());
		measure.setQualifier(qualifier);
		measure.setQuantity(0);
		measure.setScanDate(scanDate);
		return measure;
	}
	
	protected boolean processorBrandStringDefined(String brandString){
		return StringUtil.isNotBlank(brandString);
	}

	/**
	 * Returns null when the component ID or its product is missing. Otherwise the value is trimmed
	 * and a fixed vendor prefix is stripped ignoring case, so the prefix followed by "9117-MMA"
	 * becomes "9117-MMA"; quantity is 1.
	 */
	protected MeasureBO getSystemModelMeasure() {
		MeasureBO measure = null;

		String qualifier = (hwResult.getComponentID() != null) ? hwResult.getComponentID().getProduct() : null;

		if (qualifier != null) {
			qualifier = qualifier.trim();

			if (qualifier.toUpperCase(Locale.US).startsWith("IBM,")) {
				qualifier = qualifier.substring("IBM,".length());
			}

			measure = new MeasureBO();
			measure.setAgentOid(computerHw.getOid());
			measure.setMetricId(Metric.SYSTEM_MODEL.getId());
			measure.setLayerHash(node.getHash());
			measure.setQualifier(qualifier);
			measure.setQuantity(1);
			measure.setScanDate(scanDate);
		}

		return measure;
	}

	/*
	 * Sum of the active processor counts of all fully described processors, multiplied by 100
	 */

	protected int getLogicalProcessors(List<PhysicalProcessor> physicalProcessors) {
		int logicalCpu = 0;

		// For example, two fully described processors with active counts "2" and "4" give 600. A
		// non-numeric count throws NumberFormatException, and an empty count adds nothing.
		for (PhysicalProcessor cpu : physicalProcessors) {
			if (!(cpu.getManufacturer() == null) && !(cpu.getFamily() == null) && !(cpu.getType() == null) && !(cpu.getCorePerPackageCount() == null)) {
				String cpuCountStr = cpu.getActiveProcessorCount();

				if (cpuCountStr != null && cpuCountStr.length() > 0) {
					logicalCpu += (Integer.parseInt(cpuCountStr) * 100);
				}
			}
		}

		return logicalCpu;
	}

	/**
	 * Without a hypervisor type, the component ID is required and supplies model, manufacturer,
	 * type and serial number. With a hypervisor type, only the name is derived, from the guest
	 * UUID, the endpoint oid or the component serial, and the three hardware fields fall back to
	 * "-".
	 */
	protected NodeBO getNodeInfo() throws IBMSlmException, ParseException {
		NodeBO node = new NodeBO();
		VirtualMachineGuest vmg = hwResult.getVirtualMachineGuest();
		String hypervisorType = null;
		
		if(vmg != null){
			hypervisorType = vmg.getHypervisorType();
		}
		
		ComponentID compID = hwResult.getComponentID();
		String model = null, manufacturer = null, type = null, serialNumber = null;
		
		if(hypervisorType == null){
			if(compID == null){
				LT.debug("getNodeInfo Error: ComponentID group must exists when there is no hypervisorType defined!");
				throw new IBMSlmException("CODIF8150E");
			}
			
			model = compID.getProduct();
			manufacturer = compID.getManufacturer();
			type = compID.getType();
			serialNumber = compID.getSerialNumber();			
		}
		else{			
			if(serialNumber == null || serialNumber.length() == 0){
				// MSVS names use "TLM_VM_" and INTEGRITY_VM names use "TLM_", each followed by the
				// endpoint oid and not by a UUID.
				if (hypervisorType.equals(GlobalVirtualizationType.MSVS.getName())) {
					serialNumber = "TLM_VM_" + computerHw.getOid();
				} 
				else if (hypervisorType.equals(GlobalVirtualizationType.INTEGRITY_VM.getName())) {
					serialNumber = "TLM_" + computerHw.getOid();		
				}
				else if (hypervisorType.equals(GlobalVirtualizationType.KVM.getName()) || 
						hypervisorType.equals(GlobalVirtualizationType.XEN.getName()) ||
						hypervisorType.equals(GlobalVirtualizationType.KVM_PPC.getName()) ||
						hypervisorType.equals(GlobalVirtualizationType.NUTANIX.getName())) {
					
					// The UUID is lowercased before it is matched against the regex and used in
					// the name. A null or non-matching UUID throws CODIF8150E.
					if (vmg.getUUID() != null) {
						Pattern pattern = Pattern.compile(GlobalVirtualizationType.KVM.getUUIDRegex());
						Matcher matcher = pattern.matcher(vmg.getUUID().toLowerCase(Locale.US));

						if (matcher.matches()) {
							serialNumber = "TLM_VM_" + vmg.getUUID().toLowerCase(Locale.US);
						} else {
							LT.debug("getNodeInfo Error: " + hypervisorType + " VirtualMachine UUID (" + vmg.getUUID() + ") do not match with the UUID pattern!");
							throw new IBMSlmException("CODIF8150E");
						}
					} else {
						LT.debug("getNodeInfo Error: VirtualMachine UUID cannot be NULL for " + hypervisorType + " VirtualizationType!");
						throw new IBMSlmException("CODIF8150E");
					}
				} 
				else if (hypervisorType.equals(GlobalVirtualizationType.HYPER_V.getName())) {
					if (vmg.getUUID() != null) {
						Pattern pattern = Pattern.compile(GlobalVirtualizationType.HYPER_V.getUUIDRegex());
						Matcher matcher = pattern.matcher(vmg.getUUID().toLowerCase(Locale.US));

						if (matcher.matches()) {
							serialNumber = "TLM_VM_" + vmg.getUUID().toLowerCase(Locale.US);
						} else {
							LT.debug("getNodeInfo Error: Hyper-V VirtualMachine UUID (" + vmg.getUUID() + ") do not match with the UUID pattern!");
							throw new IBMSlmException("CODIF8150E");
						}
					} else {
						LT.debug("getNodeInfo Error: VirtualMachine UUID cannot be NULL for Hyper-V VirtualizationType!");
						throw new IBMSlmException("CODIF8150E");
					}
				}
				else if (hypervisorType.equals(GlobalVirtualizationType.VM_WARE.getName())) {
					// The name uses the UUID normalized by correctVMWareUUID, the same form that
					// isManagedAndTheSameUUID compares.
					serialNumber = "TLM_VM_" + correctVMWareUUID(vmg.getUUID());		
				}
				else if (vmg.getUUID() != null) {
					serialNumber = "TLM_" + vmg.getUUID().toLowerCase(Locale.US);
				} 
				else {
					if(compID == null){
						LT.debug("getNodeInfo Error: ComponentID group must exists if CIT enabled was not run and the VirtualizationType is not MSVS or Integrity VM");
						throw new IBMSlmException("CODIF8150E");						
					}
					serialNumber = "TLM_" + compID.getSerialNumber();
				}			
			}		
		}
	
		// Empty hardware fields become "-", so they are never null or empty when hashed and saved.
		if (model == null || model.length() == 0){
			model = "-";
		}
		
		if (manufacturer == null || manufacturer.length() == 0){
			manufacturer = "-";
		}
		
		if (type == null || type.length() == 0){
			type = "-";
		}
		
		node.setHardwareModel(model);
		node.setHardwareManufacturer(manufacturer);
		node.setHardwareType(type);
		node.setName(serialNumber);

		// The hash is computed from getNodePart only after the four fields are set. It keys
		// findByHash in saveNode and the lock in upload.
		node.setHash(EncryptionUtils.generateHash(node.getNodePart()));

		node.setPlatform(hwResult.getOperatingSystem() == null ? null : hwResult.getOperatingSystem().getOsArch());

		node.setPluginTime(computerHw.getLastSeen());
		node.setCreationTime(computerHw.getCreationTime());

		return node;
	}

	protected List<MeasureBO> removeNullMeasures(List<MeasureBO> measures) {
		// Copies the non-null entries in order into a new list; the input list is left unchanged.
		List<MeasureBO> newMeasures = new LinkedList<MeasureBO>();

		for (MeasureBO measure : measures) {
			if (measure != null) {
				newMeasures.add(measure);
			}
		}
		return newMeasures;
	}

	protected Map<Short, String> getLayerHashes(List<VMBO> layers) {
		// Keyed by getTypeForHash, so a later layer with the same key overwrites an earlier one.
		Map<Short, String> hashes = new HashMap<Short, String>();
		for (VMBO layer : layers) {
			hashes.put(layer.getTypeForHash(), layer.getLayerHash());
		}
		return hashes;
	}

	protected void saveAgent() throws IBMSlmException {
		LT.enter("AbstractHwScan", "saveAgent");
		// Writes the endpoint only when its node link, full OS name or DSD flag differs from the
		// current values, which avoids a save on every scan.
		if(computerHw.getNodeOid()==null
				|| computerHw.getNodeOid().longValue()!=node.getOid()
				|| !EqualsUtil.areEqual(osName, computerHw.getOsNameFull())
				|| computerHw.isDsdEnabled()!=dsdEnabled){
			computerHw.setNodeOid(node.getOid());
			computerHw.setOsNameFull(osName);
			computerHw.setDsdEnabled(dsdEnabled);
			computerHw.save();
		}
		LT.exit("AbstractHWScan", "saveAgent()");
	}


	protected NodeBO getNode() throws IBMSlmException, ParseException {
		LT.debug("getNode");
		
		if(node != null){
			return node;
		}
		return getNodeInfo();
	}

	/**
	 * Always returns 0 and throws CODIF8150E on a blank name. A node found by hash takes the new
	 * values, but it is saved only if platform, name, model, manufacturer, type or hash changed; a
	 * plugin time change alone does not trigger a save.
	 */
	protected int saveNode(NodeBO nodeInfo) throws IBMSlmException{
		NodeBO dbNode = NodeBO.findByHash(nodeInfo.getHash());
		boolean saveNode = true;

		if (nodeInfo.getName() == null || nodeInfo.getName().trim().length() == 0) {
			LT.warning("The HW scan file received from agent does not contain SerialNumber field in ComponentID group, or the field has empty value.");
			throw new IBMSlmException("CODIF8150E");
		}
		if (dbNode != null) {
			saveNode = !(EqualsUtil.areEqual(nodeInfo.getPlatform(), dbNode.getPlatform())
					&& EqualsUtil.areEqual(nodeInfo.getName(), dbNode.getName())
					&& EqualsUtil.areEqual(nodeInfo.getHardwareModel(), dbNode.getHardwareModel())
					&& EqualsUtil.areEqual(nodeInfo.getHardwareManufacturer(), dbNode.getHardwareManufacturer())
					&& EqualsUtil.areEqual(nodeInfo.getHardwareType(), dbNode.getHardwareType())
					&& EqualsUtil.areEqual(nodeInfo.getHash(), dbNode.getHash()));
			
			dbNode.setPluginTime(nodeInfo.getPluginTime());
			dbNode.setPlatform(nodeInfo.getPlatform());
			dbNode.setName(nodeInfo.getName());
			dbNode.setHardwareModel(nodeInfo.getHardwareModel());
			dbNode.setHardwareManufacturer(nodeInfo.getHardwareManufacturer());
			dbNode.setHardwareType(nodeInfo.getHardwareType());
			dbNode.setHash(nodeInfo.getHash());
		} 
		else {
			//Node does not exist so insert a new one
			dbNode = nodeInfo;

			// A node that is not yet stored calls VMBO.updateVmHash with its oid and node part
			// before the save.
			VMBO.updateVmHash(dbNode.getOid(), dbNode.getNodePart());
			saveNode = true;
		}
		
		if (saveNode) {
			LT.debug("saveNode " + dbNode.toString());
			dbNode.save();
		}
		
		// The field is set even when no save happened, so later steps use the stored node and its
		// oid whenever one exists.
		this.node = dbNode;
		LT.debug("saveNode - Node (" + dbNode.getOid() + ") successfully saved");
		return 0;
	}

	protected int uploadVmLayers() throws IBMSlmException {
		return uploadVmLayers(layers,computerHw.getOid(),node,scanDate);
	}

	/**
	 * An empty or null list writes nothing and returns 0. A CODDB2002E error becomes -3, and any
	 * other error is rethrown.
	 */
	protected int uploadVmLayers(List<VMBO> layers, long computerId, NodeBO node, Date scanDate) throws IBMSlmException {
		LT.enter("AbstractHwScan", "uploadVmLayers");
		VMBO nodeLayer = null;

		if (layers == null || layers.size() <= 0) {
			LT.debug("uploadVmLayers - Null or empty list passed.. nothing to update");
		} else {
			LT.debug("uploadVmLayers - There are vm hierarchy samples to insert..");
			try {
				nodeLayer = layers.get(0);
				// A guest node layer's name replaces the node's name in memory only; the node is
				// not saved again here.
				if (nodeLayer.getLayerName().startsWith("TLM_VM_")) {
					if (!node.getName().equals(nodeLayer.getLayerName())) {
						node.setName(nodeLayer.getLayerName());
					}
				}
				nodeLayer.setNodeOid(node.getOid()); // set node oid before insert
				LT.debug("uploadVmLayers - Adding vm info: " + layers);
				// The scan date is passed as epoch milliseconds.
				VMBO.insertVMTotal(layers, computerId, scanDate.getTime());
			} 
			catch (IBMSlmException e) {
				if (e.getErrorCode().equals("CODDB2002E")) {
					int returnCode = -3;
					LT.warning("uploadVmLayers - Unknown node: " + returnCode);
					return returnCode;
				} 
				else {
					throw e;
				}
			}
		}
		LT.exit("AbstractHWScan", "uploadVmLayers");
		return 0;
	}
	
	protected void uploadMeasures() throws IBMSlmException{
		uploadMeasures(measures);
	}
	
	protected void uploadMeasures(List<MeasureBO> measures) throws IBMSlmException {
		while (measures.remove(null));
		
		LT.enter("AbstractHwScan", "uploadMeasures");
		LT.debug("uploadMeasures - Processing measures...");
		MeasureBO.process(measures);
		LT.exit("AbstractHWScan", "uploadMeasures");

	}
	
	/**
	 * True only for KVM, HYPER_V, XEN and VM_WARE, a narrower set than isManagedAndTheSameUUID
	 * checks, which also includes KVM_PPC and NUTANIX.
	 */
	protected boolean isVMGuestManagedByVMManager(){
		boolean isVMManagerHypervisorType=false;
		VirtualMachineGuest vmg = hwResult.getVirtualMachineGuest();
		if(vmg!=null){
			String hypervisorType = vmg.getHypervisorType();
		
			if(hypervisorType!=null
					&&(hypervisorType.equals(GlobalVirtualizationType.KVM.getName())
							|| hypervisorType.equals(GlobalVirtualizationType.HYPER_V.getName())
							|| hypervisorType.equals(GlobalVirtualizationType.XEN.getName())
							|| hypervisorType.equals(GlobalVirtualizationType.VM_WARE.getName()))){
				isVMManagerHypervisorType=true;
			}
		}		
		return isVMManagerHypervisorType;
	}
	
	/**
	 * Read by saveAgent, so it must be set before upload for the OS name to be stored.
	 */
	public void setOsName(String osName) {
		this.osName = osName;
	}
	
	/**
	 * Compared with the endpoint's flag in saveAgent; a mismatch makes saveAgent save the
	 * endpoint.
	 */
	public void setDsdEnabled(boolean dsdEnabled) {
        this.dsdEnabled = dsdEnabled;
    }
}
