package com.ibm.ilmt.core.util.vmmanager.exception;

import com.ibm.ilmt.common.util.copyright.Copyright;

/**
 * A failure while talking to a VM manager. Its message is the error code, one of
 * {@link VmErrorCodes}; the parameters fill the code's message text.
 */
public class VmManagerException extends Exception {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private static final long serialVersionUID = 1L;

    private final String errorCode;

    private final Object[] params;

    public VmManagerException(String errorCode) {
        this(errorCode, (Object[]) null);
    }

    public VmManagerException(String errorCode, Throwable cause) {
        super(errorCode, cause);
        this.errorCode = errorCode;
        this.params = null;
    }

    public VmManagerException(String errorCode, Object[] params) {
        super(errorCode);
        this.errorCode = errorCode;
        this.params = params;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * @return the parameters of the code's message text, or null
     */
    public Object[] getParams() {
        return params;
    }
}
