package com.ibm.license.mgmt.util.exceptions;

/**
 * The accessors for a message-carrying exception: its category, code, message, explanation and
 * action.
 */
public interface MessageException
{
	public int getErrorCategory();
	
	public String getErrorCode();

	public String getMessage();

	public String getExplanation();	

	public String getAction();
}
