package com.ibm.license.mgmt.copyright;

public class Copyright {

    /**
     * Not final, so each referencing class copies this value when it is initialized.
     */
    public static  transient String COPYRIGHT = "Licensed Materials - Property of ExampleCo\n" //$NON-NLS-1$
            + "(C)Copyright ExampleCo 2012, 2013.  All Rights Reserved.\n" //$NON-NLS-1$
            + "US Government Users Restricted Rights - Use, duplication or disclouser\n" //$NON-NLS-1$
            + "restricted by GSA ADP Schedule Contract with ExampleCo.\n"; //$NON-NLS-1$
}
