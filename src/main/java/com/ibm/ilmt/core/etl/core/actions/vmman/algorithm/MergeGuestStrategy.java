/*
 * Merges the guests that a VM manager reports for one host into the stored VM hierarchy, one guest
 * at a time. Before calling process, the caller must set the node layer, node and host, and root
 * and manager must be available from the superclass. process drops any UUID already claimed in a
 * static registry shared by all instances. It then calls populateGuestData, which checks the UUID
 * cache for an agent, takes a cache fast path when the VM already sits under this node, and
 * otherwise moves the agent's relationship into a new VM layer. Work is committed every bunch of
 * populated guests and rolled back when a guest fails, while static counters total the outcomes
 * across instances.
 */
package com.ibm.ilmt.core.etl.core.actions.vmman.algorithm;

import com.ibm.ilmt.common.util.StringUtil;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.bl.hwinventory.AgentVmRelBO;
import com.ibm.ilmt.core.bl.hwinventory.ComputerHwBO;
import com.ibm.ilmt.core.bl.hwinventory.MeasureBO;
import com.ibm.ilmt.core.bl.hwinventory.NodeBO;
import com.ibm.ilmt.core.bl.hwinventory.VMBO;
import com.ibm.ilmt.core.dao.constants.Metric;
import com.ibm.ilmt.core.dao.constants.VMType;
import com.ibm.ilmt.core.dao.hwinventory.VMDAO;
import com.ibm.ilmt.core.datacollector.dto.model.GuestLayer;
import com.ibm.ilmt.core.datacollector.dto.model.HostLayer;
import com.ibm.ilmt.core.etl.core.actions.vmman.utils.VirtualUUIDsCache;
import com.ibm.ilmt.core.etl.core.actions.vmman.utils.VirtualizationUtils;
import com.ibm.ilmt.core.util.vmmanager.GlobalVirtualizationType;
import com.ibm.ilmt.core.util.vmmanager.VMManagerConstants;
import com.ibm.ilmt.core.util.vmmanager.model.Guest;
import com.ibm.ilmt.core.util.vmmanager.model.VirtualizationType;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MergeGuestStrategy extends AbstractMergingStrategy {
	static final String COPYRIGHT = Copyright.COPYRIGHT;

	protected VMBO nodeLayer;
	protected NodeBO node;
	protected HostLayer host;
	protected GuestLayer guest;
	/**
	 * Starts as the guest's own UUID but may be replaced by the reverted VMware form in
	 * isAgentDeployedOnGuest; it is used for cache lookups, the relationship search and the new
	 * layer's name.
	 */
	protected String guestUUIDToSearch = null;
	
	/**
	 * These counters are static, so every instance adds to the same totals; no locking guards
	 * them.
	 */
	private static long numberOfProcessedGuests = 0l;
	private static long numberOfProcessedGuestsWithoutVMHierarchyChanges = 0l;
	private static long numberOfProcessedGuestsWithoutAnyChanges = 0l;
	private static long numberOfSkippedGuests = 0l;
	private static long numberOfDuplicatedGuests = 0l;

	/**
	 * Holds agent ids from every guest handled so far; nothing in this class ever clears it.
	 */
	protected Set<Long> agentIdToUpdateLastManagedTime = new HashSet<Long>();
	
	private final int BUNCH_SIZE = 128;
	
	/**
	 * Reset for each guest before the relationship lookup, then read by postprocessGuest and
	 * passed to runOptionalProcessing.
	 */
	private boolean deleteIncompleteHierarchy = false;

	/**
	 * A relationship on a TLM_VM_ layer that starts on or after this date is treated as an
	 * incomplete hierarchy to be replaced.
	 */
	protected Date lastAllowedDate = null;

	public MergeGuestStrategy(Date lastAllowedDate) {
		this.lastAllowedDate = lastAllowedDate;
	}

	public Set<Long> getAgentIdToUpdateLastManagedTime() {
		return agentIdToUpdateLastManagedTime;
	}

	public void setNodeLayer(VMBO nodeLayer) {
		this.nodeLayer = nodeLayer;
	}

	public void setNode(NodeBO node) {
		this.node = node;
	}

	public void setHost(HostLayer host) {
		this.host = host;
	}
	
	/**
	 * Maps a lowercase UUID to a text describing where it was first seen, for duplicate warnings;
	 * the per-manager map lets one manager's UUIDs be released. Both maps are guarded by locking
	 * processedUUIDs.
	 */
	private static Map<String, String> processedUUIDs = new HashMap<String, String>();
	private static Map<Long, Set<String>> processedUUIDsPerVMManagerId = new HashMap<Long, Set<String>>();
	
	/**
	 * Returns true and records the UUID only if no manager has claimed it yet. The caller must
	 * pass the UUID lowercased, because it is the key. For example, a blank hostname and host "h1"
	 * store "on host h1".
	 */
	private static boolean addProcessingGuest(Long vmManagerId, String uuid, String hostname, String host) {
		synchronized (processedUUIDs) {
			if(processedUUIDs.containsKey(uuid)) {
				return false;
			} else {
				processedUUIDs.put(uuid, (StringUtil.isNotBlank(hostname) ? "on guest " + hostname + " " : "") + "on host " + host);
				
				if(processedUUIDsPerVMManagerId.containsKey(vmManagerId)) {
					processedUUIDsPerVMManagerId.get(vmManagerId).add(uuid);
				} else {
					Set<String> tmp = new HashSet<String>();
					tmp.add(uuid);
					processedUUIDsPerVMManagerId.put(vmManagerId, tmp);
				}
				return true;
			}
		}
	}
	
	/**
	 * Releases every UUID this manager claimed so that later calls can process them again; if the
	 * manager claimed none, nothing happens.
	 */
	public static void removeProcessedGuestForVMManager(Long vmManagerId) {
		synchronized (processedUUIDs) {
			if(processedUUIDsPerVMManagerId.get(vmManagerId) != null) {
				processedUUIDs.keySet().removeAll(processedUUIDsPerVMManagerId.get(vmManagerId));
				processedUUIDsPerVMManagerId.remove(vmManagerId);
			}
		}
	}
	
	/**
	 * Replaces both maps with new empty ones, forgetting every claimed UUID for all managers.
	 */
	public static void cleanSynchronizedCollections() {
		processedUUIDs = new HashMap<String, String>();
		processedUUIDsPerVMManagerId = new HashMap<Long, Set<String>>();
	}
	

	/**
	 * Method for merging host and many guests data 
	 * @throws IBMSlmException
	 */
	public void process(Collection<GuestLayer> guests) throws IBMSlmException {
		// The index grows only when a guest is populated, so skipped guests do not count toward a
		// batch. With a bunch size of 128, it starts at 1 and reaches 128 after 127 populated
		// guests; that triggers a commit and a reset to 1.
		int guestIndex = 1;
		for(GuestLayer guest: guests){
			// The UUID is lowercased with Locale.US, so UUIDs that differ only in case count as
			// duplicates.
			if(addProcessingGuest(root.getId(), guest.getUuid().toLowerCase(Locale.US), guest.getHostname(), host.getName())) {
				// These per-guest fields are the input that populateGuestData and its helpers
				// read.
				this.guest = guest;
				this.guestUUIDToSearch = guest.getUuid();
				try {
					if(populateGuestData())
						guestIndex ++;

					if(guestIndex % getBunchSize() == 0){
						guestIndex = 1;
						
						commitData();
					}
				} catch(Exception e) {
					// Any failure for one guest is logged with its stack trace and rolled back,
					// and the loop goes on to the next guest.
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw));
					String msg = sw.toString();
					LT.warning( "Some problem occured when processing part of vm manager data for guest with UUID  '" + guest.getUuid() + "'. Ignore and continue the process for the rest of guests - it will be processed during next import. For details check tema.log." );
					LT.infoIntoApplicationLogs( "MergeGuestStrategy ERROR when processing guest with UUID  '" + guest.getUuid() + ". Stack trace:\n" + msg );
					
					rollbackData();
				}
			} else {
				// Duplicates are counted and logged with both the first recorded location and this
				// one.
				numberOfDuplicatedGuests ++;
				LT.warning(MergeGuestStrategy.class.getSimpleName(), "process",
						"UUID:" + guest.getUuid().toLowerCase() + System.getProperty("line.separator") + " was found: " + System.getProperty("line.separator") + 
						processedUUIDs.get(guest.getUuid().toLowerCase(Locale.US)) + " (PROCESSED)"  + System.getProperty("line.separator") + 
						(StringUtil.isNotBlank(guest.getHostname()) ? "on guest " + guest.getHostname() + " " : "") + "on host " + host.getName()  + " (DUPLICATE)" + System.getProperty("line.separator") + 
						"skipping processing of duplicated guest from vm manager (" + root.getUrl() + ")");
			}
		}
	}

	
	protected int getBunchSize() {
		return BUNCH_SIZE;
	}

	
	/**
	 * Method which populates data from one guest to database
	 * @return boolean value which says if data for guest was populated
	 * @throws IBMSlmException
	 */
	public boolean populateGuestData() throws IBMSlmException {

		// A copy of the root timestamp is used, because this value may be swapped for the
		// relationship start time and is passed on to other calls.
		Date correctedScanTime = (Date) root.getTimestampAsDate().clone();
		
		AgentVmRelBO agentVmRel;

		if (!isAgentDeployedOnGuest(guest)) {
			LT.debug(MergeGuestStrategy.class.getSimpleName(), "process", 
					String.format("There is no agent installed on guest. Skipping processing of the guest %s", guest.getUuid()));
			numberOfSkippedGuests ++;
			
			return false;
		} 
		
		// When the cache already places this VM under the same node, no hierarchy change is
		// needed. If the core count is unchanged, nothing is written. Otherwise the measure is
		// written against the cached VM id and the cache is refreshed. Either way the method
		// returns true.
		VMDAO.VMCacheData cacheData = getVMCacheData();
		
		if(cacheData.hasCompleteData() && cacheData.getNodeId() == nodeLayer.getNodeOid()) {
			if(cacheData.getCoresCount().equals(guest.getVpCount())) {
				numberOfProcessedGuestsWithoutAnyChanges ++;
				LT.debug(MergeGuestStrategy.class.getSimpleName(), "process", 
						String.format("Guest %s on host %s under NodeId %s is already managed by Agent %s", 
								guest.getUuid(), this.host.getName(), cacheData.getNodeId(), cacheData.getAgentId()));
			} else {
				
				updateVmMeasures(cacheData.getAgentId(), cacheData.getVmId(), guest.getVpCount(), correctedScanTime);
				
				cacheData.setCoresCount(guest.getVpCount());
				cacheData.setNodeId(nodeLayer.getNodeOid());
				VirtualUUIDsCache.updateVMCacheData(guestUUIDToSearch, cacheData);
				
				numberOfProcessedGuestsWithoutVMHierarchyChanges ++;
			}
			
			agentIdToUpdateLastManagedTime.add(cacheData.getAgentId());

			return true;
		}
		
		// A cached relationship that starts after this scan is newer data, so the guest is left
		// alone but still returns true and counts toward the batch.
		if (cacheData.getRelStart() != 0 && cacheData.getRelStart() > correctedScanTime.getTime()) {
			numberOfSkippedGuests ++;
			return true;
		}

		deleteIncompleteHierarchy = false;
 
		try {
			agentVmRel = findAgentVMRelationship(correctedScanTime);
		} catch (IBMSlmException e) {
			// The message code CODVN0001E marks a badly formatted UUID, which skips only this
			// guest. Any other error propagates to process, which rolls back.
			if (e.getMessage() != null && e.getMessage().equals("CODVN0001E")) {
				LT.warning("Skipping guest of type " + guest.getVirtualTechnology().getText() + " with extId: '" + guest.getUuid() + "' from merge because of invalud UUID/serialNumber format");
				return false;
			} else
				throw e;
		}

		// Without a relationship that already exists at scan time, the VM cannot be attached to
		// this host yet.
		if(agentVmRel == null || agentVmRel.getStartTime().getTime() > correctedScanTime.getTime()) { 
			numberOfSkippedGuests ++;
			LT.debug("process", "Agent installed on VM not attached to server or agent relationship is after the vm manager scan time - not processing VM wit VM ext_id: " + guest.getUuid());
			return false;
		}
		
		VMBO oldVmLayer = VMBO.findByID(agentVmRel.getVmOid());
		ComputerHwBO agent = (new ComputerHwBO()).findByID(agentVmRel.getAgentOid());
		
		// The VM already sits under this node but the cache did not show it, so the measures and
		// every cache field are refreshed without building a new layer.
		if(oldVmLayer.getNodeOid() == nodeLayer.getNodeOid()) {
			LT.debug("processHost", String.format("Agent installed on VM %s on host %s on layerWithHash %s is already managed or there is nothing to be done for that agent, but it should be processed ealier using cache data.", guest.getUuid(), host.getUuid(), oldVmLayer.getLayerHash()));

			updateVmMeasures(agent.getOid(), oldVmLayer.getOid(), guest.getVpCount(), correctedScanTime);
			
			agentIdToUpdateLastManagedTime.add(agent.getOid());
			
			cacheData.setCoresCount(guest.getVpCount());
			cacheData.setAgentId(agentVmRel.getAgentOid());
			cacheData.setNodeId(nodeLayer.getNodeOid());
			cacheData.setVmId(agentVmRel.getVmOid());
			VirtualUUIDsCache.updateVMCacheData(guestUUIDToSearch, cacheData);
			
			numberOfProcessedGuestsWithoutVMHierarchyChanges ++;

			return true;
		}

		// For example, with lastAllowedDate at 10:00 and a relationship starting at 10:00, the
		// start is not before the limit. The hierarchy is then flagged for deletion, and the new
		// layer is dated from the relationship start instead of the scan.
		if (oldVmLayer.getLayerName().startsWith("TLM_VM_")) {
			if (!agentVmRel.getStartTime().before(lastAllowedDate)) {
				deleteIncompleteHierarchy = true;
				correctedScanTime = agentVmRel.getStartTime();
			}
		}

		Long oldNodeId = agent.getNodeOid();
		// The agent's node is rewritten only when it differs or is unset.
		if ((oldNodeId == null || node.getOid() != oldNodeId)) {
			agent.setNodeOid(node.getOid());
			agent.save();
		}

		// An unavailable core count is replaced by 1 on the guest itself, so the layer, measures
		// and cache below all see 1.
		if(Guest.GUEST_CPU_CORES_NOT_AVAILABLE.intValue() == guest.getVpCount()) {
			guest.setVpCount(1);
			LT.debug("constructProcessorMeasures", "The total number of cores for guest + " + guest.getUuid() + " is unkown assigning default 1 core");
		}
		VMBO newVmLayer = createVMLayer(guestUUIDToSearch);

		// The loop removes each null one at a time until none is left. The hashes are then
		// recomputed so the new layer has the hash that the measure update below targets.
		List<VMBO> layers = new LinkedList<VMBO>(Arrays.asList(
				this.nodeLayer, newVmLayer));
		while(layers.remove(null));
		VMBO.recalculateLayerHashes(layers);

		LT.debug("process", String.format("Agent with id=%d is to have hierarchy retrieved from VM manager identified by hostname=%s", agent.getOid(), this.manager.getHostName()));
		// The insert uses correctedScanTime, which may be the relationship start rather than the
		// scan time.
		VMBO newVO = VMBO.insertVMForVmMangers(agentVmRel, correctedScanTime.getTime(), newVmLayer, this.nodeLayer);

		updateVmMeasures(agent.getOid(), newVmLayer.getLayerHash(), guest.getVpCount(), correctedScanTime);
		agentIdToUpdateLastManagedTime.add(agent.getOid());

		postprocessGuest(newVmLayer, oldVmLayer, agentVmRel, agent, correctedScanTime);

		// Refreshing the cache lets the next import of this UUID on the same node take the fast
		// path above.
		cacheData.setAgentId(agentVmRel.getAgentOid());
		cacheData.setCoresCount(guest.getVpCount());
		cacheData.setNodeId(nodeLayer.getNodeOid());
		cacheData.setVmId(newVO.getOid());
		cacheData.setRelStart(new Timestamp(correctedScanTime.getTime()));
		VirtualUUIDsCache.updateVMCacheData(guestUUIDToSearch, cacheData);
		
		numberOfProcessedGuests ++;

		// The optional step gets the root's original scan time, not the corrected one.
		runOptionalProcessing((Date)root.getTimestampAsDate().clone(), oldVmLayer, newVO, deleteIncompleteHierarchy);

		return true;
	}

	/**
	 * A hook for subclasses; it does nothing here.
	 */
	protected void runOptionalProcessing(Date scanTime, VMBO oldVmLayer, VMBO newVO, boolean deleteIncompleteHierarchy) throws IBMSlmException {
		return;
	}

	protected VMDAO.VMCacheData getVMCacheData() throws IBMSlmException {
		return VirtualUUIDsCache.getVMCacheData(guestUUIDToSearch);
	}

	/**
	 * The raw UUID is tried first. For vSphere guests the reverted form is tried next, and on a
	 * match it replaces guestUUIDToSearch for the rest of this guest's processing.
	 */
	public boolean isAgentDeployedOnGuest(GuestLayer guest) throws IBMSlmException {
		if (VirtualUUIDsCache.isUUIDPresent(guest.getUuid()))
			return true;

		if (isAlternativeUUIDFormatSupported(guest)) {
			String alternativeUUID = getAlternativeUUIDFormat(guest.getUuid());
			if (VirtualUUIDsCache.isUUIDPresent(alternativeUUID)) {
				guestUUIDToSearch = alternativeUUID;
				return true;
			}
		}
		return false;
	}

	/**
	 * A null guest or a null technology yields false; only VMWARE_V_SPHERE qualifies.
	 */
	private boolean isAlternativeUUIDFormatSupported(GuestLayer guest) {
		if (guest == null || guest.getVirtualTechnology() == null)
			return false;
		return guest.getVirtualTechnology().equals(VirtualizationType.VMWARE_V_SPHERE);
	}

	private String getAlternativeUUIDFormat(String uuid) throws IBMSlmException {
		return VirtualizationUtils.revertVMWareUUID(uuid.toLowerCase(Locale.US));
	}

	/**
	 * Acts only when the hierarchy was flagged as incomplete. It deletes the old relationship and
	 * moves the node's creation time back to scanTime if the node was created later.
	 */
	private void postprocessGuest(VMBO newLayer, VMBO oldLayer, AgentVmRelBO agentVmRel, ComputerHwBO agent, Date scanTime) throws IBMSlmException {
		if (deleteIncompleteHierarchy) {
			agentVmRel.delete();
			if (node.getCreationTime().getTime() > scanTime.getTime()) {
				node.setCreationTime(scanTime);
				node.save();
			}
		}
	}

	/**
	 * Looks up the relationship by guestUUIDToSearch as of scanTime; subclasses may override it.
	 */
	protected AgentVmRelBO findAgentVMRelationship(Date scanTime) throws IBMSlmException {
		return AgentVmRelBO.findLayerNameEndsWith(guestUUIDToSearch, scanTime);
	}

	/**
	 * Builds the depth-1 VM layer in memory only; this method does not save it.
	 */
	private VMBO createVMLayer(String uuid) throws IBMSlmException {
		VMBO vmLayer = new VMBO();
		vmLayer.setDepth((short) 1);
		vmLayer.setLayerName(uuid);
		vmLayer.setNodeOid(nodeLayer.getNodeOid());
		vmLayer.setRun(true);
		vmLayer.setType(VMType.VM);
		
		return vmLayer;
	}

	/**
	 * Targets the measure by an existing VM id, while the overload below targets it by layer hash
	 * for a newly built layer.
	 */
	private void updateVmMeasures(Long agentId, Long targetId, int vpCount, Date scanTime) throws IBMSlmException {
		MeasureBO newMeasure = new MeasureBO();
		newMeasure.setTargetId(targetId);
		updateVmMeasuresCommon(newMeasure, agentId, vpCount, scanTime);
	}

	private void updateVmMeasures(Long agentId, String layerHash, int vpCount, Date scanTime) throws IBMSlmException {
		MeasureBO newMeasure = new MeasureBO();
		newMeasure.setLayerHash(layerHash);
		updateVmMeasuresCommon(newMeasure, agentId, vpCount, scanTime);
	}
	
	/**
	 * The && operators bind tighter than ||, so TOTAL_CORES applies in two cases. One is an
	 * other/unknown manager whose type string is KVM_PPC. The other is a Nutanix manager whose
	 * host CPU model contains "power". Quantity is scaled by 100, so 4 cores give 400.
	 */
	private void updateVmMeasuresCommon(MeasureBO newMeasure, Long agentId, int vpCount, Date scanTime) throws IBMSlmException {
		newMeasure.setAgentOid(agentId);
		
		if (manager.getType() == VMManagerConstants.TYPE_OTHER_UNKNOWN && manager.getTypeString().equals(GlobalVirtualizationType.KVM_PPC.getName()) || 
				manager.getType() == VMManagerConstants.TYPE_NUTANIX && host.getCpuModel().toLowerCase().contains("power"))
			newMeasure.setMetricId(Metric.TOTAL_CORES.getId());
		else
			newMeasure.setMetricId(getDefaultGuestMetricTypeId());

		newMeasure.setQuantity(vpCount * 100);
		newMeasure.setScanDate(scanTime);

		if (newMeasure != null)
			MeasureBO.process(Arrays.asList(newMeasure));
	}

	/**
	 * Subclasses can override this to report guests under another metric.
	 */
	protected short getDefaultGuestMetricTypeId() {
		return Metric.LOGICAL_PROCESSORS.getId();
	}

	public static long getNumberOfProcessedGuests() {
		return numberOfProcessedGuests;
	}

	/**
	 * The counter setters are the only way the shown code resets these totals.
	 */
	public static void setNumberOfProcessedGuests(long numberOfProcessedGuests) {
		MergeGuestStrategy.numberOfProcessedGuests = numberOfProcessedGuests;
	}

	public static long getNumberOfProcessedGuestsWithoutVMHierarchyChanges() {
		return numberOfProcessedGuestsWithoutVMHierarchyChanges;
	}

	public static void setNumberOfProcessedGuestsWithoutVMHierarchyChanges(
			long numberOfProcessedGuestsWithoutVMHierarchyChanges) {
		MergeGuestStrategy.numberOfProcessedGuestsWithoutVMHierarchyChanges = numberOfProcessedGuestsWithoutVMHierarchyChanges;
	}

	public static long getNumberOfProcessedGuestsWithoutAnyChanges() {
		return numberOfProcessedGuestsWithoutAnyChanges;
	}

	public static void setNumberOfProcessedGuestsWithoutAnyChanges(long numberOfProcessedGuestsWithoutAnyChanges) {
		MergeGuestStrategy.numberOfProcessedGuestsWithoutAnyChanges = numberOfProcessedGuestsWithoutAnyChanges;
	}

	public static long getNumberOfSkippedGuests() {
		return numberOfSkippedGuests;
	}

	public static void setNumberOfSkippedGuests(long numberOfSkippedGuests) {
		MergeGuestStrategy.numberOfSkippedGuests = numberOfSkippedGuests;
	}

	public static long getNumberOfDuplicatedGuests() {
		return numberOfDuplicatedGuests;
	}

	public static void setNumberOfDuplicatedGuests(long numberOfDuplicatedGuests) {
		MergeGuestStrategy.numberOfDuplicatedGuests = numberOfDuplicatedGuests;
	}
}
