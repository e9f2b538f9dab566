/*
 * Defines string key constants in a FiltersContainer subclass, each value beginning with the
 * "shared." prefix.
 */
package com.ibm.license.mgmt.util.filters;

import com.ibm.license.mgmt.copyright.Copyright;

public class SharedFileSystemFilters extends FiltersContainer {
    static final String COPYRIGHT = Copyright.COPYRIGHT;
    
    /**
     * All seven keys share the "shared." prefix followed by a field part.
     */
    public static final String ID = "shared.id";
    public static final String HOSTNAME = "shared.hostname";
    public static final String EXPORTED_DIRECTORY = "shared.exported_directory";
    public static final String AGENT_ID = "shared.agt_id";
    public static final String CUSTOMER_ID = "shared.customer_id";
    public static final String PARENT_ID = "shared.parent_id";
    public static final String STATUS = "shared.status";
}
