package com.ibm.license.mgmt.util;

import com.ibm.license.mgmt.copyright.Copyright;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * A utility class for network operations ie; get the IP address from a url.
 * 
 */
public class NetworkUtility
{
    /**
     * The copyright for the file.
     */
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * get the ip address from a URL.
     * 
     * @param hostName
     * @return ip address
     * @throws MalformedURLException
     * @throws UnknownHostException
     */
    public String resolveIPFromURL(String hostName)
            throws MalformedURLException, UnknownHostException
    {
        URL url = new URL(hostName);
        InetAddress inet = InetAddress.getByName(url.getHost());
        return inet.getHostAddress();
    }

    /**
     * get the port from a URL.
     * 
     * @param hostName
     * @return port
     * @throws MalformedURLException
     * @throws UnknownHostException
     */
    public String resolvePortFromURL(String hostName)
            throws MalformedURLException, UnknownHostException
    {
        URL url = new URL(hostName);
        if (url.getPort() == -1)
        {
            return Integer.toString(url.getDefaultPort());
        }
        else
        {
            return Integer.toString(url.getPort());
        }
    }
}
