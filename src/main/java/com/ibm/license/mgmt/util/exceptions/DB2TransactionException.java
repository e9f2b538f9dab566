/*
 * Turns an SQLException into a coded transaction exception by choosing a message ID from its error
 * code and SQL state.
 */
package com.ibm.license.mgmt.util.exceptions;

import com.ibm.license.mgmt.copyright.Copyright;

import java.sql.SQLException;

public class DB2TransactionException extends TransactionException {
	private static final long serialVersionUID = 1607395905874194757L;

	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	public DB2TransactionException(SQLException sqle)
    {
		super(sqlExceptionToMessage(sqle).getTMSID(), 
				sqlExceptionToMessage(sqle).getTextParameters());
	    
    }

	private static IMessage sqlExceptionToMessage(SQLException sqle) { 
    	String sqlState = sqle.getSQLState();
    	int errorCode = sqle.getErrorCode();
    	// Error code -952 with SQLSTATE 57014 yields CODDB3015E with no parameters; -952 with any
    	// other state drops through to default and gets the generic CODDB3014E, whose parameters
    	// are the driver message and the error code boxed as an Integer.
    	switch (errorCode) 
    	{
		case -952: 
		{
			if(sqlState != null && sqlState.equals("57014"))
				return new MessageImpl("CODDB3015E", null);
		}
    	default:
    		break;    		
    	}
    	
		Object[] msgParams = new Object[] {sqle.getMessage(), new Integer(sqle.getErrorCode())};
		return new MessageImpl("CODDB3014E", msgParams);
	}
}
