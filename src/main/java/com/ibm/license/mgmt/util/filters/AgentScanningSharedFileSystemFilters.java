/*
 * Holds the string keys that filters on agents scanning shared file systems use. It adds only
 * these constants to FiltersContainer and has no state or behavior of its own.
 */
package com.ibm.license.mgmt.util.filters;

import com.ibm.license.mgmt.copyright.Copyright;

public class AgentScanningSharedFileSystemFilters extends FiltersContainer
{
    static final String COPYRIGHT = Copyright.COPYRIGHT;
    public static final String SHARED_DISK_ID = "sd_id";
    public static final String AGENT_ID = "agt_id";
    public static final String AGENT_HOSTNAME = "agent_hostname";
    public static final String MOUNT_POINT = "mount_point";
    public static final String EXPORTED_DIRECTORY = "exported_directory";
    public static final String DESIGNATION = "designation";
}
