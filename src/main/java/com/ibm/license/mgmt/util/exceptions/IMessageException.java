/*
 * Describes an error as a numeric category and a code, plus message, explanation and action texts.
 */
package com.ibm.license.mgmt.util.exceptions;

import com.ibm.license.mgmt.copyright.Copyright;

public interface IMessageException
{
	public static final String COPYRIGHT = Copyright.COPYRIGHT;
	
	public int getErrorCategory();
	
	public String getErrorCode();

	public String getMessage();

	public String getExplanation();	

	public String getAction();
}
