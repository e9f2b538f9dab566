package com.ibm.license.mgmt.util.exceptions;

import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;

import java.sql.SQLException;

/** A general business exception that is displayed to the end user when
 * something went wrong.
 * The localizedMessage will always be set as it will be displayed on the screen
 */
public class SlmException extends LmtException
{
	static final String COPYRIGHT = Copyright.COPYRIGHT;

	static final String CLASSNAME = SlmException.class.getName( );

	/**
	 * Only constructors taking an id set this, so the LmtException and SQLException constructors
	 * leave it null.
	 */
	private String localizedMessage;

	private static final long serialVersionUID = 1L;

	
	public SlmException(LmtException nested) {
		super(nested);
		// This copy constructor logs at error level; the others log at debug.
		LT.error( CLASSNAME, this );
	}


	public SlmException(String blConnectionLost, SQLException e) {
		super(blConnectionLost, e);
		LT.debug( CLASSNAME, this );
	}


	public SlmException(String string) {
		super(string);
		this.localizedMessage = string;
		LT.debug( CLASSNAME, this );
	}

	public SlmException(String agentIdNotFound, Object[] objects) {
		super(agentIdNotFound, objects);
		this.localizedMessage = agentIdNotFound;
		LT.debug( CLASSNAME, this );
	}

	public SlmException(String internalError, Exception e) {
		super(internalError, e);
		this.localizedMessage = internalError;
		LT.debug( CLASSNAME, this );
		
	}

	public SlmException(String blError, Object[] msgParams, SQLException e) {
		super(blError, msgParams, e);
		this.localizedMessage = blError;
		LT.debug( CLASSNAME, this );
	}

	/**
	 * The id shown to the user comes from here, not from getMessage().
	 */
	@Override
	public String getLocalizedMessage() {
		return localizedMessage;
	}
}
