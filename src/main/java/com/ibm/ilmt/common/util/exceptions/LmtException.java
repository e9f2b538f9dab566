package com.ibm.ilmt.common.util.exceptions;

import com.ibm.ilmt.common.util.UTIL;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.logging.LT;

import java.util.Date;

public class LmtException extends Exception implements IMessageException, IMessage {

    private static final long serialVersionUID = -4615021086933186034L;

    /**
     * Holds a copyright statement.
     */
    public static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Holds a default error code used in case a message is not properlly defined.
     */
    protected static final String DEFAULT_ERROR_CODE = "CODDB3013E"; //$NON-NLS-1$

    /**
     * Holds an implementation of a particular message object.
     */
    private MessageImpl messageImpl;

    /**
     * Default category of error.
     */
    protected int errorCategory = 4;

    /**
     * Message text. External text (for example, shown on the user interface) should use this field.
     */
    protected String externalMessage = null;

    /**
     * Internal message text. Internal text (for example, returned to the configuration tool) should use this field.
     */
    protected String internalMessage = null;

    /**
     * Creates an exception with a message identifier and an array of parameter objects.
     * 
     * @param errorCode
     *            an error code
     * @param msgParms
     *            an array of message parameters
     */
    public LmtException(String errorCode, Object[] msgParms) {

        super();

        this.messageImpl = new MessageImpl(errorCode, msgParms);

    }

    /**
     * Creates an exception wrapping another exception.
     * 
     * @param nested
     *            an exception to wrap
     */
    public LmtException(LmtException nested) {

        super();

        initCause(nested);

        if (nested != null && nested.getImplementation() != null) {

            this.messageImpl = (MessageImpl) nested.getImplementation().clone();

        } else {

            this.messageImpl = new MessageImpl(nested != null ? nested.getLocalizedMessage() : DEFAULT_ERROR_CODE, null);

        }

    }

    /**
     * Creates an exception based on a message identifier. The supplied exception is the cause of the current exception.
     * 
     * @param errorMessage
     *            a message identifier
     * @param nested
     *            an exception to wrap
     */
    public LmtException(String errorMessage, Exception nested) {

        super();

        initCause(nested);

        // If the nested exception is a LmtException then
        // use the MessageImpl of nested exception

        if (nested != null && nested instanceof LmtException) {

            if (((LmtException) nested).messageImpl != null) {
                this.messageImpl = (MessageImpl) ((LmtException) nested).getImplementation().clone();
            }

        } else {

            this.messageImpl = new MessageImpl(errorMessage, null);

            this.internalMessage = errorMessage;

            this.externalMessage = errorMessage;

        }

        LT.error(this.getMessage(), nested);

    }

    /**
     * Creates an exception based on a message identifier.
     * 
     * @param errorCode
     */
    public LmtException(String errorCode) {

        super();

        this.messageImpl = new MessageImpl(errorCode, null);

    }

    /**
     * Creates an exception based on a message identifier and an array of message parameters. The supplied exception is the cause of the current exception.
     * 
     * @param blError
     * @param msgParams
     * @param cause
     */
    public LmtException(String blError, Object[] msgParams, Exception cause) {

        super();

        initCause(cause);

        this.messageImpl = new MessageImpl(blError, msgParams);

        LT.error(this.getMessage(), cause);

    }

    /**
     * Creates an instance of <code>LmtException</code> with the default TMS message and an empty list of parameters.
     */
    public LmtException() {

        super();

        this.messageImpl = new MessageImpl(DEFAULT_ERROR_CODE, null);

    }

    /**
     * Sets the class that generated this message.
     */
    @Override
    public void setMessageSource(String source) {

        this.messageImpl.setMessageSource(source);

    }

    /**
     * Gets the TMS message ID.
     */
    @Override
    public String getTMSID() {

        return this.messageImpl.getTMSID();

    }

    /**
     * Gets information about the message text.
     */
    @Override
    public Object[] getTextParameters() {

        return this.messageImpl.getTextParameters();

    }

    /**
     * For subclasses: returns a flag indicating whether help is available for this message.
     * 
     */
    @Override
    public boolean isHelpAvailable() {

        return true;

    }

    /**
     * Gets the time when the object was created.
     */
    @Override
    public Date getCreationDate() {

        return this.messageImpl.getCreationDate();

    }

    /**
     * Gets the name of the class that created this object.
     */
    @Override
    public String getClassCreationName() {

        return this.messageImpl.getClassCreationName();

    }

    /**
     * Gets the message type.
     */
    @Override
    public String getType() {

        return this.messageImpl.getType();

    }

    /**
     * Gets the error category.
     */
    @Override
    public int getErrorCategory() {

        return this.errorCategory;

    }

    /**
     * Gets the error code.
     */
    @Override
    public String getErrorCode() {

        final String code = this.messageImpl.getTMSID();

        return code != null ? code : DEFAULT_ERROR_CODE;

    }

    /**
     * Returns the text of an Explanation description. Uses the <code>internalMessage</code> variable if present, otherwise it uses the standard <code>getMessage</code> method form
     * <code>Exception</code>.
     */
    @Override
    public String getExplanation() {

        if (UTIL.notNull(this.internalMessage)) {

            return this.internalMessage;
        }

        final String ret = getMessage(); // Get the message from Exception

        if (UTIL.isNull(ret)) {

            return "null"; //$NON-NLS-1$

        }

        return ret;

    }

    /**
     * Returns the text of a description. Uses the <code>externalMessage</code> variable if present, otherwise it uses the standard <code>getMessage</code> method form <code>Exception</code>.
     * 
     */
    public String getText() {

        if (UTIL.notNull(this.externalMessage)) {

            return this.externalMessage;
        }

        final String ret = getMessage(); // Get the message from Exception

        if (UTIL.isNull(ret)) {

            return "null"; //$NON-NLS-1$

        }

        return ret;

    }

    /**
     * Returns the text of an Action description. Performs some check for null and return the standard <code>getMessage()</code> from <code>Exception</code>.
     */
    @Override
    public String getAction() {

        final String msg = getMessage();

        if (UTIL.isNull(msg)) {

            return "null"; //$NON-NLS-1$

        }

        return msg;

    }

    /**
     * Returns the implementation object for this exception.
     */
    public MessageImpl getImplementation() {
        return this.messageImpl;
    }

}
