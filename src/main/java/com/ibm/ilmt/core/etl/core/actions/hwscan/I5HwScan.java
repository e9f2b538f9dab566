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

import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * IBM I5 Hardware Inventory.
 */
public class I5HwScan extends AbstractHwScan {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Returns node description for the scanned hardware. The node
     * platform is the OSARCH element of the Operating System group. The other
     * node fields are taken from the Component ID group.
     *
     * Note: Component ID and Operating System groups must always exists for I5 agents.
     *
     * @return Node description object
     * @throws IBMSlmException if the component ID or the operating system groups are missing
     */
    @Override
    protected NodeBO getNodeInfo() throws IBMSlmException {
        NodeBO node = new NodeBO();
        ComponentID compID = hwResult.getComponentID();
        if (compID == null || hwResult.getOperatingSystem() == null) {
            LT.warning("getNodeInfo Error: ComponentID and OperatingSystem groups must always exists for I5 agents!");
            throw new IBMSlmException("CODIF8150E");
        }

        String model = compID.getModelClass();
        String manufacturer = compID.getManufacturer();
        String type = compID.getType();
        String serialNumber = compID.getHwSerial();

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
    }

    /**
     * Returns layers for the scanned hardware. The minimum number of layers
     * is 1 - for the node layer.
     *
     * @return VM layer collection which must contain at least one element
     */
    @Override
    protected List<VMBO> getVmLayers() throws ParseException {
        LT.enter("I5HwScan", "getVmLayers");

        List<VMBO> layers = new LinkedList<>();

        VMBO nodeLayer = new VMBO();
        nodeLayer.setLayerName(node.getName());
        nodeLayer.setLayerHash(node.getHash());
        nodeLayer.setType(VMType.NODE);
        layers.add(nodeLayer);

        Lpar lpar = hwResult.getLpar();
        if (lpar != null) {

            if (lpar.getPhysicalSharedPoolCapacity() > 0) {
                VMBO spLayer = new VMBO();
                spLayer.setLayerName("0");
                spLayer.setType(VMType.SHARED_POOL);
                layers.add(spLayer);

                VMBO vspLayer = new VMBO();
                if (lpar.getSharedPoolId() != null && lpar.getSharedPoolId().length() > 0
                        && lpar.getSharedPoolCapacity() > 0) {
                    vspLayer.setLayerName(lpar.getSharedPoolId());
                } else {
                    vspLayer.setLayerName("0");
                }
                vspLayer.setType(VMType.VIRTUAL_SHARED_POOL);
                layers.add(vspLayer);
            }

            if (lpar.getLparId() != null && lpar.getLparId().length() > 0) {
                VMBO lparLayer = new VMBO();
                lparLayer.setLayerName(lpar.getLparId());
                lparLayer.setType(VMType.LPAR);
                layers.add(lparLayer);
            }
        }

        layers.get(layers.size() - 1).setRun(true);

        LT.exit("I5HwScan", "getVmLayers");
        return layers;
    }

    /**
     * Returns a measure list parsed from the HW Scan. Measures are TOTAL_CORES,
     * SYSTEM_MODEL and PROCESSOR_TYPE. The TOTAL_PROCESSORS is computed,
     * not parsed. For more details about each metric, check
     * {@link com.ibm.ilmt.core.dao.constants.Metric Metric} enum
     *
     *
     * @param layers
     *            layer collection, must contain at least one element
     * @return measure list
     */
    @Override
    protected List<MeasureBO> getMeasures(List<VMBO> layers) throws ParseException {
        LT.enter("I5HwScan", "getMeasures");

        List<MeasureBO> measures = new LinkedList<>();

        Lpar lpar = hwResult.getLpar();
        List<PhysicalProcessor> physicalProcessors = hwResult.getPhysicalProcessors();

        if (lpar != null) {

            long nodeCapacity = lpar.getNodeCapacity();
            if (nodeCapacity < lpar.getPhysicalSharedPoolCapacity()) {
                nodeCapacity = lpar.getPhysicalSharedPoolCapacity();
            }

            Map<Short, String> layerHashes = getLayerHashes(layers);
            String spHash = layerHashes.get(VMType.SHARED_POOL.getId());
            String vspHash = layerHashes.get(VMType.VIRTUAL_SHARED_POOL.getId());
            String lparHash = layerHashes.get(VMType.LPAR.getId());

            measures.add(getMeasure(Metric.TOTAL_PROCESSORS.getId(), node.getHash(), nodeCapacity));
            measures.add(getMeasure(Metric.TOTAL_CORES.getId(), node.getHash(), nodeCapacity));
            measures.add(getSystemModelMeasure());

            measures.addAll(getProcessorTypeMeasures(physicalProcessors));

            long spCapacity = lpar.getPhysicalSharedPoolCapacity();
            if (spHash != null) {// will add the SharedPool measure only when the SP hash exists
                measures.add(getMeasure(Metric.TOTAL_CORES.getId(), spHash, spCapacity));
            }
            if (vspHash != null) {// will add the VirtualSharedPool measure only when the VSP hash exist
                long vspCapacity = lpar.getSharedPoolCapacity();
                if (vspCapacity <= 0 || spCapacity < vspCapacity) {
                    vspCapacity = spCapacity;
                }
                measures.add(getMeasure(Metric.TOTAL_CORES.getId(), vspHash, vspCapacity));
            }

            long lparCapacity = lpar.getLparCapacity();
            if (!lpar.isLparCapped()) {
                long tmpCapacity = lpar.getPhysicalSharedPoolCapacity();
                if (lpar.getSharedPoolCapacity() > 0 && lpar.getSharedPoolCapacity() < tmpCapacity) {
                    tmpCapacity = lpar.getSharedPoolCapacity();
                }
                if (lpar.getLparOnlineVpCount() > tmpCapacity) {
                    lparCapacity = tmpCapacity;
                } else {
                    lparCapacity = lpar.getLparOnlineVpCount();
                }
            }
            if (lparHash != null) {// will add the Lpar measure only when the LPAR hash exist
                measures.add(getMeasure(Metric.TOTAL_CORES.getId(), lparHash, lparCapacity));
            }
        }
        LT.exit("I5HwScan", "getMeasures");
        return measures;
    }

    /**
     * Returns a new measure for the type of the processor. All the processors on
     * an I5 server should have the same type so, a server will have only
     * one type of processor.
     *
     * @return processor types
     */
    @Override
    protected List<MeasureBO> getProcessorTypeMeasures(List<PhysicalProcessor> physicalProcessors)
            throws ParseException {

        Lpar lpar = hwResult.getLpar();
        List<MeasureBO> processorTypes = new ArrayList<>(2);
        String sep = Character.toString((char) 7);
        String qualifier = "IBM" + sep;

        if (lpar != null && lpar.getProcessorFeatureCode() != null && lpar.getProcessorFeatureCode().length() > 0) {
            qualifier += lpar.getProcessorFeatureCode();
        }
        qualifier += sep;

        if (lpar != null && lpar.getProcessorCoreCount() > 0) {
            qualifier += lpar.getProcessorCoreCount() + sep;
        } else {
            qualifier += "0" + sep;
        }

        // empty clock speed field
        qualifier += sep;

        long nodeCapacity = lpar.getNodeCapacity();
        if (nodeCapacity < lpar.getPhysicalSharedPoolCapacity()) {
            nodeCapacity = lpar.getPhysicalSharedPoolCapacity();
        }

        int quantity = (int)nodeCapacity;

        // the capacity is expressed in percentages and must be divided by 100
        if (lpar != null && lpar.getProcessorCoreCount() > 0) {
            quantity = (int)(quantity / (100 * lpar.getProcessorCoreCount()));
        }

        MeasureBO measure = new MeasureBO();
        measure.setAgentOid(computerHw.getOid());
        measure.setMetricId(Metric.PROCESSOR_TYPE.getId());
        measure.setLayerHash(node.getHash());
        measure.setQualifier(qualifier);
        measure.setQuantity(quantity);
        measure.setScanDate(scanDate);

        processorTypes.add(measure);

        String brandString = getBrandname(physicalProcessors);
        if (processorBrandStringDefined(brandString)) {
            MeasureBO brandStringMeasure = getProcessorBrandStringMeasure(brandString);
            processorTypes.add(brandStringMeasure);
        }

        return processorTypes;
    }

    private String getBrandname(List<PhysicalProcessor> physicalProcessors) {
        for (PhysicalProcessor processor : physicalProcessors) {
            String brandString = processor.getBrandname();
            if (processorBrandStringDefined(brandString)) {
                return brandString;
            }
        }
        return "";
    }

    /**
     * Returns a measure for System Model. Qualifier of the measure
     * is constructed adding Machine Type - Model in this order.
     * If one of the fields is missing, the qualifier will be equal
     * to the other. If both are missing null is returned.
     * <br />
     * For example: If there is a 520 machine type and a 525 model the
     * measure qualifier will have 520-525
     *
     * @return systemModel measure
     */
    @Override
    protected MeasureBO getSystemModelMeasure() {

        MeasureBO measure = null;
        ComponentID compID = hwResult.getComponentID();

        String model = null;
        String type = null;
        String qualifier = null;

        if (compID != null) {
            model = compID.getModelClass();
            type = compID.getType();

            if (model != null && model.length() > 0
                    && type != null && type.length() > 0) {
                qualifier = type + "-" + model;
            } else if ((model == null || model.length() == 0)
                    && type != null && type.length() > 0) {
                qualifier = type;
            } else if (model != null && model.length() > 0
                    && (type == null || type.length() == 0)) {
                qualifier = model;
            }
        }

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

    protected MeasureBO getMeasure(short metricId, String layerHash, long capacity) {
        MeasureBO measure = null;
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
}
