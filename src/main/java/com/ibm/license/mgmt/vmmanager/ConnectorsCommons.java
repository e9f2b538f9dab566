/*
 * Shared debug-capture support for connectors: once a folder is set, request strings and response
 * streams are written into it as numbered text files. Response capture consumes the stream, so it
 * returns a fresh in-memory stream with the same text for the caller to parse. Write failures are
 * logged and not thrown.
 */
package com.ibm.license.mgmt.vmmanager;

import com.ibm.license.mgmt.util.logging.LT;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ConnectorsCommons {


    protected boolean                       collectDebugData    = false;
    private String                          debugDataFolder     = null;

    public void setCollectDebugData(boolean collectDebugData) {
        this.collectDebugData = collectDebugData;
    }

    /**
     * Creates the folder and any missing parents before storing the path. The mkdirs result is not
     * checked, and a null argument just clears the folder.
     */
    public void setDebugDataFolder(String debugDataFolder) {
        if(debugDataFolder!=null){
            File f = new File(debugDataFolder);
            if(!f.exists()){
                f.mkdirs();
            }
        }
        this.debugDataFolder = debugDataFolder;
    }


    /**
     * Reads lines until the end of the stream and joins them with no separators, so line breaks
     * are lost in both the file and the returned stream. For example, messageNumber 3 with name
     * "hosts" writes response_3_hosts.txt. Returns null if reading or wrapping fails.
     */
    protected InputStream storeDebugResponse(InputStream responseEnvelope, int messageNumber, String name) {
        try {

            StringBuilder content = new StringBuilder();

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(responseEnvelope));

            String line;
            // Starting at Integer.MAX_VALUE, the counter caps how many lines are read.
            int counter=Integer.MAX_VALUE;
            while (counter>0 && (line = in.readLine()) != null) {
                counter--;
                content.append(line);
            }


            String data = content.toString();

            storeStringInFile(data, debugDataFolder+File.separator+"response_"+messageNumber+"_"+name+".txt");


            // getBytes encodes with the platform default charset.
            return new ByteArrayInputStream(data.getBytes());
        }catch (Exception e){
            LT.error("Some error occurred when storing debug data from response stream to file "+messageNumber+":"+name);
        }
        return null;
    }

    protected void storeDebugRequest(String string, int messageNumber) {

        storeStringInFile(string, debugDataFolder+File.separator+"request_"+messageNumber+".txt");

    }

    private void storeStringInFile(String string, String fileName){
        try {

            FileWriter out = new FileWriter(fileName);
            out.write(string);
            out.flush();
            out.close();
        }catch (Exception e){
            LT.error("Some error occurred when storing debug data from response stream to file "+fileName);
        }

    }



}
