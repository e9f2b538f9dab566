package com.ibm.license.mgmt.util;

/**
 * This Interface lists the tree levels.
 * 
 */
public interface TreeLevel {
	
	/**	PRODUCT level */
	static final short PRODUCT = 1;
	/**	VERSION level */
	static final short VERSION = 2;
	/**	RELEASE level  */
	static final short RELEASE = 3;

	/**	array containing levels IDs */
	static final Integer[] TREE_LEVEL_ID = new Integer[]{
		new Integer(PRODUCT),
		new Integer(VERSION), 
		new Integer(RELEASE)};
}
