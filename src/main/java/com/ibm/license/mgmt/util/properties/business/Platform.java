/*
 * Defines the platform identifiers used in inventory processing, each pairing the exact name
 * string with a flag marking it as x86-family. getX86PlatformsCommaDellimited walks all constants
 * in declaration order and turns the flagged names, plus CLUSTER, into one quoted list.
 */
package com.ibm.license.mgmt.util.properties.business;

import com.ibm.license.mgmt.copyright.Copyright;

/**
 * Platform IDs for inventory processing
 * 
 */
public enum Platform {

    IA32ONWIN64         ("IA32ONWIN64", true),
    AMD64               ("AMD64", true),
    /**
     * Lower-case spelling kept as its own constant, so both "AMD64" and "amd64" count as x86 in
     * the generated list.
     */
    AMD64_LC            ("amd64", true),
    x86                 ("x86", true),
    i386                ("i386", true),
    i586                ("i586", true),
    i686                ("i686", true),
    x86_64              ("x86_64", true),
    sparcv9             ("sparcv9", false),
    ia64                ("ia64", false),
    PPC                 ("ppc", false),
    PPC64               ("ppc64", false),
    POWERPC             ("PowerPC", false),
    POWERPC64           ("PowerPC64", false),
    CLUSTER             ("CLUSTER", false);
    
	
    static final String COPYRIGHT = Copyright.COPYRIGHT;
    private final String name;
    private final boolean isX86;

    
    private Platform(String name, boolean isx86) {
    	isX86 = isx86;
    	this.name = name;
    }

    public  String getName() {
    	return name;
    }
    
    public  boolean isX86() {
    	return isX86;
    }
    
    /**
     * Output is "'IA32ONWIN64', 'AMD64', 'amd64', 'x86', 'i386', 'i586', 'i686', 'x86_64',
     * 'CLUSTER'"; CLUSTER is flagged false, so it is appended by hand, and it goes last because it
     * is the only entry without a trailing comma.
     */
    static public String getX86PlatformsCommaDellimited(){
    	StringBuilder platforms = new StringBuilder();
    	for( Platform p : Platform.values()){
    		if(p.isX86()){
    			platforms.append("'"+p.getName()+"', ");
    		}
    	}
    	platforms.append("'"+CLUSTER.getName()+"'");
    	return platforms.toString();
    }
}
