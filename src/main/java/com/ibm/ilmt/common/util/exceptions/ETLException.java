package com.ibm.ilmt.common.util.exceptions;

/**
 * Basic ETL exceptions
 */
public class ETLException extends Exception {

    private static final long serialVersionUID = 1L;

    public ETLException() {

    }

    /**
     * @param msg
     *            string msg for the exception
     */
    public ETLException(String msg) {
        super(msg);
    }

}
