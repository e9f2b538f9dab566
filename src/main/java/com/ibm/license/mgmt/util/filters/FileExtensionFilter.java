package com.ibm.license.mgmt.util.filters;

import java.io.File;
import java.io.FilenameFilter;

/**
 * This class implements FilenameFilter to filter the file names based on their extension
 *
 */
public class FileExtensionFilter implements FilenameFilter {
    public static final String ALL_EXTENSIONS = ".*";
    String extension = null;
    String []matchingExtensions = null;

    /**
     * Constructor for the FileExtensionFilter
     * 
     * @param extensions The extension to filter by, a comma separeted extension list.
     */
    public FileExtensionFilter(String extensions) {
        extension = extensions;
        matchingExtensions =    extension.split(",");
    }
    /**
     * Determines if the filename is accepted
     * 
     * @param dir The path of the file (Ignored) 
     * @param name The name of the file
     * @return A boolean saying if the file is accepted
     * 
     * @see FilenameFilter#accept(File, String)
     */
    @Override
    public boolean accept(File dir, String name) {

        //wild-card refers to any
        if(ALL_EXTENSIONS.equals(extension))
            return true;
        
        //if user requested filter by extension, then filter
        boolean match = false ;
        match = name.endsWith(extension);
        for(int i=0 ;((matchingExtensions!= null)&&(!match)&&(i < matchingExtensions.length));i++) {
            match = name.endsWith(matchingExtensions[i]);
        }        
        return match;
    }

}
