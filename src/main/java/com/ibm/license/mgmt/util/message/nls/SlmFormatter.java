package com.ibm.license.mgmt.util.message.nls;

import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.exceptions.CmnException;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SlmFormatter
{
	static final String COPYRIGHT = Copyright.COPYRIGHT;
	public static final String TABLE_TITLES_BUNDLE = "reportTitles";

	private ResourceBundle resourceBundle = null;
	private MessageFormat messageFormat = null;
	private String bundleBaseName = null;
	
	public SlmFormatter( Locale userLocale, String bundleBaseName ) throws CmnException
	{
		this.bundleBaseName = bundleBaseName;

		try
		{
			resourceBundle = ResourceBundle.getBundle( bundleBaseName,
			                                             userLocale );
		}
		catch( MissingResourceException mRE )
		{
			Object[] parameters = { bundleBaseName + ".properties" };
			throw new CmnException( "CODIF6003E", parameters );
		}

		messageFormat = new MessageFormat( "" );
		messageFormat.setLocale( userLocale );
	}

	//
	// Returns MSS (Message String Shell),
	// where the message placeholders ({0}, {1}...) will be replaced
	// with the provided parameters (parameters will be inserted into
	// the MSS)
	// String pattern denotes a TMSID or some pattern String
	//
	public String format( String pattern, Object[] parameters ) throws CmnException
	{
		try
		{
			String messagePattern = resourceBundle.getString( pattern );
			messagePattern =
				com.ibm.icu.text.MessageFormat.autoQuoteApostrophe(
					                                                 messagePattern );
			messageFormat.applyPattern( messagePattern );
		}
		catch( MissingResourceException mRE )
		{
			Object[] errorMessageParameters = { bundleBaseName + ".properties" };
			throw new CmnException( "CODIF6003E", errorMessageParameters );
		}
		// any other failure while reading or applying the pattern
		catch( RuntimeException nPE )
		{
			throw new CmnException( "CODIF1502E" );
		}

		return messageFormat.format( parameters );
	}
}
