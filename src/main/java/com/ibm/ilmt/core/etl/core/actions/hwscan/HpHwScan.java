/*
 * Loads an HP hardware inventory scan into node, agent, virtualization-layer and measure records,
 * and links guest VMs to the host that runs them. A scan with no guest UUID and no VM list goes
 * straight to the inherited upload. A guest scan whose host is already recorded is placed under
 * that host's node. Otherwise the guest is stored under a placeholder "TLM_" node, together with a
 * partial-VM record keyed by its UUID. When a host scan listing VMs arrives later, each running
 * VM's partial record becomes a layer under the host's node, and the guest computer is moved to
 * that node. The flags and physicalLayer set during classification in upload steer getVmLayers and
 * the later steps.
 */
package com.ibm.ilmt.core.etl.core.actions.hwscan;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.license.mgmt.encryption.EncryptionUtils;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.bl.hwinventory.ComputerHwBO;
import com.ibm.ilmt.core.bl.hwinventory.MeasureBO;
import com.ibm.ilmt.core.bl.hwinventory.NodeBO;
import com.ibm.ilmt.core.bl.hwinventory.VMBO;
import com.ibm.ilmt.core.dao.constants.Metric;
import com.ibm.ilmt.core.dao.constants.VMType;
import com.ibm.ilmt.core.dao.hwinventory.HpPartialVMDAO;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.Lpar;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.PhysicalProcessor;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.VirtualMachine;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.VirtualMachineGuest;
import com.ibm.ilmt.core.util.vmmanager.GlobalVirtualizationType;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HpHwScan extends AbstractHwScan {

    static final String COPYRIGHT = Copyright.COPYRIGHT;
    private static final String CLASSNAME = HpHwScan.class.getSimpleName();
    /**
     * True for a guest scan whose host has no recorded layer yet; it routes upload to
     * uploadIncomplete and swaps the node lock for a private object.
     */
    private boolean isIncomplete = false;
    /**
     * True for a guest scan whose host is already recorded; getVmLayers then builds the host's
     * node layer plus the guest VM layer.
     */
    private boolean isComplete = false;
    /**
     * Set for a host scan that lists VMs; after the host's own upload it triggers
     * processIncompleteLayers for each running VM. These flags are set only in upload and nothing
     * here clears them.
     */
    private boolean isParent = false;
    /**
     * The guest's parent layer found by parentExists; its node oid selects the node for a complete
     * guest.
     */
    private VMBO physicalLayer = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public int upload() throws IBMSlmException {
        // Returns 0 on success, -999 when the scan fails to parse, or the first non-zero code from
        // saving the node or uploading layers, in which case it returns without commit; an
        // IBMSlmException from the consistency check propagates.
        LT.entry(CLASSNAME, "upload");

        int code = 0;
        Object sychronizedObject;

        try {
            //check that this is a valid HP scan
            checkScanConsistency();

            // A scan carrying a guest UUID is classified as a guest before the VM list is checked,
            // so a guest scan never takes the parent path even if it lists VMs.
            if (this.isGuest()) {
                // A guest is complete only if its host has already been recorded
                VirtualMachineGuest vmg = hwResult.getVirtualMachineGuest();
                if (this.parentExists(vmg.getUUID())) {
                    isComplete = true;
                } else {
                    isIncomplete = true;
                }
            } else if (!this.isParent()) {
                // Neither a guest nor a host with VMs: the inherited upload handles the whole scan
                // and none of the HP flags are set.
                code = super.upload();
                return code;
            } else {
                isParent = true;
            }

            // a complete guest is placed on the node of its host
            if (isComplete && physicalLayer != null) {
                // Replaces the node field with the host's stored node, so the guest's layers and
                // measures are hashed against it.
                node = new NodeBO();
                node.load(physicalLayer.getNodeOid());
            }

            NodeBO nodeBo = getNode();
            // The lock object is shared per node hash, so uploads for the same node are
            // serialized; the node field's hash is used when getNode() returns null.
            sychronizedObject = getSynchronizedObjectFromMap((nodeBo == null) ? node.getHash() : nodeBo.getHash());

            // An incomplete guest locks a freshly created object, so it is not serialized with any
            // other upload.
            synchronized (isIncomplete ? new Object() : sychronizedObject) {

                if (this.isIncomplete) {
                    code = this.uploadIncomplete();
                    if (code != 0) {
                        return code;
                    }
                } else {

                    // A node is saved only when none was loaded; a complete guest reuses its
                    // host's node.
                    if (node == null) {
                        code = saveNode(nodeBo);
                        if (code != 0) {
                            return code;
                        }
                    }

                    saveAgent();
                    layers = getVmLayers();
                    calculateLayerHashes();

                    code = uploadVmLayers();
                    if (code != 0) {
                        LT.exit(CLASSNAME, "upload");
                        return code;
                    }

                    // getMeasure returns null for a -100 capacity, so nulls are stripped before
                    // upload.
                    measures = removeNullMeasures(getMeasures(layers));
                    uploadMeasures();
                    updateServerCoreTypeRel();
                }

                // Runs inside the same node lock and after the host's own layers are stored, so
                // guests uploaded earlier as incomplete are moved under this host's node.
                if (this.isParent) {
                    List<VirtualMachine> vms = hwResult.getVirtualMachines();
                    if (vms != null && !vms.isEmpty()) {
                        for (VirtualMachine vm : vms) {
                            // Switched-off VMs are skipped here, as in getVmLayers and
                            // getMeasures, so their partial records stay in place.
                            if (vm.getState().equals("Off")) {
                                continue;
                            }
                            String uuid = vm.getVirtualMachineID();
                            if (uuid != null && uuid.length() != 0) {
                                this.processIncompleteLayers(uuid);
                            }
                        }
                    }
                }
                commit();
            }
        } catch (ParseException e) {
            LT.debug("upload", e);
            // The parse failure becomes code -999 for the caller; the exception itself is only
            // logged at debug level.
            code = -999;
        }
        LT.exit(CLASSNAME, "upload");
        return code;
    }

    private void checkScanConsistency() throws IBMSlmException, ParseException {
        Lpar lpar = hwResult.getLpar();
        // Rejects a missing lpar, and also a scan that is not guest, parent or host when its lpar
        // core capacity is -100; lpar is null-checked first because isHost dereferences it.
        if (lpar == null || (!isGuest() && !isParent() && !isHost() && lpar.getLparCapacityInCores() == -100)) {
            throw new IBMSlmException("CODIF8150E");
        }
    }

    /**
     * Determines if the HW Inventory Scan is for a host machine or not
     *
     * @return boolean
     */
    protected boolean isHost() {
        Lpar lpar = hwResult.getLpar();
        // Host means an lpar with a null or blank type; for example, a type of "  " counts as
        // host.
        if (lpar.getLparType() == null || lpar.getLparType().trim().equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Determines if the HW Inventory Scan is for a guest machine or not
     *
     * @return boolean
     */
    protected boolean isGuest() {
        VirtualMachineGuest vmg = hwResult.getVirtualMachineGuest();
        // A guest needs both a guest section and a non-null UUID; an empty UUID string still
        // counts.
        if (vmg != null) {
            String uuid = vmg.getUUID();
            if (uuid != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines if the HW Inventory Scan is for a virtual machine host or not
     *
     * @return boolean
     */
    protected boolean isParent() {
        List<VirtualMachine> vms = hwResult.getVirtualMachines();
        if (vms != null && !vms.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Looks up VM layers named by the guest UUID and accepts the first whose parent is not a TLM_
     * placeholder node; as a side effect, that parent is stored in physicalLayer for upload.
     */
    protected boolean parentExists(String uuid) throws IBMSlmException {
        List<VMBO> layers = VMBO.findByNameAndType(uuid, VMType.VM);

        if (layers != null && !layers.isEmpty()) {
            VMBO nodeLayer = null;
            for (VMBO vo : layers) {
                if (vo.getVmParentOid() == null) {
                    continue;
                }
                nodeLayer = VMBO.findByID(vo.getVmParentOid());
                // A parent named TLM_ is a placeholder made by uploadIncomplete, so such a guest
                // stays incomplete.
                if (!nodeLayer.getLayerName().startsWith("TLM_")) {
                    physicalLayer = nodeLayer;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns list of VMLayerVO. One layer must be the node layer which has no parents.
     *
     * @return VM layers which must contain at least one element
     */
    @Override
    protected List<VMBO> getVmLayers() throws ParseException {
        LT.enter("HpHwScan", "getVmLayers");

        List<VMBO> layers = new LinkedList<>();
        Lpar lpar = hwResult.getLpar();

        // Without an lpar serial number the scan is a guest or a bare node; otherwise it is an
        // lpar or a VM host.
        if (lpar == null || lpar.getSerialNumber() == null || lpar.getSerialNumber().length() <= 0) {

            if (isComplete) {
                // node of the host with the guest VM below it
                VMBO nodeLayer = getNodeLayer();
                layers.add(nodeLayer);

                // The guest VM layer is the running layer; the node layer above it is not marked
                // run.
                VMBO guestLayer = new VMBO();
                guestLayer.setLayerName(hwResult.getVirtualMachineGuest().getUUID());
                guestLayer.setType(VMType.VM);
                guestLayer.setRun(true);
                layers.add(guestLayer);
            } else {
                // no valid lpar
                VMBO nodeLayer = getNodeLayer();
                nodeLayer.setRun(true);
                layers.add(nodeLayer);
            }

        } else {
            List<VirtualMachine> vms = hwResult.getVirtualMachines();
            if (vms != null && !vms.isEmpty()) {
                // Has VMs on the base node so create layers for each VM
                int v = 0;
                // Each running VM is preceded by its own node (and lpar) entries, so an lpar-typed
                // host with running VMs A and B yields node, lpar, A, node, lpar, B; VM layers are
                // not marked run.
                for (VirtualMachine vm : vms) {
                    if (vm.getState().equals("Off")) {
                        v++;
                        continue;
                    }
                    addNodeAndLparLayers(layers, lpar);
                    VMBO vmLayer = new VMBO();
                    vmLayer.setLayerName(vm.getVirtualMachineID());
                    vmLayer.setType(VMType.VM);
                    layers.add(vmLayer);
                }
                // When every VM is off the loop added nothing, so the node (and lpar) layers are
                // added once; v counts the off VMs.
                if (vms.size() > 0 && v == vms.size()) {
                    LT.warning("HpHwScan", "getVmLayers", "All virtual machines for host " + computerHw.getOid() + " are in the off state.");
                    addNodeAndLparLayers(layers, lpar);
                }
            } else {
                addNodeAndLparLayers(layers, lpar);
            }
        }

        LT.exit("HpHwScan", "getVmLayers");
        return layers;
    }

    private void addNodeAndLparLayers(List<VMBO> layers, Lpar lpar) {
        // Uses the same blank-type test as isHost: a host gets only a running node layer, while an
        // lpar gets a node layer plus a running lpar layer named by its lpar id.
        if (lpar.getLparType() == null || lpar.getLparType().trim().equals("")) {
            VMBO nodeLayer = getNodeLayer();
            nodeLayer.setRun(true);
            layers.add(nodeLayer);
        } else {
            VMBO nodeLayer = getNodeLayer();
            layers.add(nodeLayer);

            VMBO lparLayer = getLparLayer(lpar.getLparId());
            lparLayer.setRun(true);
            layers.add(lparLayer);
        }
    }

    @Override
    protected void calculateLayerHashes() {
        // Hosts listing VMs, including all-off ones, use the HP host hashing with the node field;
        // every other scan uses the inherited hashing.
        if (hwResult.getVirtualMachines() != null && hwResult.getVirtualMachines().size() > 0) {
            VMBO.calculateLayerHashesForHPHost(layers, node);
        } else {
            super.calculateLayerHashes();
        }
    }

    private void processIncompleteLayers(String uuid) throws IBMSlmException {

        HpPartialVMDAO partialVMDAO = DAOFactory.getOrCreate(HpPartialVMDAO.class);
        // A partial record exists here only if uploadIncomplete stored this UUID when the guest
        // arrived before its host.
        HpPartialVMDAO.HpPartialVMVO layerToHandle = partialVMDAO.findByUUID(uuid);
        if (layerToHandle != null) {
            List<VMBO> newLayers = new ArrayList<>(2);
            VMBO nodeLayer = getNodeLayer();
            newLayers.add(nodeLayer);
            VMBO vmLayer = new VMBO();
            vmLayer.setLayerName(uuid);
            vmLayer.setType(VMType.VM);
            vmLayer.setRun(true);
            newLayers.add(vmLayer);

            // The node and VM layers are hashed and uploaded under the guest's computer id, not
            // the host's, and then the guest computer is repointed to this host's node.
            VMBO.calculateLayerHashes(newLayers, node);
            uploadVmLayers(newLayers, layerToHandle.getComputerId(), node, scanDate);
            ComputerHwBO computer = ComputerHwBO.findByIDStatic(layerToHandle.getComputerId());
            if (computer != null) {
                computer.setNodeOid(node.getOid());
                computer.save();
            }
        }
        // The partial record is deleted whether or not one was found, so each stored UUID is
        // handled once.
        partialVMDAO.deleteByUUID(uuid);
    }

    protected int uploadIncomplete() throws IBMSlmException, ParseException {
        int code = 0;
        // The placeholder node is named from the guest's own computer oid; for example, oid 42
        // gives TLM_42, which parentExists later refuses as a host.
        String name = "TLM_" + computerHw.getOid();
        NodeBO nodeInfo = getNodeInfo();
        nodeInfo.setName(name);
        // The hash is computed after renaming, so it reflects the TLM_ name.
        nodeInfo.setHash(EncryptionUtils.generateHash(nodeInfo.getNodePart()));

        code = saveNode(nodeInfo);
        if (code != 0) {
            return code;
        }

        saveAgent();

        String uuid = hwResult.getVirtualMachineGuest().getUUID();
        HpPartialVMDAO.HpPartialVMVO vo = new HpPartialVMDAO.HpPartialVMVO();
        vo.setComputerId(computerHw.getOid());
        vo.setUUID(uuid);

        HpPartialVMDAO dao = DAOFactory.getOrCreate(HpPartialVMDAO.class);
        // Upsert by UUID, so a repeated guest scan replaces the stored computer id instead of
        // adding a second record.
        if (dao.findByUUID(uuid) != null) {
            dao.update(vo);
        } else {
            dao.insert(vo);
        }

        // The layer takes its name and hash from the node field rather than nodeInfo; only this
        // single running node layer is stored, and no measures are uploaded for an incomplete
        // guest.
        VMBO nodeLayer = new VMBO();
        nodeLayer.setLayerName(node.getName());
        nodeLayer.setLayerHash(node.getHash());
        nodeLayer.setType(VMType.NODE);
        nodeLayer.setRun(true);
        layers = new ArrayList<>(1);
        layers.add(nodeLayer);
        calculateLayerHashes();

        code = uploadVmLayers();
        if (code != 0) {
            return code;
        }
        return code;
    }

    /**
     * Returns a measure list for "Total_cores" parsed from the HW scan.
     *
     * @param layers
     *            list of VM layers to calculate the measures for
     * @return measure list containing the "Total_cores" metric
     */
    @Override
    protected List<MeasureBO> getMeasures(List<VMBO> layers) throws ParseException {
        LT.enter("HpHwScan", "getMeasures");

        List<MeasureBO> measures = new LinkedList<>();

        // Integrity VM guests get no measures at all.
        if (isIntegrityVmGuest()) {
            return measures;
        }

        Lpar lpar = hwResult.getLpar();
        List<PhysicalProcessor> physicalProcessors = hwResult.getPhysicalProcessors();

        measures.add(getMeasure(Metric.TOTAL_CORES.getId(), node.getHash(), lpar.getNodeCapacityInCores()));
        measures.add(getSystemModelMeasure());

        measures.addAll(getProcessorTypeMeasures(physicalProcessors));

        // Takes whichever layer sits at index 1; in the layers built by addNodeAndLparLayers for
        // an lpar-typed scan, that is the lpar layer.
        if (layers.size() > 1) {
            String lparHash = layers.get(1).getLayerHash(); // second layer is the lpar
            measures.add(getMeasure(Metric.TOTAL_CORES.getId(), lparHash, lpar.getLparCapacityInCores()));
        }

        // VM hashes are keyed by layer name, which in the host path is the VM id, so each running
        // VM's virtual CPU count lands on its own layer; duplicate names keep the last hash seen.
        Map<String, String> vmHashes = getVmHashes();
        List<VirtualMachine> vms = hwResult.getVirtualMachines();
        for (VirtualMachine vm : vms != null ? vms : new ArrayList<VirtualMachine>()) {

            if (vm.getState().equals("Off")) {
                continue;
            }
            String vmHash = vmHashes.get(vm.getVirtualMachineID());
            measures.add(getMeasure(Metric.TOTAL_CORES.getId(), vmHash, vm.getVirtualCpus()));
        }

        LT.exit("HpHwScan", "getMeasures");
        return measures;
    }

    private Map<String, String> getVmHashes() {
        Map<String, String> vmHashes = new HashMap<>();
        for (VMBO layer : layers) {
            // getType yields the stored type id, so it is compared with the VM type's id.
            if (layer.getType() == VMType.VM.getId()) {
                vmHashes.put(layer.getLayerName(), layer.getLayerHash());
            }
        }
        return vmHashes;
    }

    /**
     * Checks whether the scanned guest runs under an HP Integrity VM hypervisor.
     *
     * @return true if the scan result represents an Integrity VM guest.
     */
    private boolean isIntegrityVmGuest() {
        VirtualMachineGuest vmg = hwResult.getVirtualMachineGuest();
        if (vmg != null) {
            String hypervisorType = vmg.getHypervisorType();
            if (hypervisorType != null && hypervisorType.equals(GlobalVirtualizationType.INTEGRITY_VM.getName())) {
                return true;
            }
        }
        return false;
    }

    private MeasureBO getMeasure(short metricId, String layerHash, long capacity) {
        MeasureBO measure = null;

        // The long capacity is narrowed to int before the -100 check; for example, 8 gives a
        // measure with quantity 8, while -100 gives null.
        int intCapacity = (int)capacity;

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

    private VMBO getLparLayer(String lparName) {
        VMBO lparLayer = new VMBO();
        lparLayer.setLayerName(lparName);
        lparLayer.setType(VMType.LPAR);
        return lparLayer;
    }

    /**
     * Builds a fresh layer from the current node field on each call and leaves the run flag to the
     * caller.
     */
    private VMBO getNodeLayer() {
        VMBO nodeLayer = new VMBO();
        nodeLayer.setLayerName(node.getName());
        nodeLayer.setLayerHash(node.getHash());
        nodeLayer.setType(VMType.NODE);
        return nodeLayer;
    }
}
