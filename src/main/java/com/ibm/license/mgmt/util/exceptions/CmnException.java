/*
 * A checked exception that carries a coded message: the error code becomes the exception message
 * and also seeds a CmnMessageImpl with its parameters, and the message getters delegate to that
 * object. getErrorCode, getText, getExplanation and getAction fall back to a default code or to
 * the literal string "null". The copy constructor clones the other exception's message object
 * instead of passing a message up.
 */
package com.ibm.license.mgmt.util.exceptions;

import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.message.common.CmnMessage;
import com.ibm.license.mgmt.util.message.common.CmnMessageImpl;

import java.util.Date;

public class CmnException extends Exception implements CmnErrorCategories, MessageException, CmnMessage
{
	
	private static final long serialVersionUID = 1L;

	static final String COPYRIGHT = Copyright.COPYRIGHT;
	
	protected static final String DEFAULT_ERROR_CODE = "CODIF0666E";
	
	public String getErrorCode()
	{
		String error = messageImpl.getTMSID();
		return ( error != null ? error : DEFAULT_ERROR_CODE );
	}

	/**
	 * Holds the code, parameters, source and creation data; every message getter below delegates
	 * to it.
	 */
	private CmnMessageImpl messageImpl;

	public CmnException(  String errorCode, Object[] msgParms ) 
	{	
		super( errorCode );
		messageImpl = new CmnMessageImpl( errorCode, msgParms );
	}
	
	
	 /**
	   * Constructor with message and cause. 
	   * @param errorCode error code, also used as exception message
	   * @param msgParms message parameters
	   * @param cause cause 
	   */
	  public CmnException(String errorCode, Object[] msgParms,  Throwable cause) 
	  {
		super(errorCode, cause);
		messageImpl = new CmnMessageImpl( errorCode, msgParms );

	  }

	  
	  
	public Object[] getTextParameters() {
		return messageImpl.getTextParameters();
	}

	public void setMessageSource(Object source) {
		messageImpl.setMessageSource(source);	
	}

	public String getTMSID() {
		return messageImpl.getTMSID();
	}

	/**
	 * Returns true for this class whatever the message object holds.
	 */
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
	 * Constructor
	 * @param exception
	 */
	public CmnException( CmnException exception )
	{
		// The clone is cast back to CmnMessageImpl; no message or cause goes to the superclass, so
		// getMessage on the copy returns null and getText gives "null".
		messageImpl = (CmnMessageImpl) exception.getImplementation().clone( );	
	}


	/**
	 * Defaults to UNEXPECTED_ERROR; it is protected so subclasses can assign another category.
	 */
	protected int errorCategory = UNEXPECTED_ERROR;
	
	/**
	 * Constructor
	 */
	protected CmnException(  )
	{
		
	}
	/**
	 * Constructor
	 * @param errorCode
	 */
	public CmnException( String errorCode )
	{
		super( errorCode );
		messageImpl = new CmnMessageImpl( errorCode, null);
	}

	/**
	 * @see com.ibm.license.mgmt.util.exceptions.MessageException#getErrorCategory()
	 */
	public int getErrorCategory()
	{
		return errorCategory;
	}

	/**	
	 * Returns the localized message associated with this exception.
	 * @return String
	 */
	public String getText()
	{
		String msg = getLocalizedMessage ();
		return ( msg != null ? msg : "null" );
	}

	/**
	 * @see com.ibm.license.mgmt.util.exceptions.MessageException#getExplanation()
	 */
	public String getExplanation()
	{
		// getExplanation and getAction both return the error code given to the constructor, or
		// "null" when none was given.
		String msg = getMessage();
		return ( msg != null ? msg : "null" );
	}

	/**
	 * @see com.ibm.license.mgmt.util.exceptions.MessageException#getAction()
	 */
	public String getAction()
	{
		String msg = getMessage();
		return ( msg != null ? msg : "null" );
	}
	
	public CmnMessageImpl getImplementation( )
	{
		return messageImpl;
	}

}
