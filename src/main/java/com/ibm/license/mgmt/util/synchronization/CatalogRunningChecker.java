package com.ibm.license.mgmt.util.synchronization;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Class used for checking if a Software Definition Catalog is being imported, checking for a magic file.
 *   
 */
public class CatalogRunningChecker {

	/**
	 * userdir/catalog_import.lock 
	 */
	private static final String MAGIC_FILE_LOCATION = System.getProperty("user.dir")+File.separator+"catalog_import.lock";
	
    /**
     * Check if a Software Definition Catalog is being imported, checking for a magic file.
     * @return true if software definition catalog is being imported, false otherwise
     */
    public static boolean isCatalogImportRunning(){
        return Files.exists(Paths.get(MAGIC_FILE_LOCATION));
    }
    
}
