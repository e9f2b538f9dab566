package com.ibm.ilmt.common.util.exceptions;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.logging.LT;

import java.sql.SQLException;

public class IBMSlmException extends LmtException {

    /**
     * Holds the copyright notice.
     */
    final static String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Holds the class name for tracing purposes.
     */
    final static String CLASSNAME = IBMSlmException.class.getName();

    /**
     * A message that contains text in the language of the locale.
     */
    private String localizedMessage;

    private static final long serialVersionUID = 1L;

    /**
     * Constructor that takes an <code>LmtException</code> and stores the supplied object in this new object.
     * 
     * @param nested
     *            an exception for the new one to wrap
     */
    public IBMSlmException(LmtException nested) {

        super(nested);

        LT.error(CLASSNAME, this);
    }

    /**
     * Constructor that takes an <code>SQLException</code> and stores the supplied object in this new object. If the exception is not an <code>LmtException</code> then it is wrapped into
     * one.
     * 
     * @param blConnectionLost
     *            a message identifier
     * @param cause
     *            an exception to wrap
     */
    public IBMSlmException(String blConnectionLost, SQLException cause) {

        super(blConnectionLost, cause);

        LT.debug(CLASSNAME, this);

    }

    /**
     * Constructor that takes a message identifier and stores it in this new object.
     * 
     * @param message
     *            a message identifier
     */
    public IBMSlmException(String message) {

        super(message);

        // assume that the message was already localized.

        localizedMessage = message;

        LT.debug(CLASSNAME, this);

    }

    /**
     * Constructor that takes a message identifier and an array of objects as message parameters.
     * 
     * @param agentIdNotFound
     *            a message identifier
     * @param objects
     *            an array of objects that constitute message parameters
     */
    public IBMSlmException(String agentIdNotFound, Object[] objects) {

        super(agentIdNotFound, objects);

        LT.debug(CLASSNAME, this);

    }

    /**
     * Constructor that takes a message identifier and another exception.
     * 
     * @param internalError
     *            a message identifier
     * @param cause
     *            an exception to store in the new one
     */
    public IBMSlmException(String internalError, Exception cause) {

        super(internalError, cause);

        // assume that the message was already localized.

        localizedMessage = internalError;

        LT.debug(CLASSNAME, this);

    }

    /**
     * Constructs an exception with the given message identifier and an array of message parameter objects. The cause of the exception is given as another exception.
     * 
     * @param blError
     *            a message identifier
     * @param msgParams
     *            an array of message parameters
     * @param cause
     *            an exception to wrap
     */
    public IBMSlmException(String blError, Object[] msgParams, SQLException cause) {

        super(blError, msgParams, cause);

        // assume that the message was already localized.

        localizedMessage = blError;

        LT.debug(CLASSNAME, this);

    }

    /**
     * Returns the localized message.
     * 
     * @return the localized message text
     */
    @Override
    public String getLocalizedMessage() {
        return localizedMessage;
    }

}
