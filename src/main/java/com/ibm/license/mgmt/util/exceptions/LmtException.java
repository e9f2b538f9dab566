package com.ibm.license.mgmt.util.exceptions;

import com.ibm.ilmt.common.util.UTIL;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;

import java.util.Date;

public class LmtException extends Exception
	implements IErrorCategories, IMessageException, IMessage
{
	private static final long serialVersionUID = -4615021086933186034L;
	public static final String COPYRIGHT = Copyright.COPYRIGHT;
	
	protected static final String DEFAULT_ERROR_CODE = "CODDB3013E";
	
	private MessageImpl messageImpl;	
	protected int errorCategory = UNEXPECTED_ERROR;
	protected String externalMessage = null;
	protected String internalMessage = null;
	protected String actionMessage = null;

	/**
	 * Constructor
	 * @param errorCode
	 */
	public LmtException(  String errorCode, Object[] msgParms ) 
	{
		messageImpl = new MessageImpl( errorCode, msgParms );
	}
	/**
	 * Constructor that takes an existing LmtException
	 * @param nested
	 */
	public LmtException( LmtException nested )
	{
		initCause( nested );
		if ((nested == null) || (nested.getImplementation() ==null)){
			//
			// the parameter may be null or already initialized using the default constructor,
			// where messageImpl = null at this point.
			// Hope this is not too much a convoluted way to set the a default refused
			// error msg...
			//
			messageImpl = new MessageImpl( nested!=null?nested.getLocalizedMessage():DEFAULT_ERROR_CODE, (Object[]) null );
		} else {
			messageImpl = (MessageImpl) nested.getImplementation().clone( );
		}
	}

	/**
	 * Constructor
	 * @param errorMessage
	 */
	public LmtException( String errorMessage, Exception nested )
	{
		super( errorMessage );
		initCause( nested );
		if( nested == null || !( nested instanceof LmtException ) )
		{
			messageImpl = new MessageImpl( errorMessage, (Object[]) null );
			internalMessage = errorMessage;
			externalMessage = errorMessage;
		}else{
			if (((LmtException) nested).messageImpl != null) {
				messageImpl = (MessageImpl) ((LmtException) nested).getImplementation().clone( );
			}
		}

		LT.error( getMessage( ), nested );
	}

	/**
	 * Constructor
	 * @param errorCode
	 */
	public LmtException( String errorCode )
	{
		messageImpl = new MessageImpl( errorCode, null );
	}

	public LmtException( String errorMessage, Object[] items, Exception nested )
	{
		initCause( nested );
		messageImpl = new MessageImpl( errorMessage, items );

		LT.error( getMessage( ), nested );
	}
	


	public LmtException(){
		messageImpl = new MessageImpl(DEFAULT_ERROR_CODE, (Object[]) null );
	}
	
	
	public void setMessageSource(String source) {
		messageImpl.setMessageSource(source);
	}

	public String getTMSID() {
		return messageImpl.getTMSID();
	}

	public Object[] getTextParameters() {
		return messageImpl.getTextParameters();
	}

	public boolean isHelpAvailable() {
		return true;
	}


	public Date getCreationDate() {
     return messageImpl.getCreationDate();	
   }

    public String getClassCreationName() {
    	return messageImpl.getClassCreationName();
   }

    public String getType() {
    	return messageImpl.getType();
    }

	/**
	 * @see com.ibm.license.mgmt.util.exceptions.IMessageException#getErrorCategory()
	 */
	public int getErrorCategory()
	{
		return errorCategory;
	}

	/**
	 * @see com.ibm.license.mgmt.util.exceptions.IMessageException#getErrorCode()
	 */
	public String getErrorCode()
	{
		String error = messageImpl.getTMSID();
		return ( error != null ? error : DEFAULT_ERROR_CODE );
	}



	/**	
	 * Returns the internal message associated with this exception.
	 * @see com.ibm.license.mgmt.util.exceptions.IMessageException#getExplanation()
	 * @return String
	 */
	public String getExplanation()
	{
		if( UTIL.notNull( internalMessage ) )
			return internalMessage;

		String ret = getMessage( );

		if( UTIL.isNull( ret ) )
			return "null";

		return ret;
	}

	/**
	 * Returns the external message associated with this exception.
	 * @return String
	 */
	public String getText()
	{
		if( UTIL.notNull( externalMessage ) )
			return externalMessage;

		String ret = getMessage( );

		if( UTIL.isNull( ret ) )
			return "null";

		return ret;
	}

	/**
	 * @see com.ibm.license.mgmt.util.exceptions.IMessageException#getAction()
	 */
	public String getAction()
	{
		String msg = getMessage( );
		return ( UTIL.isNull( msg ) ? "null" : msg );
	}
	
	public MessageImpl getImplementation( )
	{
		return messageImpl;
	}

}
