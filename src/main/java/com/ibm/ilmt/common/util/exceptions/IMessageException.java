package com.ibm.ilmt.common.util.exceptions;

import com.ibm.ilmt.common.util.copyright.Copyright;

/**
 * Messages which can be associated an exception should be derived from this interface.
 */
public interface IMessageException {

    /**
     * Holds a copyright notice.
     */
    public static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Returns the category of error as defined by TMS.
     * 
     * @return an integer value that describes the error category
     */
    public int getErrorCategory();

    /**
     * Returns a unique error code as defined by TMS.
     * 
     * @return the error code
     */
    public String getErrorCode();

    /**
     * Returns an explanation text for this error; this is an abstract method.
     * 
     * @return the explanation for this message.
     */
    public String getMessage();

    /**
     * Returns an explanation text for this error.
     * 
     * @return the detailed explanation for this message.
     */
    public String getExplanation();

    /**
     * Returns a text that describes the user action resulting from this error.
     * 
     * @return the action
     */
    public String getAction();

}
