/*
 * Fixed names, prefixes and a filename pattern used to recognise imported capacity and VM manager
 * scan files and archives, plus the relative folder for VM manager scan files.
 */
package com.ibm.ilmt.common.util.constants;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Names, prefixes and patterns of the imported scan files.
 */
public class ILMTCoreImportFileNames {

    public static final String capacityScanFilePrefix = "tlm_hw";

    public static final String capacityScanArchivePrefix = "cit_capacity_";

    /**
     * Double-brace initialisation creates an anonymous HashSet subclass holding both extensions;
     * the set stays mutable.
     */
    public static final Set<String> supportedScanArchiveExtensions = new HashSet<String>() {
        {
            add(".zip");
            add(".tar.gz");
        }
    };

    public static final String vmManScanFilePrefix = "vmman_scan_";

    public static final String VM_MANAGERS_SCAN_FILES_PATH = "LMT" + File.separator + "VmManagersScanFiles"
            + File.separator;
    /**
     * Four digit groups are captured; for example vmman_scan_1_2_3_4_vmman.zip matches, as does
     * the same name ending in tar.gz.
     */
    public static final String VMMAN_FILENAME_PATTERN =
            vmManScanFilePrefix + "([0-9]+)_([0-9]+)_([0-9]+)_([0-9]+)_vmman.((tar.gz)|zip)";

}
