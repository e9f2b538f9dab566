package com.ibm.ilmt.common.util.exceptions;

import com.ibm.ilmt.common.util.copyright.Copyright;

import java.util.Date;

/**
 * Defines the interface for a message object. A message object carries information about a particular event that occurs in an application; for example, a trace message is represented by an object
 * of type <code>IMessage</code>.
 */
public interface IMessage {

    /**
     * Holds a copyright notice.
     */
    public static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Sets the message source.
     * 
     * @param s
     *            the name of the source
     */
    public void setMessageSource(String s);

    /**
     * Returns the TMS message identifier.
     * 
     * @return the TMS message identifier
     */
    public String getTMSID();

    /**
     * Returns the text parameters as named arguments.
     * 
     * @return the text parameters as named aguments
     */
    public Object[] getTextParameters();

    /**
     * Returns whether help is available.
     * 
     * @return whether help is available for this message
     */
    public boolean isHelpAvailable();

    /**
     * Returns the creation date. This information is sometimes important sine the messages can be queued and therefore processed some time after they have been created.
     * 
     * @return the date that this message was created
     */
    public Date getCreationDate();

    /**
     * Returns the name of the creator class for tracing purposes.
     * 
     * @return the tracing name of the creator class
     */
    public String getClassCreationName();

    /**
     * Gets the message type. The following message types are defined:
     * <p>
     * <ul>
     * <li>E: error message
     * <li>W: warning message
     * <li>I: information message
     * <p>
     * 
     * @return the message type as described above
     */
    public String getType();

}
