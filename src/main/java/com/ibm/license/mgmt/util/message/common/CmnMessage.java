package com.ibm.license.mgmt.util.message.common;

import java.util.Date;

/**
 *  This interface defines the fields related to messages.<br>
 * <br><br>
 */

public  interface CmnMessage
{
  /**
   * <p>This method sets the class/object which is the source of the message.
   *    the source type is any valid java.lang.Object for example "this",
   *    className.class, className.getClass(). The source is basically used for
   *    tracking the message to the class which created the message.</p>
   * @param <code>messageSource</code> this parameter defines the class which 
   *        created the message.
   */
  public void setMessageSource( Object messageSource );



 /**
  * <p>This method returns the message identifier of the message.
  */ 
  public String getTMSID();



  /**
  * <p>This method will return the parameters, that are used to form the
  *    description of the message.</p>
  * 
  * @return an array of <code>Object</code> with the different parameters.
  */
  public Object[] getTextParameters();



  /**
  * <p>This method will return an indicator, showing if the help
  *    function for the message is available or not.</p>
  * 
  * @return boolean value indicating if the help function is available. 
  */
  public boolean isHelpAvailable();


  /**
   * Returns date on which this message was generated
   * @return java.util.Date instance
   */
  public Date getCreationDate();
  
  
    /**
   * <p>This method returns the object name/type of the object which issued
   *    the message.</p>
   * 
   *   @return an <code>String</code> with the name of the object which created
   *           the message.
   */
  public String getClassCreationName();


  /**
   * <p>This method return the type of the message, supported is
   *    <code> ERROR | WARNING | INFORMATION </code>.</p>
   */
  public String getType();

  

}
