package com.ibm.license.mgmt.vmmanager.hyperv.model;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.ilmt.core.util.vmmanager.model.ManagerInfo;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Overrides abstract class ManagerInfo to define Hyper-V manager information.
 * 
 */
public class HyperVInfo extends ManagerInfo {

    /**
     * Copyright.
     */
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Name of class.
     */
    private static final String CLASS_NAME = HyperVInfo.class.getName();

    /**
     * Name of Hyper-V manager.
     */
    private static final String MANAGER_NAME = "WinRM";

    /**
     * Represents the release version regular expression. The version string
     * starts with "OS: " and the second group holds the "major.minor" short
     * version.
     */
    private static final String RELEASE_VERSION_REGEX =
            "(OS: )(\\d+\\.\\d+)(.*)";

    /**
     * Constructor.
     * 
     * @param productVersion
     *            raw string representation of Hyper-V server release info.
     * @throws VmManagerException
     *             if the short version cannot be read from the version string.
     */
    public HyperVInfo(String productVersion) throws VmManagerException {
        super();
        managerName = MANAGER_NAME;
        version = productVersion;

        Pattern pattern = Pattern.compile(RELEASE_VERSION_REGEX);
        Matcher matcher = pattern.matcher(version);
        if (matcher.matches()) {
            shortVersion = matcher.group(2);
        } else {
            LT
                    .info(
                            CLASS_NAME,
                            "getShortVersion",
                            String
                                    .format(
                                            "Unable to match version string. Info retrieved from VM manager: name=%s, version=%s",
                                            managerName,
                                            version));
            throw new VmManagerException("CODVM0001E");
        }

    }

}
