/*
 * Distinct integer codes from one to six naming the kinds of error a message exception can report;
 * any class implementing the interface inherits them as constants.
 */
package com.ibm.license.mgmt.util.exceptions;

import com.ibm.license.mgmt.copyright.Copyright;

public interface IErrorCategories
{
	public final static String COPYRIGHT = Copyright.COPYRIGHT;
	
	public final int USER_INPUT_ERROR = 1;
	public final int TECHNICAL_ERROR = 2;
	public final int BUSINESS_ERROR = 3;
	public final int UNEXPECTED_ERROR = 4;
	public final int AUTHENTICATION_FAILED_ERROR = 5;
	public final int APPLICATION_COMPONENT_DISABLED_ERROR = 6;
}
