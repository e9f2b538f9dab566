package com.ibm.license.mgmt.util.message;

import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.exceptions.CmnException;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.util.message.common.CmnMessageImpl;
import com.ibm.license.mgmt.util.message.nls.SlmFormatter;

import java.util.Locale;

/**
 * <p>A message of the product: its identifier (TMSID), its parameters and,
 *    once formatted for a locale, its text from the product's message
 *    bundle.</p>
 */
public class SlmMessage extends CmnMessageImpl
{
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    static final String CLASSNAME = SlmMessage.class.getName();

    /**
     * Base name of the message bundle: the texts of the messages keyed by
     * their identifiers.
     */
    public static final String MESSAGE_BUNDLE = "commands";

    public SlmMessage( String messageId, Object[] messageParameters )
    {
        super( messageId, messageParameters );
    }

    /**
     * Formats the text of the message in the given locale.
     * @param locale the locale of the text
     * @throws CmnException if the bundle or the message is missing
     */
    public void format( Locale locale ) throws CmnException
    {
        LT.enter( CLASSNAME, "format(Locale)" );
        text = new SlmFormatter( locale, MESSAGE_BUNDLE ).format( tmsId, msgParms );
        LT.exit( CLASSNAME, "format(Locale)" );
    }

    /**
     * @return the text of the message, <code>null</code> until it is formatted
     */
    public String getText()
    {
        return text;
    }
}
