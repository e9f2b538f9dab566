package com.ibm.ilmt.common.util.exceptions;

import com.ibm.ilmt.common.util.copyright.Copyright;

import java.util.Date;

public class MessageImpl implements IMessage, IMessageTypes, Cloneable {

    /**
    * Holds a copyright declaration.
    */
    public static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Holds a TMS identifier assigned to a message.
     */
    protected String tmsId = null;

    /**
     * Holds an IMessageTypes constant that describes the type of the message (for example, information or error).
     */
    protected String type = null;

    /**
     * Holds an array of optional parameters for the message.
     */
    protected Object[] msgParms = null;

    /**
     * Holds the time at which the message was created.
     */
    protected Date creationTime = null;

    /**
     * Holds a flag indicating whether help is available for this message.
     */
    protected boolean isHelpAvailable = true;

    /**
     * Holds the name of the class that created a message.
     */
    private String className = null;

    /**
     * Creates an instance of the <code>MessageImpl</code> class with the specified identifier and message parameters.
     * 
     * @param objId
     *            identifier of the message
     * @param msgParm
     *            an array of message parameters
     */
    public MessageImpl(String objId, Object[] msgParm) {

        super();

        this.creationTime = new Date();

        this.tmsId = objId;

        this.msgParms = msgParm;

        this.type = this.tmsId.substring(tmsId.length() - 1, tmsId.length());

        if (!this.type.equals(types[ERROR]) && !this.type.equals(types[WARNING]) && !this.type.equals(types[INFORMATION])) {

            this.type = types[ERROR];

        }

    }

    /**
     * Sets the class that generated this message.
     */
    @Override
    public void setMessageSource(String s) {
        this.className = s;
    }

    /**
     * Gets the TMS message ID.
     */
    @Override
    public String getTMSID() {
        return this.tmsId;
    }

    /**
     * Gets information about the message text.
     */
    @Override
    public Object[] getTextParameters() {
        return this.msgParms;
    }

    /**
     * For subclasses: returns a flag indicating whether help is available for this message.
     * 
     */
    @Override
    public boolean isHelpAvailable() {
        return this.isHelpAvailable;
    }

    /**
     * Gets the time when the object was created.
     */
    @Override
    public Date getCreationDate() {
        return this.creationTime;
    }

    /**
     * Gets the name of the class that created this object.
     */
    @Override
    public String getClassCreationName() {
        return this.className;
    }

    /**
     * Gets the message type.
     */
    @Override
    public String getType() {
        return this.type;
    }

    /**
     * This method is used to return a copy of a message object.
     */
    @Override
    public Object clone() {

        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {

            //Should never happen
            //We implement the Cloneable interface.
            throw new InternalError(e.toString());

        }

    }
}
