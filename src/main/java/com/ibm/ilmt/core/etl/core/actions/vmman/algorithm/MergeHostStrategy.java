/*
 * Merges the hosts reported by a virtualization manager into stored nodes, each node's top-level
 * layer and its processor measures, then passes each host's guests to a guest strategy. The
 * process method claims each host UUID in static sets shared by all instances, so a host reported
 * by several managers is handled only once per run. For each claimed host it finds or creates the
 * node, creates the layer, builds and stores measures, may move an agent endpoint onto the layer,
 * runs the guest strategy and records the processor-type relation. Building the measures sets the
 * processorType field that the relation update later reads, so that order must hold.
 */
package com.ibm.ilmt.core.etl.core.actions.vmman.algorithm;

import com.ibm.license.mgmt.encryption.EncryptionUtils;
import com.ibm.ilmt.common.util.Pair;
import com.ibm.ilmt.common.util.ProcessorValue;
import com.ibm.ilmt.common.util.StringUtil;
import com.ibm.ilmt.common.util.constants.ProcessorTypeValues;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.ILMTCoreSettings;
import com.ibm.ilmt.core.bl.hwinventory.AgentVmRelBO;
import com.ibm.ilmt.core.bl.hwinventory.ComputerHwBO;
import com.ibm.ilmt.core.bl.hwinventory.MeasureBO;
import com.ibm.ilmt.core.bl.hwinventory.NodeBO;
import com.ibm.ilmt.core.bl.hwinventory.ProcessorTypeBO;
import com.ibm.ilmt.core.bl.hwinventory.ServerCoreTypeRelCurrentBO;
import com.ibm.ilmt.core.bl.hwinventory.VMBO;
import com.ibm.ilmt.core.bl.vmman.ClusterBO;
import com.ibm.ilmt.core.bl.vut.IPLAValueUnitsAlgorithm;
import com.ibm.ilmt.core.bl.vut.VUTBO;
import com.ibm.ilmt.core.dao.constants.Metric;
import com.ibm.ilmt.core.dao.constants.VMType;
import com.ibm.ilmt.core.dao.hwinventory.MeasureDAO;
import com.ibm.ilmt.core.dao.hwinventory.NodeDAO;
import com.ibm.ilmt.core.datacollector.dto.model.GuestLayer;
import com.ibm.ilmt.core.datacollector.dto.model.HostLayer;
import com.ibm.ilmt.core.etl.core.actions.vmman.MergeVmManagerDataAction;
import com.ibm.ilmt.core.etl.core.actions.vmman.merger.X86ProcessorMatcher;
import com.ibm.ilmt.core.util.vmmanager.GlobalVirtualizationType;
import com.ibm.ilmt.core.util.vmmanager.VMManagerConstants;
import com.ibm.ilmt.core.util.vmmanager.model.Host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * algorithm to merge hosts reported by a vm manager into nodes, node layers and their measures
 * 
 */
public class MergeHostStrategy extends AbstractMergingStrategy {
  static final String COPYRIGHT = Copyright.COPYRIGHT;

  /**
   * Cluster the hosts in the current call belong to; retrieveNode detaches a node from its cluster
   * when this is null, and reset clears it.
   */
  protected ClusterBO clusterBO;
  protected MergeGuestStrategy guestStrategy;
  /**
   * Set by constructProcessorMeasures for the host being handled and read by
   * updateServerCoreTypeRel in the same loop pass, so one instance should handle one host at a
   * time.
   */
  private ProcessorTypeBO processorType;
  /**
   * Counters shared by all instances; process adds to them, and the static setters can reset them
   * between runs.
   */
  private static long numberOfProcessedHosts = 0L;
  private static long numberOfSkippedHosts = 0L;

  /**
   * Agent computer whose endpoint is moved to the new node layer, used only for managers of type
   * other/unknown; when null, that step is skipped.
   */
  private Long computerId;

  public void setComputerId(Long computerId) {
    this.computerId = computerId;
  }

  public void setClusterBO(ClusterBO clusterBO) {
    this.clusterBO = clusterBO;
  }


  /**
   * Lowercase host UUIDs already claimed in this run by any manager; this set is also the lock for
   * both collections.
   */
  private static Set<String> processedUUIDs = new HashSet<String>();

  /**
   * Index of claimed UUIDs by manager id, kept so that one manager's claims can be released
   * without touching the others.
   */
  private static Map<Long, Set<String>> processedUUIDsPerVMManagerId =
      new HashMap<Long, Set<String>>();

  /**
   * Returns true only for the first claim of a UUID, and then files it under the claiming manager.
   * For example, if manager 5 claims "abc" first, a later claim of "abc" by manager 7 returns
   * false and the UUID stays with manager 5.
   */
  private static boolean addProcessingHost(Long vmManagerId, String uuid) {
    synchronized (processedUUIDs) {
      if (!processedUUIDs.contains(uuid)) {
        processedUUIDs.add(uuid);
        if (processedUUIDsPerVMManagerId.containsKey(vmManagerId)) {
          processedUUIDsPerVMManagerId.get(vmManagerId).add(uuid);
        } else {
          Set<String> tmp = new HashSet<String>();
          tmp.add(uuid);
          processedUUIDsPerVMManagerId.put(vmManagerId, tmp);
        }
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Releases every UUID claimed under this manager so that other managers can claim them again; an
   * unknown id changes nothing.
   */
  public static void removeProcessedHostsForVMManager(Long vmManagerId) {
    synchronized (processedUUIDs) {
      if (processedUUIDsPerVMManagerId.get(vmManagerId) != null) {
        processedUUIDs.removeAll(processedUUIDsPerVMManagerId.get(vmManagerId));
        processedUUIDsPerVMManagerId.remove(vmManagerId);
      }
    }
  }

  /**
   * Replaces both collections with new empty ones; because processedUUIDs is also the monitor,
   * later calls lock the new set.
   */
  public static void cleanSynchronizedCollections() {
    processedUUIDs = new HashSet<String>();
    processedUUIDsPerVMManagerId = new HashMap<Long, Set<String>>();
  }

  public void process(Collection<HostLayer> hosts) throws IBMSlmException {
    LT.entry(MergeHostStrategy.class.getSimpleName(), "process");
    for (HostLayer host : hosts) {
      // The claim key is the lowercased UUID, using Locale.US, so the same host reported in a
      // different case is still a duplicate; root's id names the owner of the claim.
      if (addProcessingHost(root.getId(), host.getUuid().toLowerCase(Locale.US))) {

        // A host is stored only when the manager type is other/unknown, the store-all-nodes
        // setting is on, or at least one guest has an agent; otherwise it is skipped and counted
        // as skipped.
        if ((manager.getType() == VMManagerConstants.TYPE_OTHER_UNKNOWN)
            || isStoreHwDataForAllVMManagerNodesEnabled()
            || isAnyAgentDeployedOnAnyHostGuests(host)) {

          // find or create new node
          Pair<NodeBO, Boolean> pair = retrieveNode(host, clusterBO);
          NodeBO node = pair.getLeft();
          Boolean nodeJustCreated = pair.getRight();

          // A missing node ends this pass through continue, so the host is not added to the
          // processed counter.
          if (node == null) {
            LT.debug("process",
                String.format("No node has been retrieved for given host: %s", host.getUuid()));
            continue;
          }

          VMBO nodeLayer = createNodeLayer(node, host);

          // find or create measures
          fillNodeMeasures(null, nodeLayer, host, nodeJustCreated);

          // Commits the layer and measures before the endpoint lookups below, which search by the
          // layer's node.
          commitData();

          /*
           * check if an agent endpoint exists for this host and move it to the new node layer
           */
          if (manager.getType() == VMManagerConstants.TYPE_OTHER_UNKNOWN) {
            checkIfEndpointExistsAndMigrateToNewHost(nodeLayer);
            commitData();
          } else if (manager.getType() == VMManagerConstants.TYPE_HYPER_V) {
            checkIfHyperVEndpointExistsAndMigrateToNewHost(host, nodeLayer);
            commitData();
          }

          // find/create layers
          guestStrategy.reset();
          guestStrategy.setNodeLayer(nodeLayer);
          guestStrategy.setNode(node);
          guestStrategy.setHost(host);

          guestStrategy.process(host.getGuestLayer());
          LT.debug("process", "processing guests of host:" + host.getName());
          // The manager id is written only when it is missing or differs, which avoids a needless
          // save.
          if (node.getVmManagerId() == null || node.getVmManagerId().longValue() != manager.getOid()) {
            node.setVmManagerId(manager.getOid());
            node.save();
          }
          // Stamps the scan time on the node, then stores the processor-type relation using the
          // processorType chosen while the measures were built.
          node.updateLastManagedUpdate(root.getTimestampAsDate());
          updateServerCoreTypeRel(host, node.getOid());
          commitData();

        } else {
          LT.debug("process",
              String.format(
                  "There is no agent installed on any of the host virtual machines. Skipping processing of the host %s",
                  host.getUuid()));
          // A skipped host leaves through continue, so it is counted as skipped but not as
          // processed.
          numberOfSkippedHosts++;
          continue;
        }
      } else {
        // A duplicate is only logged and then falls through to the processed counter, so
        // duplicates are counted as processed.
        LT.warning(MergeHostStrategy.class.getSimpleName(), "process",
            "Host with UUID:" + host.getUuid().toLowerCase(Locale.US)
                + " was already processed by different vm manager "
                + "- skipping processing of duplicated host" + " for vm manager ("
                + root.getUrl() + ")");
      }

      // Reached by stored hosts and duplicates; hosts without a node and skipped hosts do not
      // reach this line.
      numberOfProcessedHosts++;
    }
    LT.exit(MergeHostStrategy.class.getSimpleName(), "process");
  }

  /**
   * First looks for a physical host already tied to the layer's node and, if one is found, only
   * refreshes its timestamp. Otherwise it matches a computer by UUID, name and model, moves its
   * endpoint to the new layer, and marks it as a host on that node.
   */
  private void checkIfHyperVEndpointExistsAndMigrateToNewHost(HostLayer host, VMBO nodeLayer)
      throws IBMSlmException {
    ComputerHwBO agent = null;

    // try to get physical host by the node oid
    try {
      // Any exception here leaves agent null, so the search by UUID, name and model is tried
      // instead.
      agent = ComputerHwBO.findVTechPhysicalHostByNodeId(nodeLayer.getNodeOid());
    } catch (Exception e) {

    }

    if (agent != null) {
      agent.setLastManagedUpdate(root.getTimestampAsDate());
      agent.save();

    } else {
      // check if host is endpoint for some agent
      agent = ComputerHwBO.findPotentialVTechPhysicalHostComputer(host.getUuid(), host.getName(),
          host.getHardwareModel());

      if (agent != null) {

        AgentVmRelBO agentVmRel =
            AgentVmRelBO.findLayerNameForAgentInTime(agent.getOid(), root.getTimestampAsDate());

        // The relation valid at scan time is preferred; the latest relation is used when none was
        // valid then.
        if (agentVmRel == null) {
          // if agent was not assigned at the scan time, try to find the last assignment
          agentVmRel = AgentVmRelBO.findLastByAgentId(agent.getOid());
        }

        // re-assign endpoint
        AgentVmRelBO.reaasignVTechEndpoint(agent.getOid(), agentVmRel, root.getTimestampAsDate(),
            nodeLayer);

        // set node id for endpoint
        agent.setNodeOid(nodeLayer.getNodeOid());
        agent.setVTechHost(true);
        agent.setLastManagedUpdate(root.getTimestampAsDate());
        agent.save();
      }
    }
  }

  /**
   * Moves the endpoint only when the computer is not yet marked as a host, has no node, or points
   * to another node; in every found case its timestamp is refreshed and saved.
   */
  private void checkIfEndpointExistsAndMigrateToNewHost(VMBO nodeLayer) throws IBMSlmException {
    if (computerId != null) {

      ComputerHwBO agent = null;

      try {
        // Any exception here leaves agent null, so nothing is changed.
        agent = new ComputerHwBO().findByID(computerId);
      } catch (Exception e) {

      }

      if (agent != null) {
        if (!agent.isVTechHost() || agent.getNodeOid() == null
            || agent.getNodeOid().longValue() != (nodeLayer.getNodeOid())) {
          // host is not assigned to given node any more

          AgentVmRelBO agentVmRel =
              AgentVmRelBO.findLayerNameForAgentInTime(computerId, root.getTimestampAsDate());

          if (agentVmRel == null) {
            // if agent was not assigned at the scan time, try to find the last assignment
            agentVmRel = AgentVmRelBO.findLastByAgentId(computerId);
          }

          AgentVmRelBO.reaasignVTechEndpoint(computerId, agentVmRel, root.getTimestampAsDate(),
              nodeLayer);
          agent.setNodeOid(nodeLayer.getNodeOid());
          agent.setVTechHost(true);
        }

        agent.setLastManagedUpdate(root.getTimestampAsDate());
        agent.save();
      }
    }
  }

  /**
   * Checks whether any agent is deployed on any of virtual machines on the host
   * 
   * @param host host
   * @return <code>true</code> if any of the host's VM has agent installed on it.,<code>false</code>
   *         otherwise
   * @throws IBMSlmException
   */
  public boolean isAnyAgentDeployedOnAnyHostGuests(HostLayer host) throws IBMSlmException {
    for (GuestLayer guest : host.getGuestLayer()) {
      if (guestStrategy.isAgentDeployedOnGuest(guest)) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param host object representation of host returned from vm manager
   * @param nodeId node id of server to be inserted into server core type rel
   * @throws IBMSlmException
   */
  private void updateServerCoreTypeRel(HostLayer host, long nodeId) throws IBMSlmException {

    LT.debug("updateServerCoreTypeRel", "parsing cpu for host:" + host.toString()); // NOSONAR
    // The unknown type is used when processorType is the matcher's unknown type, or when the
    // socket count is unavailable and the type has no internal value; in that case the host's CPU
    // model becomes the description and the fixed unknown value-units-per-core is applied.
    if (X86ProcessorMatcher.getInstance().unknown.match(processorType)
        || (host.getAvailableSocketsCount() == Host.HOST_CPU_SOCKETS_NOT_AVAILABLE
            && processorType.getTypeInternalValue() == null)) {
      LT.debug("updateServerCoreTypeRel",
          "parsed to:" + X86ProcessorMatcher.getInstance().unknown.toString()); // NOSONAR
      insertOrUpdateServerCoreTypeRel(nodeId, X86ProcessorMatcher.getInstance().unknown,
          host.getCpuModel(), ProcessorTypeValues.UNK_PVU_PER_CORE);
    } else {
      // Otherwise the most current value-unit entry for the matched processor gives the value
      // units per core, and the type's own description is stored.
      VUTBO vut = VUTBO.loadMostCurrentForProcessor(processorType.getOid());
      LT.debug("updateServerCoreTypeRel", "parsed to:" + processorType.toString()); // NOSONAR
      LT.debug("updateServerCoreTypeRel", "found pvu:" + vut.getValueUnits()); // NOSONAR
      insertOrUpdateServerCoreTypeRel(nodeId, processorType, processorType.getDescription(),
          vut.getValueUnits());
    }
  }

  /**
   * @param nodeId node's id
   * @param processorType processor object
   * @param description processor description
   * @param pvu processor value units per core
   * @throws IBMSlmException
   */
  private void insertOrUpdateServerCoreTypeRel(long nodeId, ProcessorTypeBO processorType,
      String description, long pvu) throws IBMSlmException {
    // create new record, representing current state
    ServerCoreTypeRelCurrentBO newCoreTypeRelRecord =
        new ServerCoreTypeRelCurrentBO(nodeId, processorType.getOid(), description, pvu);
    // load old record
    ServerCoreTypeRelCurrentBO oldCoreTypeRelRecord = ServerCoreTypeRelCurrentBO.load(nodeId);
    // if object does not exist, insert new record
    if (oldCoreTypeRelRecord == null) {
      // No stored record exists for the node, so the new one is inserted.
      LT.debug("insertOrUpdateServerCoreTypeRel", "inserting new");
      newCoreTypeRelRecord.insert();
    } else {
      // if the old object and new object are not equal, data need to be synchronized
      if (!oldCoreTypeRelRecord.equals(newCoreTypeRelRecord)) {
        // A record is written only when it differs by equals, so an unchanged processor type
        // causes no write.
        LT.debug("insertOrUpdateServerCoreTypeRel", "updating existing");
        newCoreTypeRelRecord.update();
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void reset() {
    // Clears only the cluster; computerId, processorType and the guest strategy are kept.
    this.clusterBO = null;
  }

  /**
   * @param guestStrategy the guestStrategy to set
   */
  protected void setGuestStrategy(MergeGuestStrategy guestStrategy) {
    this.guestStrategy = guestStrategy;
  }

  /**
   * for given host, retrieves node from DB (based on hash internally) or creates a new one,
   * and attaches it to the given cluster
   *
   * @param host host to retrieve NodeBO for
   * @param newCluster cluster the host currently belongs to, or null
   * @return pair of the node and a flag telling whether the node has just been created
   * @throws IBMSlmException
   */
  protected Pair<NodeBO, Boolean> retrieveNode(HostLayer host, ClusterBO newCluster)
      throws IBMSlmException {
    Boolean nodeJustCreatedNode = false;

    NodeBO node;
    // Nodes are found by a hash of the raw host UUID; unlike the claim key, this UUID is not
    // lowercased.
    String hash = EncryptionUtils.generateHash(host.getUuid());
    node = NodeBO.findByHash(hash);

    // The serial number is used as the node name, and the host name takes its place when the
    // serial is null or empty.
    String serialNumber = (host.getSerialNumber() != null && host.getSerialNumber().length() != 0)
        ? host.getSerialNumber()
        : host.getName();

    if (node == null) {
      node = new NodeBO();
      node.setTag(NodeDAO.getManagedNodeTagTemplate());
      node.setHardwareManufacturer(host.getHardwareVendor());
      node.setHardwareModel(host.getHardwareModel());
      node.setHash(hash);
      node.setName(serialNumber);
      node.setHostName(host.getName());
      // KVM on Power gives ppc64 with a hardware type taken from the model up to the first dash,
      // so a model such as "8286-42A" gives "8286". On Nutanix, a CPU model containing "power"
      // gives ppc64 with the full model, and every other host is x86.
      if ((manager.getType() == VMManagerConstants.TYPE_OTHER_UNKNOWN)
          && (manager.getTypeString().equals(GlobalVirtualizationType.KVM_PPC.getName()))) {
        node.setPlatform("ppc64");
        if (host.getHardwareModel() != null)
          node.setHardwareType(host.getHardwareModel().split("-")[0]);
      } else if ((manager.getType() == VMManagerConstants.TYPE_NUTANIX)
          && (host.getCpuModel().toLowerCase().contains("power"))) {
        node.setPlatform("ppc64");
        node.setHardwareType(host.getHardwareModel());
      } else {
        node.setPlatform("x86");
      }
      node.setVmManagerId(manager.getOid());
      node.setCreationTime(root.getTimestampAsDate());
      node.save();
      nodeJustCreatedNode = true;
    } else {

      // An existing node is saved again when its host name, name or manager id no longer match; a
      // null stored host name or name does not by itself trigger the save.
      if ((node.getHostName() != null && !node.getHostName().equals(host.getName()))
          || (node.getName() != null && !node.getName().equals(serialNumber))
          || node.getVmManagerId() == null
          || (node.getVmManagerId().longValue() != manager.getOid())) {
        node.setName(serialNumber);
        node.setHostName(host.getName());
        node.setVmManagerId(manager.getOid());
        node.save();
      }
    }

    // Keeps cluster membership in step with the scan. A null new cluster detaches the node from
    // any old cluster, a different cluster detaches the old one and attaches the new one, and the
    // same cluster changes nothing; scan time is passed in milliseconds.
    ClusterBO oldClusterAttached = ClusterBO.getAttachedCluster(node);
    if (newCluster == null && oldClusterAttached != null) {
      oldClusterAttached.detachNode(node, root.getTimestampAsDate().getTime());
    } else if (newCluster != null && !newCluster.equals(oldClusterAttached)) {
      if (oldClusterAttached != null) {
        oldClusterAttached.detachNode(node, root.getTimestampAsDate().getTime());
      }
      newCluster.attachNode(node, root.getTimestampAsDate().getTime());
      LT.debug("retrieveNode", String.format("New host %s found in scope of cluster %s in VM manager %s", host.getName(), newCluster.getName(), manager.getHostName()));
    }

    return Pair.of(node, nodeJustCreatedNode);
  }

  /**
   * Creates and stores the top level layer of the given node.
   *
   * @param node node the layer belongs to
   * @param host host the layer is named after
   * @return the stored node layer
   * @throws IBMSlmException
   */
  protected VMBO createNodeLayer(NodeBO node, HostLayer host) throws IBMSlmException {
    // init layer object
    VMBO nodeLayer = new VMBO();
    // Depth 0, named by the host UUID and typed as a node; its hash is computed over a list
    // holding only this layer.
    nodeLayer.setDepth((short) 0);
    nodeLayer.setLayerName(host.getUuid());
    nodeLayer.setNodeOid(node.getOid());
    nodeLayer.setRun(false);
    nodeLayer.setType(VMType.NODE);

    List<VMBO> layers = new ArrayList<VMBO>();
    layers.add(nodeLayer);
    nodeLayer.setLayerHash(VMBO.recalculateLayerHashForLayer(layers, nodeLayer));
    VMBO.insertHostLayerOnly(nodeLayer);

    return nodeLayer;
  }

  protected void fillNodeMeasures(ComputerHwBO agent, VMBO nodeLayer, HostLayer host,
      Boolean nodeJustCreatedNode) throws IBMSlmException {

    // With no agent the measures carry a null agent oid.
    Long agentOid = agent == null ? null : agent.getOid();

    List<MeasureBO> processorMeasures = constructProcessorMeasures(agentOid, nodeLayer,
        host, nodeJustCreatedNode ? ILMTCoreSettings.getInstance().getDbCreationDay()
            : root.getTimestampAsDate());

    MeasureBO.process(processorMeasures);
  }

  protected List<MeasureBO> constructProcessorMeasures(Long agentOid, VMBO nodeLayer, HostLayer host, Date scanTime) throws IBMSlmException {
    List<MeasureBO> measures = new LinkedList<MeasureBO>();
    // Non-printing separator character that joins and ends each part of the qualifier.
    char separator = 7;
    // The active socket count is used when positive; otherwise the available count is used, which
    // may be the not-available marker.
    int activeSockets = host.getActiveSocketsCount() > 0 ? host.getActiveSocketsCount() : host.getAvailableSocketsCount();
    if (host.getHardwareModel() != null
        && (((manager.getType() == VMManagerConstants.TYPE_OTHER_UNKNOWN) && (manager.getTypeString().equals(GlobalVirtualizationType.KVM_PPC.getName())))
        || ((manager.getType() == VMManagerConstants.TYPE_NUTANIX) && (host.getCpuModel().toLowerCase().contains("power"))))) {
      // The qualifier is a fixed vendor prefix, the uppercased model and the cores per socket,
      // each followed by the separator. For example, 16 cores on 2 sockets give 8, and 10 on 4
      // give 2 because of integer division; a socket count of zero or below gives 0.
      String processorQualifier =
          "IBM" + separator + host.getHardwareModel().toUpperCase(Locale.US) + separator + (activeSockets <= 0 ? 0 : (host.getCoresCount() / activeSockets)) + separator;

      MeasureBO measure = new MeasureBO();

      measure.setAgentOid(agentOid);
      measure.setLayerHash(nodeLayer.getLayerHash());
      measure.setMetricId(Metric.PROCESSOR_TYPE.getId());
      measure.setQuantity(0);
      measure.setQualifier(processorQualifier);
      measure.setScanDate(scanTime);
      measures.add(measure);

      measure = new MeasureBO();
      measure.setAgentOid(agentOid);
      measure.setLayerHash(nodeLayer.getLayerHash());
      measure.setMetricId(Metric.SYSTEM_MODEL.getId());
      measure.setQualifier(host.getHardwareModel().toUpperCase(Locale.US));
      measure.setQuantity(1);
      measure.setScanDate(scanTime);
      measures.add(measure);
      // The value table is looked up for the current date, not the scan date. The processor type
      // then comes from the master table by the returned oid, and the unknown type is used when it
      // is not found.
      ProcessorValue processorValue = IPLAValueUnitsAlgorithm.getProcessorValue(MergeVmManagerDataAction.cache.getValueUnitsTableHandlerForDate(new java.util.Date()),
          processorQualifier, host.getHardwareModel().toUpperCase(Locale.US), activeSockets, host.getCoresCount(), false);
      processorType = MergeVmManagerDataAction.cache.getMasterVUT()
          .getProcessorById(processorValue.getOid());
      if (processorType == null) {
        processorType = X86ProcessorMatcher.getInstance().unknown;
      }
    } else if ("Unknown CPU information".equals(host.getCpuModel())) {
      LT.debug("constructProcessorMeasures",
          "The retrieved processor description is null or empty. Using the defalt one core processor");
      processorType = X86ProcessorMatcher.getInstance().unknown;
    } else {
      // find the most similar processor
      processorType =
          X86ProcessorMatcher.getInstance().getBestMatch(null, host.getCpuModel(),
              (activeSockets <= 0 ? 0 : (host.getCoresCount() / activeSockets)),
              host.getAvailableSocketsCount() != Host.HOST_CPU_SOCKETS_NOT_AVAILABLE,
              host.getAvailableSocketsCount());

      // create processor type measure

      MeasureBO measure = new MeasureBO();

      // On the x86 path the type is the best match for the CPU model, cores per socket and socket
      // count. The measure's qualifier is generated from that type, and the raw model, sockets and
      // cores are attached as description info.
      measure.setAgentOid(agentOid);
      measure.setLayerHash(nodeLayer.getLayerHash());
      measure.setMetricId(Metric.PROCESSOR_TYPE.getId());
      measure.setQuantity(0);
      measure.setQualifier(processorType.generateQualifier());
      measure.setScanDate(scanTime);

      // Add new processor description info
      MeasureDAO.ProcessorDescriptionInfoVO pD =
          new MeasureDAO.ProcessorDescriptionInfoVO();
      pD.setProcessorDescription(host.getCpuModel());
      pD.setAvailableSocketsCount(host.getAvailableSocketsCount());
      pD.setCoresCount(host.getCoresCount());
      measure.setProcessorDescriptionInfo(pD);

      measures.add(measure);
    }
    // Changes the host object itself, so the core count stays 1 for the rest of this host's
    // handling here.
    if (host.getCoresCount() == Host.HOST_CPU_CORES_NOT_AVAILABLE) {
      host.setCoresCount(1);
      LT.debug("constructProcessorMeasures", "The total number of cores for host + " + host.getName() + " is unkown assigning default 1 core");
    }

    // Recomputed after the core default above. When sockets are unavailable, the count is cores
    // divided by the type's internal value, with a value below 1 or a null treated as 1: for
    // example, 12 cores with "6" give 2 sockets, and with null they give 12.
    int cpuNumber = host.getActiveSocketsCount() > 0 ? host.getActiveSocketsCount() : host.getAvailableSocketsCount();
    // - Let's calculate number of sockets based on cores and processor info
    if (cpuNumber == Host.HOST_CPU_SOCKETS_NOT_AVAILABLE) {
      int coresPerSocket = processorType.getTypeInternalValue() == null ? 0
          : Integer.parseInt(processorType.getTypeInternalValue());

      if (coresPerSocket < 1) {
        LT.debug("constructProcessorMeasures", "The retrieved processor description : '" + host.getCpuModel() + "' was not matched with current processor table. Using the defalt one core processor");
        coresPerSocket = 1; // In order to avoid division by zero
      }
      cpuNumber = host.getCoresCount() / coresPerSocket;
    }
    // + create processors total measure
    MeasureBO measure = new MeasureBO();

    measure.setAgentOid(agentOid);
    measure.setLayerHash(nodeLayer.getLayerHash());
    measure.setMetricId(Metric.TOTAL_PROCESSORS.getId());
    // Each total is scaled by its metric's ratio.
    measure.setQuantity(cpuNumber * Metric.TOTAL_PROCESSORS.getRATIO());
    measure.setScanDate(scanTime);

    measures.add(measure);

    // + create cores total measure
    measure = new MeasureBO();

    measure.setAgentOid(agentOid);
    measure.setLayerHash(nodeLayer.getLayerHash());
    measure.setMetricId(Metric.TOTAL_CORES.getId());
    measure.setQuantity(host.getCoresCount() * Metric.TOTAL_CORES.getRATIO());
    measure.setScanDate(scanTime);

    measures.add(measure);

    // + create total processors for unlimited license capacity measure
    measure = new MeasureBO();

    measure.setAgentOid(agentOid);
    measure.setLayerHash(nodeLayer.getLayerHash());
    measure.setMetricId(Metric.UNLIMITED_CORES.getId());
    // The unlimited-capacity total uses the same core count as the cores total.
    measure.setQuantity(host.getCoresCount() * Metric.UNLIMITED_CORES.getRATIO());
    measure.setScanDate(scanTime);

    measures.add(measure);

    // The brand-string measure is added only when the CPU model is not blank.
    if (StringUtil.isNotBlank(host.getCpuModel())) {
      // create processor brand string measure
      measure = new MeasureBO();

      measure.setAgentOid(agentOid);
      measure.setLayerHash(nodeLayer.getLayerHash());
      measure.setMetricId(Metric.PROCESSOR_BRAND_STRING.getId());
      measure.setQualifier(host.getCpuModel());
      measure.setQuantity(0);
      measure.setScanDate(scanTime);

      measures.add(measure);
    }
    return measures;
  }

  /**
   * Static counters read by callers after processing; the setters let callers reset them.
   */
  public static long getNumberOfProcessedHosts() {
    return numberOfProcessedHosts;
  }

  public static void setNumberOfProcessedHosts(long numberOfProcessedHosts) {
    MergeHostStrategy.numberOfProcessedHosts = numberOfProcessedHosts;
  }

  public static long getNumberOfSkippedHosts() {
    return numberOfSkippedHosts;
  }

  public static void setNumberOfSkippedHosts(long numberOfSkippedHosts) {
    MergeHostStrategy.numberOfSkippedHosts = numberOfSkippedHosts;
  }

}
