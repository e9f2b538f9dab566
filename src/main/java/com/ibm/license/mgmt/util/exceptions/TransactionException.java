/*
 * A subtype of LmtException whose three constructors match LmtException's: a code with parameters,
 * a copy of another LmtException, or a code alone. DB2TransactionException builds on the first.
 */
package com.ibm.license.mgmt.util.exceptions;

import com.ibm.license.mgmt.copyright.Copyright;

public class TransactionException extends LmtException
{
// Serializable Id
	private static final long serialVersionUID = -7134731628089957491L;

	public static final String COPYRIGHT = Copyright.COPYRIGHT;
	
	/**
	 * @param errorCode
	 * @param msgParms
	 */
	public TransactionException (String errorCode, Object[] msgParms)
	{
		super (errorCode, msgParms);
	}

	public TransactionException (LmtException exception)
	{
		super (exception);
	}

	public TransactionException(String errorCode) {
		super(errorCode);
	}

}
