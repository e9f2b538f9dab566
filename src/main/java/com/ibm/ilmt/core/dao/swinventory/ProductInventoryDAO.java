/*
 * Holds the name of the database view listing software inventory.
 */
package com.ibm.ilmt.core.dao.swinventory;

public class ProductInventoryDAO {

	public static final String	BLUE_SOFTWARE_INVENTORY_VIEW =
		"forlmt.software_inventory" ;
	
}
