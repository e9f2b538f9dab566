package com.ibm.license.mgmt.util;

import com.ibm.license.mgmt.util.exceptions.SlmException;
import com.ibm.license.mgmt.util.logging.LT;

import java.io.File;

/**
 * Utilities to operate on the file system
 */
public class FileSystemUtils
{
    /**
     * @param path
     * @return The path above the current file/directory, or if it is a root
     *         directory, then the original path itself
     */
    public static String toParentDirectory(String path)
    {
        int length = path.length() - 1;
        for (int i = length; i >= 0; i--)
        {
            if (path.charAt(i) == SEPARATOR_CHAR)
            {
                if (i != length)
                {
                    return path.substring(0, i + 1);
                }
            }
        }

        return path;
    }

    /**
     * Converts forward slashes to the system separator where that differs.
     */
    public static String toSystemPath(String path)
    {
        return (SEPARATOR_CHAR == '/') ? path : path.replace('/', '\\');
    }

    protected static char SEPARATOR_CHAR = File.separatorChar;

    /**
     * Recursively delete a file system tree
     * @param f the file or directory to delete
     * @throws SlmException
     *             If we couldn't delete the file
     */
    public static void delete(File f) throws SlmException
    {
        if (f.isDirectory())
        {
            File[] children = f.listFiles();
            for (File c : children)
            {
                delete(c);
            }
        }
        if (!f.delete())
        {
            LT.error("Cannot delete file: " + f.getAbsolutePath());
            throw new SlmException("CODIF1501E");
        }
    }
}
