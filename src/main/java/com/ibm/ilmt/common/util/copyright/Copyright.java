package com.ibm.ilmt.common.util.copyright;

public class Copyright 
{
	/**
	 * The transient modifier has no effect here, since static fields are never serialized.
	 */
	static public transient String COPYRIGHT=
		"Licensed Materials - Property of IBM\n" +
		"(C)Copyright IBM Corp. 2019.  All Rights Reserved.\n" +
		"US Government Users Restricted Rights - Use, duplication or disclouser\n" +
		"restricted by GSA ADP Schedule Contract with IBM Corp.\n";
}
