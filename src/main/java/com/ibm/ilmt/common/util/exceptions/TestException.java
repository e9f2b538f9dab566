/*
 * Exception carrying only a plain message, passed unchanged to IBMSlmException.
 */
package com.ibm.ilmt.common.util.exceptions;

public class TestException extends IBMSlmException {

    private static final long serialVersionUID = 4209966221222532480L;

    public TestException(String message) {
        super(message);
    }

}
