/*
 * The contract for a coded message: a TMS ID with text parameters, a creation date, the name of
 * the source class and a type letter; MessageImpl implements it.
 */
package com.ibm.license.mgmt.util.exceptions;

import com.ibm.license.mgmt.copyright.Copyright;

import java.util.Date;

public interface IMessage 
{
	public static final String COPYRIGHT = Copyright.COPYRIGHT;
	
	public void setMessageSource(String source);

	public String getTMSID();

	public Object[] getTextParameters();

	public boolean isHelpAvailable();

	public Date getCreationDate();

	public String getClassCreationName();

	public String getType();
}
