package com.ibm.license.mgmt.util.zip;

public interface IZipTracer{

     /**
      * Traces from call to call 
      * 
      * @param method
      * @param message
      */
     public void trace(String method, String message);

}
