/*
 * Lists processor architecture names, each flagged as x86 or not, and builds a quoted,
 * comma-separated string of the x86 names.
 */
package com.ibm.ilmt.common.util.constants;

import com.ibm.ilmt.common.util.copyright.Copyright;

public enum Platform {
    IA32ONWIN64 ("IA32ONWIN64", true),
    AMD64 ("AMD64", true),
    AMD64_LC ("amd64", true),
    x86 ("x86", true),
    i386 ("i386", true),
    i586 ("i586", true),
    i686 ("i686", true),
    x86_64 ("x86_64", true),
    sparcv9 ("sparcv9", false),
    ia64 ("ia64", false),
    PPC ("ppc", false),
    PPC64 ("ppc64", false),
    POWERPC ("PowerPC", false),
    POWERPC64 ("PowerPC64", false),
    CLUSTER ("CLUSTER", false);
    
    final static String COPYRIGHT = Copyright.COPYRIGHT;
    
    Platform (String name, boolean isX86) {
        this.isX86 = isX86;
        this.name = name;
    }
    private final String name;
    private final boolean isX86;
    
    public String getName() {
        return name;
    }
    
    public boolean isX86() {
        return isX86;
    }
    
    /**
     * Appends each x86 name in declaration order as 'name' with a trailing comma, then closes with
     * 'CLUSTER', which is not x86; the result starts 'IA32ONWIN64', 'AMD64', 'amd64' and ends
     * 'x86_64', 'CLUSTER'.
     */
    public static String getX86PlatformsCommaDellimited() {
        StringBuilder platforms = new StringBuilder();
        
        for (Platform p : values()) {
            if (p.isX86()) {
                platforms.append("'" + p.getName() + "', ");
            }
        }
        platforms.append("'" + CLUSTER.getName()+"'");
        
        return platforms.toString();
    }
}
