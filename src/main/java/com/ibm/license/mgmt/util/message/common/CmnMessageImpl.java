package com.ibm.license.mgmt.util.message.common;

import com.ibm.license.mgmt.copyright.Copyright;

import java.util.Date;

/**
 *  This class holds a message identifier, its parameters, its type
 * and the data about its creation.<br>
 * <br><br>
 */

public   class  CmnMessageImpl implements CmnMessageTypes,
                                            CmnMessage,
                                            Cloneable
{
    // Message identifier
    protected String tmsId = null;
    
	// Message type: Error, Warning or Information
    protected String type = null;
    
    protected String text = null;

    // The parameters used in the message
    protected Object[] msgParms = null;

    // The parameters used in the explanation
    protected Object[] explParms = null;

    // the parameters used in action explanation
    protected Object[] actnParms = null;

    // Creation time of message
    protected Date creationTime = null;

    // Flag to indicate if real help string is available
    protected boolean isHelpAvailable = true;

    private String className = null;

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    // The type is taken from the last character of the message id,
    // unknown types are treated as errors

    public  CmnMessageImpl( String messageId,            /*ID of message */
                            Object[] messageParameters  /* parameters of messaage */)
                            
    {
        creationTime = new Date();
        
        tmsId = messageId;

        msgParms = messageParameters;
        
        type = tmsId.substring( tmsId.length()-1, tmsId.length());
        
        if(!type.equals(types[ERROR]) && 
           !type.equals(types[WARNING]) && 
           !type.equals(types[INFORMATION])) {
            type = types[ERROR];
        }        
    }

    @Override
    public void setMessageSource(Object messageSource)
    {
        if (messageSource instanceof Class)
        {
            className = ((Class) messageSource).getName();
        }
        else
        {
            className = messageSource.getClass().getName();
        }
    }    

 /**
  * <p>This method returns the message identifier of the message.
  */ 
  public String getTMSID()
  {
    return tmsId;
  }
  
  
  /**
   * @see java.lang.Object#clone()
   */
  public Object clone()
  {
    try
    {
      return super.clone();
    }
    catch(CloneNotSupportedException exc)
    {
      throw new InternalError(exc.toString());
    }
  }  
  
  
  @Override
  public Object[] getTextParameters()
  {
    return msgParms; 
  }



  /**
  * <p>This method will return an indicator, showing if the help
  *    function for the message is available or not.</p>
  */
  public boolean   isHelpAvailable()
  {
    return isHelpAvailable;
  }


    /**
     * Returns date on which this message was generated
     * @return java.util.Date instance
     */
    public Date getCreationDate()
    {
        return creationTime;
    }

    /**
     * <p>This method returns the object name/type of the object which issued
     *    the message.</p>
     *
     *   @return an <code>String</code> with the name of the object which created
     *           the message.
     */
    public String getClassCreationName()
    {
        return className;
    }


    /**
     * <p>This method return the type of the message, supported is
     *    <code> ERROR | WARNING | INFORMATION </code>.</p>
     */
    public String getType()
    {
        return type;
    }
  
  
}
