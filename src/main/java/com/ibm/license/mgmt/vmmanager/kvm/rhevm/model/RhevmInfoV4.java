package com.ibm.license.mgmt.vmmanager.kvm.rhevm.model;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.ilmt.core.util.vmmanager.model.ManagerInfo;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4.ProductInfo;
import com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4.Version;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RhevmInfoV4 extends ManagerInfo {
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private static final String CLASS_NAME = RhevmInfo.class.getName();
    /**
     * The name of VMManager type.
     */
    public static final String MANAGER_NAME = "RHEV-M"; //$NON-NLS-1$

    /**
     * Constant for minimum major version of supported manager.
     */
    private static final int RHEVM_VERSION_MAJOR_MINIMUM = 2;

    /**
     * Constant for minimum minor version of supported manager.
     */
    private static final int RHEVM_VERSION_MINOR_MINIMUM = 2;

    /**
     * Constant for minimum version of supported manager.
     */
    private static final String RHEVM_VERSION_MINIMUM = RHEVM_VERSION_MAJOR_MINIMUM + "." + RHEVM_VERSION_MINOR_MINIMUM;

    /**
     * Regular expression for retrieving major and minor version number from version string. Matched string:
     * 2.2.0.0-17.59.3
     */
    private static final String RELEASE_VERSION_REGEX = "(\\d+\\.\\d+)(.*)"; //$NON-NLS-1$

    /**
     * Constructor
     *
     */
    public RhevmInfoV4() {
        LT.entry(CLASS_NAME, "RhevmInfo"); //$NON-NLS-1$
        managerName = MANAGER_NAME;
        LT.exit(CLASS_NAME, "RhevmInfo"); //$NON-NLS-1$
    }

    /**
     * Updates the name, version, and short version fields based on the information from the RHEV-M's
     * {@link com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4.ProductInfo} object.
     *
     * @param productInfo
     *            VM manager resource for version check.
     *
     * @throws VmManagerException
     *             if one of required elements of product info is missing or wrong.
     */
    public void checkProductInfo(ProductInfo productInfo) throws VmManagerException {
        LT.entry(CLASS_NAME, "checkProductInfo");
        if (productInfo == null || productInfo.getVersion() == null) {
            LT.info(CLASS_NAME, "checkProductInfo", "Missing product info (incorrect resource received)."); //$NON-NLS-1$
            throw new VmManagerException("CODVM0002E"); //$NON-NLS-1$
        }

        description = productInfo.getName();
        Version ver = productInfo.getVersion();
        if (!ver.isSetMajor() || !ver.isSetMinor() || !ver.isSetRevision() || !ver.isSetBuild()) {
            LT.info(CLASS_NAME, "checkProductInfo", "Missing some version numbers (major,minor,revision,build)."); //$NON-NLS-1$
            throw new VmManagerException("CODVM0001E"); //$NON-NLS-1$
        }
        
        shortVersion = ver.getMajor() + "." + ver.getMinor();
        version = shortVersion + "." + ver.getRevision() + "." + ver.getBuild();

        // Check the version
        Pattern pattern = Pattern.compile(RELEASE_VERSION_REGEX);
        Matcher matcher = pattern.matcher(version);
        if (!matcher.matches()) {
            LT.info(CLASS_NAME, "checkProductInfo", String.format(
                    "Unable to match version string. Info retrieved from VM manager: version major: %s, minor: %s",
                    ver.getMajor(), ver.getMinor())); //$NON-NLS-1$
            throw new VmManagerException("CODVM0001E"); //$NON-NLS-1$
        }

        if (ver.getMajor().intValue() < RHEVM_VERSION_MAJOR_MINIMUM) {
            LT.info(CLASS_NAME, "checkProductInfo", String.format(
                    "Not supported VM manager version: %s, minimum supported version is: %s", shortVersion,
                    RHEVM_VERSION_MINIMUM)); //$NON-NLS-1$
            throw new VmManagerException("CODVM0001E"); //$NON-NLS-1$
        }
        else if ((ver.getMajor().intValue() == RHEVM_VERSION_MAJOR_MINIMUM) && (ver.getMinor().intValue() < RHEVM_VERSION_MINOR_MINIMUM)) {
            LT.info(CLASS_NAME, "checkProductInfo", String.format(
                    "Not supported VM manager version: %s, minimum supported version is: %s", shortVersion,
                    RHEVM_VERSION_MINIMUM)); //$NON-NLS-1$
            throw new VmManagerException("CODVM0001E"); //$NON-NLS-1$
        }
        LT.exit(CLASS_NAME, "checkProductInfo");
    }
}
