/*
 * A plain message record: the constructor stores the ID and parameters, stamps the creation time
 * and takes the type letter from the ID, and the getters return those fields.
 */
package com.ibm.license.mgmt.util.exceptions;

import com.ibm.license.mgmt.copyright.Copyright;

import java.util.Date;

public class MessageImpl
	implements IMessage, IMessageTypes, Cloneable{
	
	public static final String COPYRIGHT = Copyright.COPYRIGHT;
	protected String tmsId = null;
	protected String type = null;
	protected String text = null;
	protected String explanation = null;
	protected String action = null;
	protected Object[] msgParms = null;
	protected Object[] explParms = null;
	protected Object[] actnParms = null;
	protected Date creationTime = null;
	protected boolean isHelpAvailable = true;	
	private String className = null;

	public MessageImpl(String messageId, Object[] msgParms) {
		creationTime = new Date();
		tmsId = messageId;
		this.msgParms = msgParms;
		type = tmsId.substring(tmsId.length() - 1, tmsId.length());
		  if(type.equals(types[ERROR]) || type.equals(types[WARNING]) || type.equals(types[INFORMATION]))
			  ;// ok
		  else
			  type = types[ERROR];
	}
	  
	
	
	
	public void setMessageSource(String source) {
		className =  source;
	}

	public String getTMSID() {
		return tmsId;
	}

	public Object[] getTextParameters() {
		return msgParms;
	}

	public boolean isHelpAvailable() {
		return isHelpAvailable;
	}


	public Date getCreationDate() {
     return creationTime ;	
   }

    public String getClassCreationName() {
    	return className ;
   }

    public String getType() {
    	return type ;
    }


	/**
	 * Clones this object, overrides Object.clone
	 * @return the cloned object
	 */
	public Object clone( )
	{
		try
		{
			return super.clone( );
		}catch( CloneNotSupportedException e )
		{
			
			// -- never happens
			throw new InternalError( e.toString( ) );
		}
	}
}
