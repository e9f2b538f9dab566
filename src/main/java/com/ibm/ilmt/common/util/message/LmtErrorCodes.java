package com.ibm.ilmt.common.util.message;

public class LmtErrorCodes implements CmnErrorCodes{

	// database related
	/**
	 * <code>CODDB3013E = An internal error has occurred, check application logs for details</code>
	 */
	public static final String INTERNAL_ERROR = "CODDB3013E";
	/**
	 * <code>CODDB2001E = The database query execution failed</code>
	 */
	public static final String BL_ERROR = "CODDB2001E";
	/**
	 * <code>CODDB2002E = Cannot find object in database</code>
	 */
	public static final String BL_OBJECT_NOT_FOUND = "CODDB2002E";
	/**
	 * <code>CODDB2003E = The performed operation violates database uniqueness constraint</code>
	 */
	public static final String BL_UNIQUE_ERROR = "CODDB2003E";
	/**
	 * <code>CODDB2004E = The current object cannot be locked because it doesn't exist in database</code>
	 */
	public static final String BL_LOCKING_ERROR = "CODDB2004E";
	/**
	 * <code>CODDB2009E = Query execution interrupted</code>
	 */
	public static final String BL_QUERY_TIMEOUT = "CODDB2009E";
	/**
	 * <code>CODDB2101E = The current object is not persistent</code>
	 */
	public static final String BL_OBJECT_NOT_PERSISTENT = "CODDB2101E";
	/**
	 * <code>CODDB2102E = An application error occurred</code>
	 */
	public static final String BL_BUSINESS_ERROR = "CODDB2102E";
	/**
	 * <code>CODDB3018E = Invalid parameter provided as an argument</code>
	 */
	public static final String BL_TOO_LONG_ARGUMENT_PROVIDED = "CODDB3018E";
	/**
	 * <code>CODDB3021E = Transaction has been rolled back because it has been speculatively executed</code>
	 */
	public static final String BL_DEADLOCK_OR_TIMEOUT = "CODDB3021E";
	/**
	 * <code>CODIF6006E = Connections in pool are currently in use, can't open more</code>
	 */
    public static final String BL_POOLER_FULL = "CODIF6006E";
    /**
	 * <code>CODIF6007E = Connection lost, could be closed by SQL statement</code>
	 */
    public static final String BL_CONNECTION_LOST = "CODIF6007E";
    /**
	 * <code>CODIF2805E = Connection pool is empty</code>
	 */
    public static final String BL_POOLER_EMPTY = "CODIF2805E";
    /**
	 * <code>CODIF8197E = Invalid url</code>
	 */
    public static final String INVALID_URL="CODIF8197E";
    /**
	 * <code>CODDB2113E= The contacted server does not have Endpoints configured or the data for the Endpoint is not corect</code>
	 */
    public static final String BL_INVALID_EE_FIELDS="CODDB2113E";
    /**
	 * <code>CODDB2130E=Incorrect vut file!</code>
	 */
    public static final String BL_INVALID_IMPORTED_FILE = "CODDB2130E";
    /**
	 * <code>CODDB2131E=Incorrect version in vut file!</code>
	 */
    public static final String BL_INVALID_VERSION_IN_VUT_FILE= "CODDB2131E";
    /**
	 * <code>CODDB2132E=Your current version of the spreadsheet is older than the version at your site. Please download a new version of the spreadsheet</code>
	 */
    public static final String BL_OLD_TABLEVERSION_IN_VUT_FILE= "CODDB2132E";
    /**
	 * <code>CODIF8127E = No data to be imported. Please provide a valid csv file</code>
	 */
    public static final String NO_FILE_TO_BE_IMPORTED= "CODIF8127E";
    /**
	 * <code>CODVN0001E = UUID {0}  has incorrect format!</code>
	 */
    public static final String INVALID_UUID_FORMAT= "CODVN0001E";
    /**
     * <code>CODIF8150E = Wrong file format</code> 
     */
    public static final String WRONG_FILE_CONTENT="CODIF8150E";
    /**
     * <code>CODIF2017E = The information sent in the requested cannot be correctly handled by the server</code>
     */
    public static final String INCORRECT_REQUEST_CONTENT="CODIF2017E";
	/**
	 * <code>CODDB3008E = Cannot access the central database. Restart the application and make sure the database is operational and important files were imported.</code>
	 */
	public static final String DATABASE_ACCESS_ERROR = "CODDB3008E";
	/**
	 * <code>CODDB3014E = Cannot retrieve an instance of a DB SQL object, link, connection or transaction</code>
	 */
	public static final String DATABASE_GENERIC_ERROR = "CODDB3014E";
	/**
	 * <code>CODDB3015E = Cannot access the central database, timeout occurred.</code>
	 */
	public static final String DATABASE_QUERY_TIMEOUT = "CODDB3015E";
	/**
	 * <code>CODDB2005E = an unexpected error occurred</code>
	 */
	public static final String BL_TRANSACTION_ERROR = "CODDB2005E";

	
	//Imoprter related
	
	/**
	 * <code>CODIF8148E = The name of the imported file is invalid.</code>
	 */
	public static final String WRONG_FILENAME = "CODIF8148E";
	/**
	 * <code>CODIF8159E = The content of the {0} imported file is invalid.</code>
	 */
	public static final String WRONG_FILETYPE = "CODIF8159E";
	
	/**
     * <code>CODDB3666E = The file must be a comma separated value file or a Microsoft Excel spreadsheet.</code>
     */
	public static final String WRONG_FILE_EXTENTION = "CODDB3666E";

	
}
