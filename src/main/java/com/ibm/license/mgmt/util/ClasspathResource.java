/*
 * Finds a named resource through the class loader and turns its URL into a local file path, which
 * callers open as a File or InputStream or cut down to its directory. Every lookup goes through
 * getResourcePaths, which decodes the file part of each matching URL. The one-argument
 * getResourcePath requires exactly one match. The token variant takes the first match that
 * contains the token. Returned paths are passed through normalizePath for the platform's
 * separator.
 */
package com.ibm.license.mgmt.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class ClasspathResource
{
    /**
     * Set once from File.separatorChar; normalizePath checks it to tell slash-separated platforms
     * from others.
     */
    protected static char SEPARATOR_CHAR;

    static 
    {
        SEPARATOR_CHAR = File.separatorChar;
    }

    public ClasspathResource()
    {
    }

    public InputStream getResourceStream(String resourceName) throws IOException
    {
        // The caller owns the returned stream and must close it.
        return new FileInputStream(getResourceFile(resourceName));
    }

    public File getResourceFile(String resourceName) throws IOException
    {
        return new File(getResourcePath(resourceName));
    }

    public String getResourcePath(String resourceName) throws IOException
    {
        List resources = getResourcePaths(resourceName);
        if(resources.size() == 1)
            return normalizePath((String)resources.get(0));
        if(resources.size() > 1)
            throw new FileNotFoundException("Resource name is not uniques: " + resourceName + "\nFollowing resources found: " + resources);
        else
            throw new FileNotFoundException("Resource not found: " + resourceName);
    }

    public String getResourcePackagePath(String resourceName) throws IOException
    {
        return getPackagePath(getResourcePath(resourceName));
    }

    public String getResourcePackagePath(String resourceName, String uniqueToken) throws IOException
    {
        return getPackagePath(getResourcePath(resourceName, uniqueToken));
    }

    public String getResourcePath(String resourceName, String uniqueToken) throws IOException
    {
        List resources = getResourcePaths(resourceName);
        for(Iterator iterator = resources.iterator(); iterator.hasNext();)
        {
            String resource = (String)iterator.next();
            // This is a plain substring test, so the first hit in class loader order wins when
            // several paths contain the token.
            if(resource.contains(uniqueToken))
                return normalizePath(resource);
        }

        throw new FileNotFoundException("Resource not found: " + resourceName + "(" + uniqueToken + ")");
    }

    private List<String> getResourcePaths(String fileName) throws IOException
    {
        List result = new ArrayList();
        URL urls;
        // Plus signs are escaped before decoding because URLDecoder turns '+' into a space: "a+b"
        // becomes "a%2Bb" and decodes back to "a+b".
        for(Enumeration enumeration = getClass().getClassLoader().getResources(fileName); enumeration.hasMoreElements(); result.add(URLDecoder.decode(urls.getFile().replace("+", "%2B"), "UTF-8")))
            urls = (URL)enumeration.nextElement();

        return result;
    }

    private String getPackagePath(String resourcePath)
    {
        // Keeps everything through the last separator, so "/opt/lib/x.xml" gives "/opt/lib/"; with
        // no separator, lastIndexOf gives -1 and the result is the empty string.
        return resourcePath.substring(0, resourcePath.lastIndexOf(File.separatorChar) + 1);
    }

    // On non-Unix systems, drops the leading slash of the URL path and uses backslashes.
    protected String normalizePath(String path)
    {
        return SEPARATOR_CHAR != '/' ? path.substring(1).replace('/', '\\') : path;
    }


}
