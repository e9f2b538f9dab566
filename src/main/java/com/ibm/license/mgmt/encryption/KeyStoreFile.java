/*
 * Declares how keystore material is supplied and kept: getCph returns a char array, getStream
 * returns a readable stream, and saveStream accepts written bytes.
 */
package com.ibm.license.mgmt.encryption;

import com.ibm.license.mgmt.copyright.Copyright;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public interface KeyStoreFile {

    public static final String COPYRIGHT = Copyright.COPYRIGHT;

    public char[] getCph();

    public ByteArrayInputStream getStream();
    
    public void saveStream(ByteArrayOutputStream baos);

}
