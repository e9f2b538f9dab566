package com.ibm.ilmt.common.util.zip;

/**
 * The ZipTracer interface allows the caller to receive trace messages from the
 * ZipUtility.
 * 
 */
public interface IZipTracer
{
    /**
     * Trace messages from the ZipUtility are sent using this method.
     * 
     * @param method
     * @param text
     */
    public void trace(
    		String method, 
    		String text);
    
}
