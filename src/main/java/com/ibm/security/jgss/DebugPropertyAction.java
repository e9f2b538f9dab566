package com.ibm.security.jgss;

import java.security.PrivilegedAction;

/**
 * Reads the debug options of IBM JGSS, the system property
 * <code>com.ibm.security.jgss.debug</code>, inside a privileged block.
 */
class DebugPropertyAction implements PrivilegedAction<String> {

    /** The name of the debug options property. */
    static final String PROPERTY = "com.ibm.security.jgss.debug";

    public String run() {
        return System.getProperty(PROPERTY);
    }
}
