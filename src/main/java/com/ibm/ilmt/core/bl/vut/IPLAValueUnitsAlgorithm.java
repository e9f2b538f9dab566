package com.ibm.ilmt.core.bl.vut;

import com.ibm.ilmt.common.util.ProcessorValue;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.dao.constants.Metric;

/**
 * Computes processor value units by matching processor qualifiers against the Value Unit Table
 * held by a VUT handler.
 */
public final class IPLAValueUnitsAlgorithm {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private static final String CLASS_NAME = IPLAValueUnitsAlgorithm.class.getName();

    /**
     * Method for calculating VUT value. For each VUT entry number of processor must be inserted
     * 
     * @param vutHandler
     * @param qualifier
     *            CPU qualifier
     * @param systemModel
     *            System model
     * @param totalProcessors
     *            Total processors number
     * @param inputQuantity
     *            number of processor 1,2,3 etc
     * @param unlimitedCores
     *            number of cores
     * @param manualPVUPerCoreValue
     *            if positive, takes precedence over everything else.
     * @return calculated VUT value
     */
    public static int convertToIPLAvutValue(IPLAValueUnitsTableHandler vutHandler,
            String qualifier,
            String systemModel,
            Integer totalProcessors,
            int inputQuantity,
            Integer unlimitedCores,
            boolean incompleteNode,
            int manualPVUPerCoreValue) {

        // if manual pvu per core is set we simply multiply with the input quantity
        if (manualPVUPerCoreValue > 0) {
            return manualPVUPerCoreValue * inputQuantity;
        }

        ProcessorValue VUT_ENTRY =
                getProcessorValue(vutHandler, qualifier, systemModel, totalProcessors,
                        unlimitedCores, incompleteNode);

        return VUT_ENTRY.getValueUnits().intValue() * inputQuantity;
    }

    public static int roundUp(int num, int divisor) {
        return (num + divisor - 1) / divisor;
    }

    /**
     * Look up ProcessorValue by following this logic: - match with qualifier and system model -
     * special handling for incomplete nodes - match with qualifier and socket count (computed
     * from cores or total processors) - match with original qualifier.
     * 
     * If all these attempts are failing there are some special cases: - Default XEON bracket for
     * Intel. - default entry for Epyc processor - the unknown processor value.
     * 
     * @param vutHandler Value Unit table handler as container for VUT info
     * @param qualifier the combination of vendor, brand, model and type data, separated by
     *        SEMICOLON (;) and SPACE.
     * @param systemModel the system model: String.
     * @param totalProcessors the total processors (i.e. Sockets) number: Integer.
     * @param unlimitedCores # of cores
     * @param incompleteNode info about whether this is an incompleted node.
     * @return the Processor value with score (Value Unit, RVU) info: ProcessorValue.
     */
    public static ProcessorValue getProcessorValue(IPLAValueUnitsTableHandler vutHandler,
            String qualifier,
            String systemModel,
            Integer totalProcessors,
            Integer unlimitedCores,
            boolean incompleteNode) {

        ProcessorValue VUT_ENTRY = null;
        LT.debug(
                CLASS_NAME,
                "getProcessorValue(LicenseVUT,Measure,Integer,int)",
                new StringBuffer(" Input parameters: ").append("qualifier: ").append(qualifier)
                        .append(", systemModel: ").append(systemModel).append(", totalProcessors: ")
                        .append(totalProcessors).toString());
        // matching with the qualifier and system model
        if (null != systemModel && systemModel.length() > 0) {
            ProcessorValue fromMeasureValue =
                    ProcessorValue.parseQualifier(qualifier, systemModel);
            LT.debug(CLASS_NAME, "getProcessorValue(LicenseVUT,Measure,Integer,int)",
                    new StringBuffer(
                            " The processor built for the qualifier with system model is : ").append(
                            fromMeasureValue).toString());
            if (null != fromMeasureValue) {
                VUT_ENTRY = getProcessorMatch(fromMeasureValue, vutHandler);
            }
        }

        ProcessorValue originalQualifierValue = ProcessorValue.parseQualifier(qualifier, null);
        LT.debug(CLASS_NAME, "getProcessorValue(LicenseVUT,Measure,Integer,int)",
                new StringBuffer(" The processor built for the original qualifier is : ").append(
                        originalQualifierValue).toString());
        if (null == VUT_ENTRY && incompleteNode && null != originalQualifierValue) {
            // for incomplete Xeon nodes, try the default XEON 8S entry first
            if (isXeonProcessor(originalQualifierValue)) {
                VUT_ENTRY = vutHandler.find(
                        "Intel",
                        "Xeon; 8S",
                        "999",
                        "ALL_MODELS"
                        );
            }
            if (VUT_ENTRY != null) {
                return VUT_ENTRY;
            }
            VUT_ENTRY =
                    vutHandler
                            .getQPIProcessorMatchForIncompleteNodes(originalQualifierValue);
        }
        int socketCount = -1;
        if (null == VUT_ENTRY) {

            // The 'cores per pkg' value could be on the TYPE portion of the qualifier.
        
            Integer corePerPackageCount = getCorePerPackage(originalQualifierValue);
            if (
                    ((IPLAValueUnitsAlgorithm.isSpecified(unlimitedCores) &&
                            IPLAValueUnitsAlgorithm.isSpecified(corePerPackageCount)) ||
                            IPLAValueUnitsAlgorithm.isSpecified(totalProcessors)) &&
                    null != originalQualifierValue) {
                /*
                 * If cores and cores per package are known, the socket count is derived from
                 * them; otherwise it is taken from the total processors.
                 */
                // count the new brand and match with this socket part
                socketCount =
                        getSocketsCount(unlimitedCores, corePerPackageCount, totalProcessors,
                                originalQualifierValue);

                String newBrand = formatBrandWithSocketCount(originalQualifierValue.getBrand(),
                        socketCount);
                ProcessorValue fromMeasureValue =
                        ProcessorValue.parseQualifier(qualifier, newBrand);
                LT.debug(CLASS_NAME, "getProcessorValue(LicenseVUT,Measure,Integer,int)",
                        new StringBuffer(
                                " The processor built for the qualifier with QPI part is : ")
                                .append(fromMeasureValue).toString());

                if (null != fromMeasureValue) {
                    VUT_ENTRY =
                            getProcessorMatch(fromMeasureValue, vutHandler, originalQualifierValue
                                    .getBrand(), socketCount);
                }

            }
        }
        // if still there is no value, match with the original qualifier
        if (null == VUT_ENTRY && null != originalQualifierValue) {
            VUT_ENTRY = getProcessorMatch(originalQualifierValue, vutHandler);
        }

        if (shouldMatchWithNewDefaultXeonProcessors(VUT_ENTRY,
                originalQualifierValue)) {
            ProcessorValue matchedWithDefaultXeon = matchDefaultXeonProcessor(originalQualifierValue,
                    vutHandler, socketCount);
            if ( matchedWithDefaultXeon != null) {
                VUT_ENTRY = matchedWithDefaultXeon;
            }
        }
        
        if (VUT_ENTRY == null && isEpycProcessor(originalQualifierValue)) {
            ProcessorValue matchedWithDefaultEpyc = findDefaultEpycProcessor(vutHandler);
            if (matchedWithDefaultEpyc != null) {
                VUT_ENTRY = matchedWithDefaultEpyc;
            }
        }
        if (null == VUT_ENTRY) {
            LT.debug(CLASS_NAME, "getProcessorValue(LicenseVUT,Measure,Integer,int)",
                    "The UNKNOWN PROCESSOR entry is missing, generate a default to 100 VU.");
            VUT_ENTRY = ProcessorValue.getUnkProcValue();
        }

        return VUT_ENTRY;
    }

    private static int getSocketsCount(Integer unlimitedCores, Integer corePerPackageCount,
            Integer totalProcessorsMetric, ProcessorValue originalQualifierValue) {
        int result = -1;
        if (isSpecified(unlimitedCores) && isSpecified(corePerPackageCount)) {
            result = roundUp(unlimitedCores.intValue()
                    / Metric.UNLIMITED_CORES.getRATIO(), corePerPackageCount);
            if (totalProcessorsMetric != null && originalQualifierValue.getVendor() != null &&
                    originalQualifierValue.getVendor().equalsIgnoreCase("intel")) {
                int totalProcessors = totalProcessorsMetric.intValue() / Metric.TOTAL_PROCESSORS.getRATIO();

                if (result > totalProcessors) {
                    // if the number of sockets is higher than what we actually have
                    result = totalProcessors;
                }
            }
          
        } else {
            result = totalProcessorsMetric.intValue() / Metric.TOTAL_PROCESSORS.getRATIO();
        }
        return result;
    }

    private static boolean shouldMatchWithNewDefaultXeonProcessors(ProcessorValue VUT_ENTRY,
            ProcessorValue originalQualifierValue) {
        return (VUT_ENTRY == null || (isOldEntry(VUT_ENTRY) && !isSingleCore(VUT_ENTRY)))
                && originalQualifierValue != null;
    }

    private static boolean isOldEntry(ProcessorValue processor) {
        String brand = processor.getBrand();
        return brand != null && brand
                .equalsIgnoreCase("Xeon")
                && processor.getModel() == null;
    }

    private static boolean isSingleCore(ProcessorValue processor) {
        String type = processor.getType();
        return type != null && type.equals("1");
    }

    private static Integer getCorePerPackage(ProcessorValue qualifierValue) {
        Integer corePerPackageCount = null;
        try {
            if (qualifierValue != null &&
                    qualifierValue.getType() != null) {
                corePerPackageCount = Integer.parseInt(qualifierValue.getType());
            }
        } catch (NumberFormatException nfe) {
            // type is not a number, keep going
        }
        return corePerPackageCount;
    }

    private static boolean isSpecified (Integer intValue) {
    	return intValue != null && intValue.intValue() > 0;
    }
    
    private static ProcessorValue findDefaultEpycProcessor(IPLAValueUnitsTableHandler vutHandler) {
        return vutHandler.find("AMD",
				"Epyc", "999",
				"ALL_MODELS");
    }

    private static ProcessorValue matchDefaultXeonProcessor(ProcessorValue originalQualifier,
             IPLAValueUnitsTableHandler vutHandler, int socketcount) {
        if (isXeonProcessor(originalQualifier)) {
            String brand = getXeonDefaultBracket(socketcount);
            return vutHandler.find(
                    "Intel",
                    brand,
                    "999",
                    "ALL_MODELS"
                    );
        }
        return null;
    }

    private static String getXeonDefaultBracket(int socketcount) {
        if (socketcount == -1)  {
            return "Xeon; 8S";
        } else if (socketcount < 3) {
            return "Xeon; 2S";
        } else if (socketcount < 5) {
            return "Xeon; 4S";
        } else {
            return "Xeon; 8S";
        }
    }

    private static boolean isXeonProcessor(ProcessorValue originalQualifier) {
        return originalQualifier.getVendor().equalsIgnoreCase("Intel") &&
                originalQualifier.getBrand().toLowerCase().contains("xeon");
    }

    private static boolean isEpycProcessor(ProcessorValue originalQualifier) {
        if ( originalQualifier == null || originalQualifier.getVendor() == null 
                || originalQualifier.getBrand() == null) {
            return false;
        }
        return originalQualifier.getVendor().equalsIgnoreCase("AMD") &&
                originalQualifier.getBrand().toLowerCase().contains("epyc");
    }

    public static String formatBrandWithSocketCount(String brand, int socketCount) {
        return new StringBuffer(new StringBuffer(brand).append("; ").append(
                socketCount).append("S")).toString();
    }

  
  
    /*
     * Match the processor brand against the VUT, taking care of the CORE multipler indicators.
     */
    private static ProcessorValue getProcessorMatch(
            ProcessorValue searcher,
            IPLAValueUnitsTableHandler vuthandler,
            String coreBrand,
            int socketCount) {

        LT.debug("getProcessorMatch(ProcessorValue)",
                new StringBuffer("Trying to find a Value Unit Table entry for processor: ")
                        .append(searcher).toString());

        ProcessorValue VUT_ENTRY = null;
        if (coreBrand.length() > 0) {
            coreBrand = ProcessorValue.removeCoreMultiplerFromBrandName(coreBrand);
        }
        Integer matchedSocket = vuthandler.getApplicableSocketCount(socketCount, searcher.getVendor()
                , coreBrand, searcher.getType(),
                searcher.getModel());
        if (matchedSocket != null) {
            String matchedBrand = formatBrandWithSocketCount(coreBrand, matchedSocket);
            VUT_ENTRY =
                    vuthandler.find(searcher.getVendor(), matchedBrand, searcher.getType(),
                            searcher.getModel() );
            LT.debug("getProcessorMatch(ProcessorValue)",
                    new StringBuffer("Result of VENDOR-BAND-TYPE-MODEL flexible socket matching:")
                            .append(VUT_ENTRY).toString());
        }
        if (VUT_ENTRY == null) {
            VUT_ENTRY = getProcessorMatch(searcher, vuthandler);
        }
        LT.debug("getProcessorMatch(ProcessorValue)",
                new StringBuffer("Final result of matching:").append(VUT_ENTRY).toString());

        return VUT_ENTRY;
    }

    /*
     * Looks up the VUT in this order: Vendor-Brand-Type-Model, then Vendor-Brand-Type-*, then
     * Vendor-Brand-*-*. Returns null if none of them matches.
     */
    private static ProcessorValue getProcessorMatch(ProcessorValue searcher,
            IPLAValueUnitsTableHandler vuthandler) {
        logProcessorMatch("Trying to find a Value Unit Table entry for processor: ", searcher);
        ProcessorValue VUT_ENTRY = null;
        VUT_ENTRY =
                vuthandler.find(searcher.getVendor(), searcher.getBrand(), searcher.getType(),
                        searcher.getModel());
        logProcessorMatch("Result of VENDOR-BAND-TYPE-MODEL matching: ", VUT_ENTRY);
        if (null == VUT_ENTRY) {
            VUT_ENTRY = vuthandler.find(searcher.getVendor(), searcher.getBrand(), searcher
                    .getType());
            logProcessorMatch("Result of VENDOR-BAND-TYPE-ANY matching: ", VUT_ENTRY);
        }
        if (null == VUT_ENTRY) {
            VUT_ENTRY = vuthandler.find(searcher.getVendor(), searcher.getBrand());
            logProcessorMatch("Result of VENDOR-BAND-ANY-ANY matching: ", VUT_ENTRY);
        }
        logProcessorMatch("Final result of matching: ", VUT_ENTRY);
        return VUT_ENTRY;
    }

    private static void logProcessorMatch(String message, ProcessorValue processorValue) {
        LT.debug(CLASS_NAME, "getProcessorMatch(ProcessorValue)", new StringBuffer(message).append(
                processorValue).toString());
    }
}
