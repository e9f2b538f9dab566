/*
 * Holds only the shared notice constant and declares no behavior.
 */
package com.ibm.license.mgmt.encryption;

import com.ibm.license.mgmt.copyright.Copyright;

public class PrivateKeyCreator {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

}
