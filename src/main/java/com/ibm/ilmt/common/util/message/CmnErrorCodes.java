package com.ibm.ilmt.common.util.message;

import com.ibm.ilmt.common.util.copyright.Copyright;

/**
 * Error codes common for all ILMT modules.
 */
public interface CmnErrorCodes {

	public static final String COPYRIGHT = Copyright.COPYRIGHT;
	
	/**
	 * <code>CODIF0667E = Operation not supported</code>
	 */
	public static final String UNSUPPORTED_OPERATION = "CODIF0667E";
	/**
	 * <code>CODIF1501E = An error occurred during file I/O operation.</code>
	 */
	public static final String IO_ERROR = "CODIF1501E";
	/**
	 * <code>CODIF0666E = Unrecoverable system error</code>
	 */
	public static final String CRITICAL_ERROR = "CODIF0666E";
}
