/*
 * Uploads one Solaris SPARC hardware scan into the inventory: it validates the scan, classifies
 * the scanned system (global, local or kernel zone; control domain, guest domain or no logical
 * domains) and looks up the parent layers it must hang under. The prepare methods set shared state
 * (kernelZoneVO, parentZoneVm, domainLayer, node, isIncomplete and the placement flags), and
 * getVmLayers and getMeasures later read it, so preparation must run before either upload path. A
 * complete upload saves node, agent, the ordered VM layer chain and its measures. It then replays
 * stored partial records of child zones that were scanned before this host, using the zone info
 * that uploadZoneInfo synchronized. An incomplete upload stores the agent under a placeholder node
 * until its parents appear. Subclasses supply kernel zone capacity, partition and unlimited-core
 * measures and a platform-specific final step.
 */
package com.ibm.ilmt.core.etl.core.actions.hwscan;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.license.mgmt.encryption.EncryptionUtils;
import com.ibm.ilmt.common.util.EqualsUtil;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.bl.hwinventory.ComputerHwBO;
import com.ibm.ilmt.core.bl.hwinventory.MeasureBO;
import com.ibm.ilmt.core.bl.hwinventory.NodeBO;
import com.ibm.ilmt.core.bl.hwinventory.VMBO;
import com.ibm.ilmt.core.dao.constants.Metric;
import com.ibm.ilmt.core.dao.constants.VMType;
import com.ibm.ilmt.core.dao.hwinventory.AgentVmRelDAO;
import com.ibm.ilmt.core.dao.hwinventory.AgentVmRelDAO.AgentVmRelVO;
import com.ibm.ilmt.core.dao.hwinventory.SolarisPartialVMDAO;
import com.ibm.ilmt.core.dao.hwinventory.SolarisPartialVMDAO.SolarisPartialVMVO;
import com.ibm.ilmt.core.dao.hwinventory.SolarisZoneInfoDAO;
import com.ibm.ilmt.core.dao.hwinventory.SolarisZoneInfoDAO.SolarisZoneInfoVO;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.ComponentID;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.LogicalDomain;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.Lpar;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.PhysicalProcessor;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.VirtualMachine;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Abstract class for both Solaris scans Responsible for obtaining additional
 * measures specific for particular Solaris(SPARC) platform.
 * 
 */
public abstract class SolarisHwScan extends AbstractHwScan {

    /** Copyright */
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private static final String CLASSNAME = SolarisHwScan.class.getSimpleName();

    /**
     * Lpar id that marks a global zone; also used as the name of the running LPAR layer inside a
     * kernel zone.
     */
    public static final String GLOBAL_ZONE = "global";

    /**
     * Zone-info record of the kernel zone involved in this scan, set in
     * prepareNonGlobalZoneUpload; when it has a named share pool with positive cores, an extra
     * SHARED_POOL layer hashed as SHARE_POOL_FOR_KERNEL_ZONE is added.
     */
    protected SolarisZoneInfoVO    kernelZoneVO           = null;
    /**
     * Set when the parent layers could not be found in the database; upload then takes
     * uploadIncomplete instead of uploadComplete.
     */
    protected boolean              isIncomplete           = false;
    /**
     * Existing database layer of the host under which a non-global zone is placed; it supplies the
     * node and, through its type, the domain layer.
     */
    protected VMBO                 parentZoneVm           = null;
    /**
     * When non-null, getVmLayers reuses this layer as the DOMAIN layer instead of building one
     * from the serial number.
     */
    protected VMBO                 domainLayer            = null;
    /**
     * Node layer cached by the no-argument getVmLayers; it is replaced for each guest domain in
     * the control-domain loop, so the field holds the last one built.
     */
    private VMBO                   nodeLayer              = null;
    /**
     * Child zones of this scan keyed "id|name", filled by uploadZoneInfo and handed to
     * processIncompleteZoneLayers from uploadComplete.
     */
    private Map<String, SolarisZoneInfoVO> currentZoneInfo = null;

    /*
     * true for a global zone scanned on a control domain
     */
    protected boolean              isGlobalOnControlDomain     = false;
    /**
     * Set only when a global zone on a guest logical domain found its DOMAIN layer and node in the
     * database.
     */
    protected boolean              isGlobalOnLogicalDomain     = false;
    /*
     * true for a global zone when no logical domains are present
     */
    protected boolean              isGlobalWithoutLDOMs        = false;


    /**
     * Uploads all scan elements - agent, lpar, node, measures, etc.
     * 
     * @return status of upload
     * @throws IBMSlmException
     */
    @Override
    public int upload() throws IBMSlmException {
        LT.enter("SolarisHwScan", "upload");

        int code = 0;

        try {

            // A nonzero validation code returns before any database lookup or write.
            code = validate();


            if (code != 0) {

                LT.exit(CLASSNAME, "upload");
                return code;
            }

            // Guests managed by a VM manager skip the Solaris zone and domain preparation, the
            // partial record and the zone info sync, and go straight to the upload path.
            if (!isVMGuestManagedByVMManager()) {
                if (isNonGlobalZone()) {
                    // A zone first tries to find its parent layer; on failure it sets
                    // isIncomplete.
                    prepareNonGlobalZoneUpload();
                } else if (isGlobalZone()) {
                    prepareGlobalZoneUpload();
                }

                // The partial record is kept for zones and for global zones on guest domains,
                // because a parent scanned later replays these records through
                // processIncompleteZoneLayers.
                if (!this.isGlobalOnControlDomain && !this.isGlobalWithoutLDOMs) {
                    this.addOrUpdateSolarisPartialVMInfo();
                }

                // Only global and kernel zones can host child zones, so only they synchronize the
                // child zone info table; the result must exist before uploadComplete replays
                // children.
                if (isGlobalZone() || isKernelZone()) {
                    currentZoneInfo = uploadZoneInfo();

                }
            }
            // Either path runs after preparation, so isIncomplete already reflects whether the
            // parent layers were found.
            if (isIncomplete) {
                code = uploadIncomplete();
            } else {
                code = uploadComplete();
            }            

        } catch (ParseException e) {
            // Any parse failure in the scan data is reported to the caller as an IBMSlmException.
            LT.debug("upload", e);
            code = -999;
            throw new IBMSlmException("CODIF8150E");        
        }


        LT.exit("SolarisHwScan", "upload");
        return code;
    }

    /**
     * Prepares upload for Global zone
     * 
     * @throws IBMSlmException
     * @throws ParseException
     */
    private void prepareGlobalZoneUpload() throws IBMSlmException, ParseException {
        // for global zone from Control Domain get node and
        // domain layer from the database


        if (isLdom() && !isControlDomain()) {
            // The guest domain's serial number is the name its DOMAIN layer was created with by
            // the control domain's scan.
            String domainName = hwResult.getLpar().getSerialNumber();
            NodeBO nodeInfo = getNodeInfo();
            List<VMBO> layers = VMBO.findByNameAndType(domainName,
                    VMType.DOMAIN);

            // No DOMAIN layer yet means the control domain has not been uploaded, so the scan is
            // stored as incomplete.
            if (layers.isEmpty()) {
                // This can be reason for incomplete scan
                isIncomplete = true;
            } else {
                VMBO domainLayer = null;
                VMBO nodeLayer = null;

                // layers can be more if we have hosts with identical domain
                // names
                try {
                    // Several hosts may share a domain name; the loop keeps the first domain layer
                    // whose parent node layer has this scan's node name, and if none matches the
                    // last one examined is used.
                    for (VMBO vo : layers) {
                        domainLayer = vo;

                        // get the node layer for domain layers that we got.

                        nodeLayer = VMBO
                                .findByID(domainLayer.getVmParentOid());

                        // valid domain layer is the one that have parent layer
                        // connected with identical node
                        if (nodeInfo.getName().equals(nodeLayer.getLayerName())) {
                            // Stops at the first domain layer whose parent node layer has the same
                            // name as this scan's node.
                            break;
                        }
                    }
                    // from this point last encountered domain layer and his
                    // parent node are linked
                    this.domainLayer = domainLayer;

                    // The node is loaded from the chosen node layer so uploadComplete reuses it
                    // instead of saving a new one.
                    node = new NodeBO();
                    node.load(nodeLayer.getNodeOid());
                    isGlobalOnLogicalDomain = true;

                } catch (IBMSlmException e) {
                    // A domain layer whose parent node cannot be loaded is logged and turned into
                    // a database error.
                    LT.warning(
                            CLASSNAME,
                            "upload",
                            "Fetching node from database failed for domain layer "
                                    + domainLayer.getLayerName()
                                    + "This is inconsistency.");

                    throw new IBMSlmException("CODDB3013E");
                }

            }

        } else if (isLdom()) {
            // global zone on the control domain
            isGlobalOnControlDomain = true;
        } else {
            // global zone without logical domains
            isGlobalWithoutLDOMs = true;
        }
    }

    /**
     * Prepares upload for non global zones (local and kernel zones)
     * 
     * @throws IBMSlmException
     * @throws ParseException
     */
    private void prepareNonGlobalZoneUpload() throws IBMSlmException, ParseException {
        // for zone we have to identify host on which we need to upload zone
        // layer (parent zone or global zone for local zone)


        SolarisZoneInfoVO zoneVo = getGlobalZoneInfo();
        // A null record means the parent has not yet listed this zone in its zone info, so the
        // lookup falls back to the zone's own serial number.
        if(zoneVo != null) {
            // Child type 1 marks a kernel zone (see fillCommonZoneInfo), so this record supplies
            // the share pool for the extra layer.
            if (zoneVo.getChildType() == 1) {
                kernelZoneVO = zoneVo;
            }
            // Preferred parent: the host whose id was recorded as the parent host id, when that
            // host already has a global zone with an agent relation.
            if (globalZoneExists(zoneVo.getParentHostid())) {
                parentZoneVm = getLayerBySerialNumber(String
                        .valueOf(zoneVo.getParentHostid()));
            } else if (zoneVo.getParentType() == 2 && globalZoneExists(zoneVo.getParentZoneName())) {
                parentZoneVm = getLayerBySerialNumber(zoneVo.getParentZoneName());
                kernelZoneVO = getParentZoneInfo(zoneVo);
    }
        } else if (globalZoneExists(hwResult.getLpar().getSerialNumber())) {
            // Without a zone-info record the zone's own serial number is tried as the parent layer
            // name.
            parentZoneVm = getLayerBySerialNumber(hwResult.getLpar().getSerialNumber());
        }


        // A found parent provides the node; the domain layer is taken directly from a DOMAIN
        // parent or looked up for a KERNEL_ZONE parent.
        if (this.parentZoneVm != null) {
            node = new NodeBO();
            node.load(this.parentZoneVm.getNodeOid());
            // A parent without a parent oid leaves domainLayer unset, so no DOMAIN layer is added
            // unless the host is an LDOM.
            if (this.parentZoneVm.getVmParentOid() != null) {
                if (this.parentZoneVm.getType() == VMType.DOMAIN.getId()) {
                    domainLayer = this.parentZoneVm;
                } else if (this.parentZoneVm.getType() == VMType.KERNEL_ZONE.getId()) {
                    domainLayer = VMBO.findDomainLayerForKernelZoneLayer(this.parentZoneVm.getOid());
            }
            }
        } else {

            // Without a parent layer the zone cannot be placed in the VM hierarchy, so it is
            // uploaded as incomplete.
            LT.warning("Upload  Agent on child solaris zone: "+hwResult.getLpar().getLparId()+" ("+hwResult.getLpar().getSerialNumber()+") with incomplete VM hierarchy - data from global zone or control domain or kernel zone were not uploaded yet.");
            isIncomplete = true;
        }
    }

    /**
     * Obtain currents ZoneHostId
     * 
     * @return
     * @throws IBMSlmException
     */
    private long getZoneHostId() throws IBMSlmException {
        try {
            // The serial number must be numeric; for example "12345" gives 12345, while a
            // non-numeric value raises IBMSlmException.
            return Long.valueOf(hwResult.getLpar().getSerialNumber());
        } catch (NumberFormatException e) {
            LT.debug("upload", e);
            throw new IBMSlmException("CODIF8150E");
        }
    }

    /**
     * Abstract method for performing additional solaris specific upload
     * operations
     * 
     * @throws IBMSlmException
     * @throws ParseException
     */
    protected abstract void specificSolarisPlatformUploadPart()
            throws IBMSlmException, ParseException;

    /**
     * Validation of data.
     * 
     * @return error code
     */
    protected int validate() {

        // Every failed check returns this code; only a scan with an Lpar section, a non-empty
        // serial number and a ComponentID group returns 0.
        final int InconsistencyError = -804;

        int code = InconsistencyError;

        Lpar lpar = hwResult.getLpar();
        ComponentID compID = hwResult.getComponentID();

        // no node section - this should not happen - code bug in scanner
        if (lpar == null) {
            LT.warning(CLASSNAME, "validate",
                    "Error: There is not Lpar section. This should not happen");
        } else if (lpar.getSerialNumber() == null
                || lpar.getSerialNumber().length() == 0) {

            LT.warning(CLASSNAME, "validate",
                    "Error: Lpar->SerialNumber is not present. This should not happen");
        } else if (compID == null) {
            LT.warning(CLASSNAME, "validate",
                    "Error: ComponentID group must always exists for Solaris SPARC agents!");

        } else {
            // ok
            LT.debug("validate", "Validation successful.");
            code = 0;
        }

        return code;
    }

    /**
     * Method checks if GlobalZone for Zone Layer with given hostId exists in
     * DB
     * 
     * @param parentZoneHostId - parentZoneHostId
     * @return
     * @throws IBMSlmException
     */
    private boolean globalZoneExists(Long parentZoneHostId) throws IBMSlmException {
        // Delegates to the String form, so both forms look up by the same layer name text.
        return globalZoneExists(String.valueOf(parentZoneHostId));
    }

    /**
     * Method checks if GlobalZone for Zone Layer with given hostId exists in
     * DB
     * 
     * @param parentZoneHostId - parentZoneHostId
     * @return
     * @throws IBMSlmException
     */
    private boolean globalZoneExists(String parentZoneHostId) throws IBMSlmException {
        // Returns true only when some layer with this name has a global-zone child whose latest
        // agent-VM relation exists; an empty list returns false at once.
        List<VMBO> layers = VMBO.findByNameDsdIncluded(parentZoneHostId);
        AgentVmRelDAO dao = DAOFactory.getOrCreate(AgentVmRelDAO.class);
        boolean globalFound = false;
        // layer should be single.
        if (layers == null || layers.isEmpty()) {
            LT.debug("globalZoneExists", "There is no entry for layer "
                    + parentZoneHostId + " in database.");
            return globalFound;
        }
        // Duplicates are logged but not rejected; global zones of every matching layer are
        // checked.
        if (layers.size() > 1) {
            LT.warning(CLASSNAME, "globalZoneExists", "There are more than one entry for layer "
                    + parentZoneHostId + "!");
        }
        List<VMBO> globalZones = new ArrayList<>();
        for (VMBO vm : layers) {
            globalZones.addAll(VMBO.findGlobalByParent(vm.getOid()));
        }

        if (globalZones.isEmpty()) {
            LT.debug(
                    CLASSNAME,
                    "globalZoneExists",
                    "There is no global zone for layer " + parentZoneHostId + " in database for computer with ID "
                    + computerHw.getOid() + " .");
            return globalFound;
        }
        if (globalZones.size() > 1) {
            LT.debug(
                    CLASSNAME,
                    "globalZoneExists",
                    "There are more than one global zone for layer " + parentZoneHostId + " for computer with ID "
                    + computerHw.getOid() + ".");
        }

        // The first global zone with an agent-VM relation is enough; it shows an agent has already
        // uploaded there.
        for (VMBO globalVM : globalZones) {
            AgentVmRelVO globalZoneRelLast = dao.findLastByVMId(globalVM.getOid());
            if (globalZoneRelLast != null) {
                globalFound = true;
                break;
            }
        }

        if (globalFound) {
            LT.debug("globalZoneExists", "Global zone found for layer "
                    + parentZoneHostId + " for computer with ID " + computerHw.getOid() + ".");
        }



        return globalFound;
    }




    /**
     * method checks if layer with given hostId exists in DB
     * 
     * @param serialNumber - parentZoneHostId
     * @return found layer
     * @throws IBMSlmException
     */
    protected VMBO getLayerBySerialNumber(String serialNumber) throws IBMSlmException {
        // With one match that layer is returned; with none null is returned; with several, the
        // loop below picks one.
        List<VMBO> layers = VMBO.findByNameDsdIncluded(serialNumber);
        AgentVmRelDAO dao = DAOFactory.getOrCreate(AgentVmRelDAO.class);
        VMBO layer = null;
        // layer should be single.
        if (layers == null || layers.isEmpty()) {
            LT.warning(CLASSNAME, "getLayerBySerialNumber", "There is no entry for layer "
                    + serialNumber + " in database.");
            return layer;
        }
        if (layers.size() > 1) {
            LT.warning(CLASSNAME, "getLayerBySerialNumber",
                    "There are more than one entry for layer "
                            + serialNumber + "!");

            // choosing layer with most recent datetime end, prefer Domain
            // layer in case of the same end datetime

            Timestamp maxEndTime = new Timestamp(0L);
            // Tracks whether the chosen layer is a DOMAIN layer, so a later DOMAIN layer with an
            // equal end time does not replace it.
            Boolean selectedDomainLayer = false;
            // Defaults to the first match, kept when no global zone of any match has a relation.
            layer = layers.get(0);

            for (VMBO vm : layers) {

                List<VMBO> globalZones = VMBO.findGlobalByParent(vm.getOid());

                for (VMBO globalVM : globalZones) {

                    AgentVmRelVO rel = dao.findLastByVMId(globalVM.getOid());
                    if (rel != null) {
                        // Since && binds tighter than ||, a relation wins when it ends later, or
                        // when it ends at the same time, its layer is DOMAIN and no DOMAIN layer
                        // is chosen yet. Example: a layer ending at t1, then a DOMAIN layer also
                        // ending at t1, selects the DOMAIN layer.
                        if (rel.getEndTime().after(maxEndTime) ||
                                rel.getEndTime().equals(maxEndTime)
                                && !selectedDomainLayer // prefer a domain layer for the same end datetime
                                && vm.getType() == VMType.DOMAIN.getId()
                                ) {

                            maxEndTime = rel.getEndTime();
                            layer = vm;
                            if (vm.getType() == VMType.DOMAIN.getId()) {
                                selectedDomainLayer = true;
                            }
                        }
                    }
                }
            }
            LT.warning(CLASSNAME, "getLayerBySerialNumber",
                    "The layer " + layer + " was chosen for the serial number "
                            + serialNumber);

        } else {
            layer = layers.get(0);
        }
        return layer;
    }

    /**
     * Method process partial scan records (data loaded from previous scan)
     * in order to preserve hierarchy VM structure in the database
     * 
     */
    protected void processIncompleteZoneLayers(Long parentZoneHostId, SolarisPartialVMVO parentLayerPartial, LogicalDomain domain,
            Map<String, SolarisZoneInfoVO> zonesInfo, SolarisZoneInfoVO kernelZoneInfo) throws IBMSlmException, ParseException {
        // Replays partial records of zones whose parent host id is parentZoneHostId, attaching
        // each to the node and domain of the current scan.
        SolarisPartialVMDAO partialVMDAO = DAOFactory
                .getOrCreate(SolarisPartialVMDAO.class);
        List<SolarisPartialVMVO> layersToHandle = partialVMDAO
                .fetchAllMatchingForParentZone(parentZoneHostId);

        for (SolarisPartialVMVO layer : layersToHandle) {
            SolarisZoneInfoVO kernelZoneToProcess = null;
            // An explicit kernel zone record, passed on recursion, takes precedence over the
            // per-child lookup.
            if (kernelZoneInfo != null) {
                kernelZoneToProcess = kernelZoneInfo;
            } else if (zonesInfo != null && layer.getType() == 1) {
                // Kernel zone children find their zone info by "serialNumber|name", the same
                // "id|name" form that getZoneKey builds.
                kernelZoneToProcess = zonesInfo.get(layer.getSerialNumber() + "|" + layer.getName());
            }
            List<VMBO> newLayers = getVmLayers(parentZoneHostId, layer, parentLayerPartial, domain, kernelZoneToProcess);

            // Hashes are computed under the current node, so the child's chain ends up below this
            // host's node.
            VMBO.calculateLayerHashes(newLayers, node);
            // The layers are stored for the child's agent, dated with this scan's date.
            uploadVmLayers(newLayers, layer.getAgentId(), node, this.scanDate);

            Map<Short, String> layerHashes = getLayerHashes(newLayers);

            List<MeasureBO> newMeasures = getMeasures(layer, layerHashes, kernelZoneToProcess);

            uploadMeasures(newMeasures);

            // Moves the child's computer record to the current node; a missing computer is
            // skipped.
            ComputerHwBO computer = ComputerHwBO.findByIDStatic(layer
                    .getAgentId());
            // extra fail safe
            if (computer != null) {
                computer.setNodeOid(node.getOid());
                computer.save();
            }
            // A kernel zone can host zones of its own, so its children are replayed with its
            // serial number as parent id and its zone info carried down; a non-numeric serial
            // number throws NumberFormatException here.
            if (layer.getType() == 1) {
                processIncompleteZoneLayers(
                        Long.parseLong(layer.getSerialNumber()), layer, domain, null, kernelZoneToProcess);
            }
        }
    }

    private List<MeasureBO> getMeasures(SolarisPartialVMVO layer,
            Map<Short, String> layerHashes, SolarisZoneInfoVO kernelZoneInfo
            ) throws ParseException {
        List<MeasureBO> newMeasures = new ArrayList<MeasureBO>();

        // Share pool cores come from the passed kernel zone record when given, else from
        // kernelZoneVO.
        if (layer.getType() == 1 && layerHashes.get(VMType.SHARE_POOL_FOR_KERNEL_ZONE) != null
                && (this.kernelZoneVO != null || kernelZoneInfo != null)) {
            newMeasures
                    .add(getMeasure(Metric.TOTAL_CORES.getId(), layerHashes
                            .get(VMType.SHARE_POOL_FOR_KERNEL_ZONE), kernelZoneInfo != null ? kernelZoneInfo.getSharePoolCapacityInCores() : this.kernelZoneVO.getSharePoolCapacityInCores()));
        }


        if (layer.getType() == 1
                && layerHashes.get(VMType.KERNEL_ZONE.getId()) != null) {

            // Kernel zone capacity wins when positive, then shared pool cores, then plain cores;
            // for example null, 4 and 8 give 4.
            long capInCores = (layer.getKernelZoneCapacity() != null && layer.getKernelZoneCapacity() > 0)
                    ? layer.getKernelZoneCapacity() // kernel zone capacity
                    : (layer.getSpCapInCores() > 0) ? layer.getSpCapInCores()
                    // has a shared pool set, get SP capacity
                    : layer.getCapInCores(); // no shared pool set, nor kernel
            // zone capacity so get capacity in
            // cores

            newMeasures
                    .add(getPartitionSolarisMeasure(layerHashes.get(VMType.KERNEL_ZONE.getId()),
                            capInCores));
        }

        // The shared pool measure exists only when getVmLayers added a SHARED_POOL layer for this
        // record.
        if (layerHashes.get(VMType.SHARED_POOL.getId()) != null) {
            long spCapInCores = layer
                    .getSpCapInCores();
            newMeasures
                    .add(getMeasure(Metric.TOTAL_CORES.getId(), layerHashes
                            .get(VMType.SHARED_POOL.getId()), spCapInCores));
        }

        // The LPAR layer is always present in the chain, so each replayed record gets a partition
        // measure.
        if (layerHashes.get(VMType.LPAR.getId()) != null) {
            long capInCores = layer
                    .getCapInCores();

            newMeasures
                    .add(getPartitionSolarisMeasure(layerHashes.get(VMType.LPAR.getId()),
                            capInCores));
        }
        return newMeasures;
    }

    private List<VMBO> getVmLayers(Long parentZoneHostId, SolarisPartialVMVO vo, SolarisPartialVMVO parentLayerPartial, LogicalDomain domain, SolarisZoneInfoVO kernelZoneInfo) throws IBMSlmException, ParseException {
        LT.entry(CLASSNAME, "getVmLayers");

        List<VMBO> layers = new LinkedList<VMBO>();

        // Every replayed chain starts with the current scan's node layer.
        VMBO nodeLayer = getNodeLayer();
        layers.add(nodeLayer);

        // The domain layer name is the passed domain's host id, else the known domain layer's
        // name, else the parent host id as text.
        if (isLdom()
                || this.domainLayer != null
                || domain != null) {
            VMBO tmp = new VMBO();
            tmp.setLayerName(domain != null
                    ? domain.getHostId()
                    : (this.domainLayer != null ? this.domainLayer
                            .getLayerName() : parentZoneHostId.toString()));
            tmp.setType(VMType.DOMAIN);
            layers.add(tmp);
        }


        // A share pool from either the instance or the passed kernel zone record adds a layer that
        // is hashed under SHARE_POOL_FOR_KERNEL_ZONE.
        if ((this.kernelZoneVO != null
                && this.kernelZoneVO.getSharePoolName() != null
                && this.kernelZoneVO.getSharePoolName().length() > 0
                && this.kernelZoneVO.getSharePoolCapacityInCores() > 0) || (kernelZoneInfo != null
                && kernelZoneInfo.getSharePoolName() != null
                && kernelZoneInfo.getSharePoolName().length() > 0
                && kernelZoneInfo.getSharePoolCapacityInCores() > 0)) {
            VMBO sharedPoolLayer = new VMBO();
            sharedPoolLayer.setLayerName(kernelZoneInfo != null ? kernelZoneInfo.getSharePoolName() : this.kernelZoneVO.getSharePoolName());
            sharedPoolLayer.setType(VMType.SHARED_POOL);
            sharedPoolLayer.setTypeForHash(VMType.SHARE_POOL_FOR_KERNEL_ZONE);
            layers.add(sharedPoolLayer);

        }
        // 1. choose layer type based on Zone type

        if (vo.getType() == 1
                || isKernelZone()
                ||  (parentLayerPartial != null && parentLayerPartial.getType() == 1)) {

            VMBO layer = new VMBO();
            layer.setLayerName(isKernelZone() ? getLparIdForSolaris() : vo.getType() == 1 ? vo.getName() : parentLayerPartial.getName());
            layer.setType(VMType.KERNEL_ZONE);
            layers.add(layer);
        }

        // Mirrors addOrUpdateSolarisPartialVMInfo, which stores shared pool data only when name,
        // capacity and cores are all set.
        if (vo.getSpName() != null && !vo.getSpName().isEmpty() &&
                vo.getSpCapacity() > 0
                && vo.getSpCapInCores() > 0) {

            VMBO sharedPoolLayer = new VMBO();
            sharedPoolLayer.setLayerName(vo.getSpName());
            sharedPoolLayer.setType(VMType.SHARED_POOL);
            layers.add(sharedPoolLayer);
        }

        // last layer is running: the global zone of a kernel zone,
        // otherwise the zone itself
        if (vo.getType() == 1) {
            VMBO layer = new VMBO();
            layer.setLayerName(SolarisHwScan.GLOBAL_ZONE);
            layer.setType(VMType.LPAR);
            layer.setRun(true);
            layers.add(layer);
        } else {

            VMBO layer = new VMBO();
            layer.setLayerName(vo.getName());
            layer.setType(VMType.LPAR);
            layer.setRun(true);
            layers.add(layer);
        }
        LT.exit(CLASSNAME, "getVmLayers");
        return layers;
    }


    /**
     * Synchronizes the stored information about child zones of this zone
     * with the scanned zones: inserts new, updates existing and removes
     * missing records.
     * 
     * @throws ParseException
     * @throws IBMSlmException
     */
    private Map<String, SolarisZoneInfoVO> uploadZoneInfo() throws IBMSlmException, ParseException {

        // Adds zones that are new, updates zones already stored and deletes stored zones that were
        // not reported, all under this host's id.
        List<VirtualMachine> localZones = hwResult.getVirtualMachines();
        Long zoneHostId = getZoneHostId();

        Map<String, SolarisZoneInfoVO> currentZones = new HashMap<String, SolarisZoneInfoVO>();

        SolarisZoneInfoDAO dao = DAOFactory
                .getOrCreate(SolarisZoneInfoDAO.class);

        // Keyed like getZoneKey; entries that match a scanned zone are removed so the rest are
        // stale.
        Map<String, SolarisZoneInfoVO> allFromDB = dao.findAllInfoByParentHostId(zoneHostId);

        if (localZones != null && localZones.size() > 0) {
            List<SolarisZoneInfoVO> newRecords = new LinkedList<SolarisZoneInfoVO>();
            List<SolarisZoneInfoVO> toUpdate = new LinkedList<SolarisZoneInfoVO>();

            for (VirtualMachine zone : localZones) {
                Long childZoneId = null;
                try {
                    // A zone whose id is not numeric is skipped entirely, so any stored record for
                    // it stays in allFromDB and is deleted below.
                    childZoneId = Long.parseLong(zone.getVirtualMachineID());
                } catch (Throwable e) { //couldn't parse child id - ignoring this entry
                    continue;
                }

                String key = getZoneKey(zone);
                SolarisZoneInfoVO currentVO = null;
                if (allFromDB.containsKey(key)) {
                    currentVO = allFromDB.get(key);
                    fillCommonZoneInfo(zone, currentVO);

                    // The update list receives the same object that fillCommonZoneInfo just
                    // refreshed.
                    toUpdate.add(allFromDB.get(key));

                    allFromDB.remove(key);
                } else {
                    currentVO = createNewZoneInfo(zoneHostId, zone, childZoneId);
                    newRecords.add(currentVO);
                }
                currentZones.put(getZoneKey(zone), currentVO);
            }
            // Inserts, updates and deletes run only after every zone has been sorted into one of
            // the three groups.
            dao.addAll(newRecords);
            dao.update(toUpdate);
            dao.removeAll(allFromDB.values());
        } else {
            // A scan with no zones deletes every stored child record of this host.
            dao.removeAll(allFromDB.values());
        }
        return currentZones;
    }

    private String getZoneKey(VirtualMachine zone) {
        // Keys join id and name, for example "12|web1", so two zones are one entry only when both
        // match.
        return zone.getVirtualMachineID() + "|" + zone.getName();
    }

    private SolarisZoneInfoVO createNewZoneInfo(Long zoneHostId, VirtualMachine zone, Long childZoneId)
            throws ParseException {
        SolarisZoneInfoVO currentVO = new SolarisZoneInfoVO();
        fillCommonZoneInfo(zone, currentVO);
        currentVO.setParentHostid(zoneHostId);
        // The parent zone name is this host's lpar id, which prepareNonGlobalZoneUpload later uses
        // when the parent is a kernel zone.
        currentVO.setParentZoneName(this.hwResult.getLpar().getLparId());

        // Parent type is 0 for any host with logical domains, 2 for a kernel zone without them and
        // -1 otherwise; type 2 is what prepareNonGlobalZoneUpload checks.
        currentVO.setParentType(
                isLdom()
                        ? isControlDomain() ? (short) 0 : (short) 0
                        : (isKernelZone() ? (short) 2 : (short) -1));


        currentVO.setChildZoneHostid(childZoneId);

        currentVO.setChildZoneName(zone.getName());
        return currentVO;
    }

    private void fillCommonZoneInfo(VirtualMachine zone, SolarisZoneInfoVO vo)
            throws ParseException {
        // Child type 1 marks a kernel zone, 0 any other zone; the same codes are read in
        // prepareNonGlobalZoneUpload and the partial records.
        if (zone.getType() != null
                && zone.getType().equals(LparType.KERNEL_ZONE.getName())) {
            vo.setChildType((short) 1);
        } else {
            vo.setChildType((short) 0);
        }
        vo.setSharePoolName(zone.getSharePoolID());
        vo.setSharePoolCapacityInCores(zone.getSharedPoolCapacityInCores());
        // Each refresh stamps the record with this scan's date.
        vo.setScanDate(scanDate);
    }

    protected VMBO getNodeLayer() {
        // Name and hash come from the current node, so node must be set before this is called.
        VMBO nodeLayer = new VMBO();
        nodeLayer.setLayerName(node.getName());
        nodeLayer.setLayerHash(node.getHash());
        nodeLayer.setType(VMType.NODE);
        return nodeLayer;
    }

    /**
     * Builds this scan's layer chain top-down: node, domain, kernel zone share pool, kernel zone,
     * shared pool, LPAR; the last one added is marked running.
     */
    @Override
    protected List<VMBO> getVmLayers() throws ParseException {
        LT.enter("SolarisHwScan", "getVmLayers");

        List<VMBO> layers = new LinkedList<VMBO>();

// 1. nodeLayer
        if (nodeLayer == null) {
            nodeLayer = getNodeLayer();
    }
        layers.add(nodeLayer);
// 2. domainLayer
        Lpar lpar = hwResult.getLpar();
        if (lpar != null) {

            // An existing domainLayer is reused; otherwise an LDOM with a serial number gets a new
            // DOMAIN layer named by it.
            if ((isLdom() && lpar.getSerialNumber() != null && lpar.getSerialNumber().length() > 0) || this.domainLayer != null) {
                if (domainLayer == null) {
                    domainLayer = new VMBO();
                    domainLayer.setLayerName(lpar.getSerialNumber());
                    domainLayer.setType(VMType.DOMAIN);
                }
                layers.add(domainLayer);
            }


            // The kernel zone's share pool is added only when it is named and has positive cores.
            if (this.kernelZoneVO != null && this.kernelZoneVO.getSharePoolName() != null
                    && this.kernelZoneVO.getSharePoolName().length() > 0
                    && this.kernelZoneVO.getSharePoolCapacityInCores() > 0
                    ) {
                VMBO sharedPoolLayer = new VMBO();
                sharedPoolLayer.setLayerName(this.kernelZoneVO.getSharePoolName());
                sharedPoolLayer.setType(VMType.SHARED_POOL);
                sharedPoolLayer.setTypeForHash(VMType.SHARE_POOL_FOR_KERNEL_ZONE);
                layers.add(sharedPoolLayer);

            }

            // 3. kernelZoneLayer
            if (isKernelZone() || (this.parentZoneVm != null && this.parentZoneVm.getType() == VMType.KERNEL_ZONE.getId())) {
                VMBO lparLayer = new VMBO();
                lparLayer.setLayerName(isKernelZone() ? getLparIdForSolaris() : this.parentZoneVm.getLayerName());
                lparLayer.setType(VMType.KERNEL_ZONE);
                layers.add(lparLayer);
            }

            // 4. sharedPoolLayer
            if (lpar.getSharedPoolId() != null
                    && lpar.getSharedPoolId().length() > 0
                    && lpar.getSharedPoolCapacityInCores() > 0
                    && (lpar.getSharedPoolCapacity() > 0 || !isGlobalZone())) {
                VMBO spLayer = new VMBO();
                spLayer.setLayerName(lpar.getSharedPoolId());
                spLayer.setType(VMType.SHARED_POOL);
                layers.add(spLayer);
                }
// 5. lparLayer

            if (getLparIdForSolaris() != null
                    && getLparIdForSolaris().length() > 0
                    && lpar.getLparCapacityInCores() > 0
                    && (lpar.getLparCapacity() > 0 || !isGlobalZone())) {

                    VMBO lparLayer = new VMBO();
                    lparLayer.setLayerName(isKernelZone() ? SolarisHwScan.GLOBAL_ZONE : getLparIdForSolaris());
                    lparLayer.setType(VMType.LPAR);
                    layers.add(lparLayer);
                }
            }
            // set last layer to run = true
            layers.get(layers.size() - 1).setRun(true);

            // creating node and domain layers for logical domains if scanned on
            // control domain:
            List<LogicalDomain> domains = hwResult.getLogicalDomains();
            // On a control domain's global zone each guest domain gets a node and DOMAIN layer
            // named by its host id, so a later scan of that domain's global zone can find a DOMAIN
            // layer by name.
            if (lpar.isLdomPresent() && lpar.isLdomControl() && isGlobalZone() && (domains != null && domains.size() > 0)) {
                for (LogicalDomain domain : domains) {
                    if (!domain.isLdomControl()) {
                        nodeLayer = getNodeLayer();
                        layers.add(nodeLayer);
                        VMBO domainLayer = new VMBO();
                        domainLayer.setLayerName(domain.getHostId());
                        domainLayer.setType(VMType.DOMAIN);
                        layers.add(domainLayer);
                    LT.debug("getVmLayers - Creating Local Domain layer " + domainLayer.getLayerName()
                            + " on node " + nodeLayer.getLayerName());
                }
                    }
                }
            
        LT.exit("SolarisHwScan", "getVmLayers");
        return layers;
        }
        

    /**
     * Builds measures for the layers of getVmLayers, looked up by layer type through their hashes;
     * the domain measures at the end read the layers field.
     */
    @Override
    protected List<MeasureBO> getMeasures(List<VMBO> layers) throws ParseException {
        LT.enter("SolarisHwScan", "getMeasures");
        List<MeasureBO> measures = new LinkedList<MeasureBO>();
        Lpar lpar = hwResult.getLpar();
        List<PhysicalProcessor> physicalProcessors = hwResult.getPhysicalProcessors();

        if (lpar != null) {
            long nodeCapacity = lpar.getNodeCapacity();
            long nodeCapacityInCores = lpar.getNodeCapacityInCores();
            long zoneCapacity = lpar.getLparCapacity();
            long zoneCapacityInCores = lpar.getLparCapacityInCores();
            long zonePsetCapacity = lpar.getSharedPoolCapacity();
            long zonePsetCapacityInCores = lpar.getSharedPoolCapacityInCores();
            Map<Short, String> layerHashes = getLayerHashes(layers);

            // Node-level measures are produced only by a global zone without logical domains or by
            // the control domain's global zone.
            if (!isNonGlobalZone() && (!isLdom() || (isLdom() && isControlDomain() && isGlobalZone()))) {
                // when capacity is not reported, estimate it from the core
                // count in the same proportion as the node has
                if (zoneCapacity <= 0 && zoneCapacityInCores > 0) {
                    // Missing processor capacity is estimated in the node's proportion; node 4
                    // processors and 32 cores with a zone of 8 cores gives 8*4/32 = 1, multiplying
                    // first so integer division keeps precision.
                    zoneCapacity = zoneCapacityInCores * nodeCapacity / nodeCapacityInCores;
                }
                if (zonePsetCapacity <= 0 && zonePsetCapacityInCores > 0) {
                    zonePsetCapacity = zonePsetCapacityInCores * nodeCapacity / nodeCapacityInCores;
                }

                // 1. add TOTAL_PROCESSORS for NODE
                measures.add(getMeasure(Metric.TOTAL_PROCESSORS.getId(), this.node.getHash(), nodeCapacity));
                // 2. add TOTAL_CORES for NODE
                measures.add(getMeasure(Metric.TOTAL_CORES.getId(), this.node.getHash(), nodeCapacityInCores));
                // 3. add unlimited cores measure for NODE
                measures.add(getUnlimitedCoresSolarisMeasure(this.node.getHash(),
                        lpar));
                // 4. add SYSTEM_MODEL
                measures.add(getSystemModelMeasure());
                // 5. add PROCESSOR_TYPE
                measures.addAll(getProcessorTypeMeasures(physicalProcessors));
            }

            // The kernel zone's share pool cores come from the zone-info record set during
            // preparation.
            if (layerHashes.get(VMType.SHARE_POOL_FOR_KERNEL_ZONE) != null && this.kernelZoneVO != null) {
                measures
                        .add(getMeasure(Metric.TOTAL_CORES.getId(), layerHashes
                                .get(VMType.SHARE_POOL_FOR_KERNEL_ZONE), kernelZoneVO.getSharePoolCapacityInCores()));
            }


            // Kernel zone capacity comes from the subclass.
            if (isKernelZone() && layerHashes.get(VMType.KERNEL_ZONE.getId()) != null) {

// kernel zone capacity measure
                measures.add(getMeasure(Metric.TOTAL_CORES.getId(), layerHashes.get(VMType.KERNEL_ZONE.getId()), getKernelZoneCapacity(lpar)));

            }



            if (layerHashes.get(VMType.SHARED_POOL.getId()) != null) {

                measures
                        .add(getMeasure(Metric.TOTAL_CORES.getId(), layerHashes
                                .get(VMType.SHARED_POOL.getId()), zonePsetCapacityInCores));

            }




            // A global zone's LPAR gets plain total cores; a zone gets the subclass's partition
            // measure.
            if (layerHashes.get(VMType.LPAR.getId()) != null) {
                if (isGlobalZone()) {
                    measures
                            .add(getMeasure(Metric.TOTAL_CORES.getId(), layerHashes
                                    .get(VMType.LPAR.getId()), zoneCapacityInCores));
                } else {
                    measures
                            .add(getPartitionSolarisMeasure(layerHashes.get(VMType.LPAR.getId()),
                                    zoneCapacityInCores));
                }
            }

            List<LogicalDomain> domains = hwResult.getLogicalDomains();
            // Each logical domain's core count is attached to the DOMAIN layer of the same name;
            // calculateLayerHashes must have run on the layers field first.
            if (isLdom() && isControlDomain() && isGlobalZone() && domains != null && !domains.isEmpty()) {
                Map<String, String> domainHashes = getDomainHashes();
                for (LogicalDomain domain : domains) {
                    String domainHash = domainHashes.get(domain.getHostId());
                    long domainCapInCores = domain.getCoreCount();
                    measures.add(getMeasure(Metric.TOTAL_CORES.getId(), domainHash, domainCapInCores));
                }
            }
        }
        LT.exit("SolarisHwScan", "getMeasures");
        return measures;

    }

    private Map<String, String> getDomainHashes() {
        Map<String, String> domainHashes = new HashMap<String, String>();
        // Reads the layers field rather than a parameter, so it reflects the chain uploaded in
        // uploadComplete.
        for (VMBO layer : this.layers) {
            if (layer.getType() == VMType.DOMAIN.getId()) {
                domainHashes.put(layer.getLayerName(), layer.getLayerHash());
            }
        }

        return domainHashes;
    }

    protected String getLparIdForSolaris() throws ParseException {
        Lpar lpar = hwResult.getLpar();

        if (lpar != null) {
            String lparId = lpar.getLparId();
            // An LDOM scan with no lpar id but with node cores is treated as the global zone.
            if (isLdom() && (lparId == null || lparId.equals(""))
                    && lpar.getNodeCapacityInCores() > 0) {
                return GLOBAL_ZONE;
            } else {
                return lparId;
            }
        }

        return null;
    }

    protected boolean isLdom() {
        Lpar lpar = hwResult.getLpar();
        if (lpar != null) {
            return lpar.isLdomPresent();
        }
        return false;
    }

    protected boolean isControlDomain() {
        Lpar lpar = hwResult.getLpar();
        if (lpar != null) {
            return lpar.isLdomControl();
        }
        return false;
    }

    protected boolean isGlobalZone() throws ParseException {
        Lpar lpar = hwResult.getLpar();
        if (lpar != null) {
            String lparId = getLparIdForSolaris();
            return (lparId != null && lparId.equals(GLOBAL_ZONE));
        }
        return false;
    }

    protected boolean isNonGlobalZone() throws ParseException {
        return isLocalZone() || isKernelZone();
    }

    protected boolean isLocalZone() throws ParseException {
        Lpar lpar = hwResult.getLpar();
        // A global zone is excluded first, so only a non-global lpar of type ZONE counts.
        if (!isGlobalZone() && lpar != null) {
            String lparType = lpar.getLparType();
            return (lparType != null && lparType.equals(LparType.ZONE
                    .getName()));
        }
        return false;
    }

    protected boolean isKernelZone() throws ParseException {
        Lpar lpar = hwResult.getLpar();
        if (lpar != null) {
            String lparType = lpar.getLparType();
            return (lparType != null && lparType.equals(LparType.KERNEL_ZONE
                    .getName()));
        }
        return false;
    }

    protected MeasureBO getMeasure(short metricId, String layerHash,
            long capacity) {
        MeasureBO measure = null;
        // The capacity is narrowed to int; a value that narrows to -100 yields null instead of a
        // measure.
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


    private int uploadComplete() throws IBMSlmException, ParseException {
        int code = 0;
        NodeBO nodeBo = getNode();
        // Locks on an object tied to the node hash, so uploads for the same node do not interleave
        // their node, layer and measure writes.
        synchronized (getSynchronizedObjectFromMap(nodeBo.getHash())) {

            // Node is null unless the prepare step loaded it from a parent layer.
            if (node == null) {
                code = saveNode(nodeBo);
                if (code != 0) {
                    return code;
                }
            }
            // The agent is saved before its layers, and hashes are computed before layers and
            // measures are uploaded, since measures refer to layer hashes.
            saveAgent();
            layers = getVmLayers();
            calculateLayerHashes();
            code = uploadVmLayers();
            if (code != 0) {
                LT.exit("SolarisHwScan", "upload");
                return code;
            }
            // Null entries, from capacities that getMeasure rejects, are removed before upload.
            measures = removeNullMeasures(getMeasures(layers));
            uploadMeasures();
            if (isVMGuestManagedByVMManager() || isGlobalZone()) {
                updateServerCoreTypeRel();
            }
            // Once this host's layers exist, partial records of children scanned earlier are
            // attached to it.
            if (!isVMGuestManagedByVMManager() && (isGlobalZone() || isKernelZone())) {
                processIncompleteZoneLayers(getZoneHostId(), null, null, currentZoneInfo, null);
            }

        }
        // The platform-specific part runs after the lock is released.
        specificSolarisPlatformUploadPart();
        return code;
    }

    /**
     * Incomplete scan.<BR>
     * Uploads the agent with a single node layer when the VM hierarchy
     * cannot be built yet.
     * 
     * @throws IBMSlmException
     * @throws ParseException
     */
    protected int uploadIncomplete() throws IBMSlmException, ParseException {

        int code = 0;

        // Each agent gets its own placeholder node, for example "TLM_42" for agent 42; the hash is
        // recomputed after the name is set.
        String name = "TLM_" + computerHw.getOid(); // fictive node name
        NodeBO nodeInfo = getNodeInfo();

        nodeInfo.setName(name); // name is set for empty data in SolarisHwScan
                                // - for node layer name
        nodeInfo.setHash(EncryptionUtils.generateHash(nodeInfo.getNodePart()));

        NodeBO dbNode = NodeBO.findByHash (nodeInfo.getHash());
        boolean saveNode = true;
        // Fields are always copied onto the stored node, but it is saved only when platform, name,
        // hardware data or hash differed.
        if (dbNode != null) {
            // save only when some data for node is different
            saveNode = !EqualsUtil.areEqual(nodeInfo.getPlatform(), dbNode.getPlatform()) ||
                        !EqualsUtil.areEqual(nodeInfo.getName(), dbNode.getName()) ||
                        !EqualsUtil.areEqual(nodeInfo.getHardwareModel(), dbNode.getHardwareModel()) ||
                        !EqualsUtil.areEqual(nodeInfo.getHardwareManufacturer(), dbNode.getHardwareManufacturer()) ||
                        !EqualsUtil.areEqual(nodeInfo.getHardwareType(), dbNode.getHardwareType()) ||
                        !EqualsUtil.areEqual(nodeInfo.getHash(), dbNode.getHash());
            dbNode.setPluginTime(nodeInfo.getPluginTime());
            dbNode.setPlatform(nodeInfo.getPlatform());
            dbNode.setName(nodeInfo.getName());
            dbNode.setHardwareModel(nodeInfo.getHardwareModel());
            dbNode.setHardwareManufacturer(nodeInfo.getHardwareManufacturer());
            dbNode.setHardwareType(nodeInfo.getHardwareType());
            dbNode.setHash(nodeInfo.getHash());

        } else {
            dbNode = nodeInfo;
            // A node not found by hash is new, and its layer hashes are updated with its node part
            // before it is saved.
            VMBO.updateVmHash(dbNode.getOid(), dbNode.getNodePart());
            saveNode = true;
        }


        if (saveNode) {
            dbNode.save();
        }

        node = dbNode;

        // The placeholder node gets an unknown core type relation if none exists yet.
        insertUnknownServerCoreTypeRelCurrentIfNotExist(node.getOid());

        saveAgent();

        VMBO nodeLayer = new VMBO();
        nodeLayer.setLayerName(dbNode.getName());
        nodeLayer.setLayerHash(dbNode.getHash());

        nodeLayer.setType(VMType.NODE);
        nodeLayer.setRun(true);

        // The incomplete chain is a single running node layer; it is replaced once a complete scan
        // arrives.
        layers = new ArrayList<VMBO>(1);
        layers.add(nodeLayer);

        calculateLayerHashes();

        code = uploadVmLayers();
        if (code != 0) {
            return code;
    }

        return code;
        }



    /**
     * Stores, one record per agent, the data a parent scan needs later to rebuild this system's
     * layer chain and measures.
     */
    private void addOrUpdateSolarisPartialVMInfo() throws ParseException, IBMSlmException {

        Lpar lpar = hwResult.getLpar();
        String lparName = getLparIdForSolaris();
        String serialNumber = lpar.getSerialNumber();
        long capacity = lpar.getLparCapacity();
        long capacityInCores = lpar.getLparCapacityInCores();

        // A negative capacity is derived from cores by integer division; 20 cores give 2.
        if (capacity < 0) {
            capacity = capacityInCores / 8;
        }

        boolean isGlobal = isGlobalZone();

        SolarisPartialVMVO vo = new SolarisPartialVMVO();

        vo.setAgentId(computerHw.getOid());
        vo.setName(lparName);
        vo.setSerialNumber(serialNumber);
        vo.setCapacity(capacity);
        vo.setCapInCores(capacityInCores);
        vo.setGlobal(isGlobal);
        // Type 1 marks a kernel zone, matching the child type codes of the zone info table.
        vo.setType(isKernelZone() ? (short) 1 : (short) 0);

        if (isKernelZone() && lpar.getLparOnlineVpCount() > 0) {
            vo.setKernelZoneCapacity(getKernelZoneCapacity(lpar));
        }

        String spName = lpar.getSharedPoolId();
        long spCapacity = lpar.getSharedPoolCapacity();
        long spCapInCores = lpar.getSharedPoolCapacityInCores();

        // Shared pool fields are stored only when name, capacity and cores are all valid;
        // otherwise they stay unset.
        if (spName != null && !spName.isEmpty() && spCapacity > 0
                && spCapInCores > 0) {
            vo.setSpCapacity(spCapacity);
            vo.setSpCapInCores(spCapInCores);
            vo.setSpName(spName);
        }


        SolarisPartialVMDAO dao = DAOFactory
                .getOrCreate(SolarisPartialVMDAO.class);

        // An existing record for this agent is overwritten instead of a second one being inserted.
        if (dao.findByAgentId(computerHw.getOid()) != null) {
            dao.update(vo);

        } else {
            dao.insert(vo);
        }


    }

    protected abstract long getKernelZoneCapacity(Lpar lpar) throws ParseException;

    private SolarisZoneInfoVO getParentZoneInfo(SolarisZoneInfoVO childVO)
            throws IBMSlmException, ParseException {
        if (childVO != null && childVO.getParentZoneName() != null) {
            SolarisZoneInfoDAO dao = DAOFactory
                    .getOrCreate(SolarisZoneInfoDAO.class);
            // Looks up the parent zone's own record, keyed the same way getGlobalZoneInfo looks up
            // this zone's record.
            return dao.findByHostidAndName(String.valueOf(childVO.getParentHostid()),
                    childVO.getParentZoneName());
        }
        return null;
    }

    private SolarisZoneInfoVO getGlobalZoneInfo() throws IBMSlmException, ParseException {
        Lpar lpar = hwResult.getLpar();
        // Only a non-global zone with an lpar id and serial number looks up the record its parent
        // wrote in uploadZoneInfo.
        if (lpar != null && lpar.getLparId() != null
                && lpar.getSerialNumber() != null
                && isNonGlobalZone()) {
            SolarisZoneInfoDAO dao = DAOFactory.getOrCreate(SolarisZoneInfoDAO.class);
            return dao.findByHostidAndName(lpar.getSerialNumber(),
                    lpar.getLparId());
        }
        return null;
    }

    /**
     * Method serves as a way to differentiate partition measures between
     * Solaris platforms.
     * 
     * @param layerHash
     * @param capacity
     * @return
     */
    protected abstract MeasureBO getPartitionSolarisMeasure(String layerHash, long capacity);

    /**
     * 
     * Measure of unlimited cores for the node.
     * 
     * @param nodeHash
     * @param lpar
     * @return
     */
    protected abstract MeasureBO getUnlimitedCoresSolarisMeasure(String nodeHash,
            Lpar lpar) throws ParseException;
}
