package com.ibm.license.mgmt.util.exceptions;

import com.ibm.license.mgmt.copyright.Copyright;

/**
 * ERROR, WARNING and INFORMATION are indexes into types, which holds each one's letter suffix; for
 * example, types[WARNING] is "W".
 */
public interface IMessageTypes
{
	public static final String COPYRIGHT = Copyright.COPYRIGHT;
	
	public final int ERROR = 0;
	public final int WARNING = 1;
	public final int INFORMATION = 2;

	public final String[] types = {"E", // ERROR
	"W",	// WARNING  
	"I",	// INFORMATION
	};

}
