package com.ibm.security.jgss.i18n;

import java.text.MessageFormat;
import java.util.Arrays;

import org.ietf.jgss.GSSException;

/**
 * A failure whose message is a localizable text, and the helpers that throw a
 * <code>GSSException</code> with such a text as its minor string.
 */
public class I18NException extends Exception {

    private static final long serialVersionUID = 1L;

    public I18NException(String message) {
        super(message);
    }

    /**
     * Throws a GSSException with the text as its minor string.
     */
    public static void throwGSSException(int major, int minor, String text) throws GSSException {
        throwGSSException(major, minor, text, null);
    }

    /**
     * Throws a GSSException whose minor string is the text with the arguments filled in
     * (<code>{0}</code>, <code>{1}</code>, ...); arguments that the text has no place for
     * are added at its end.
     */
    public static void throwGSSException(int major, int minor, String text, Object[] args) throws GSSException {
        String message = (text == null) ? "" : text;
        if (args != null && args.length > 0) {
            message = message.contains("{0") ? MessageFormat.format(message, args)
                    : (message + " " + Arrays.toString(args)).trim();
        }
        GSSException e = new GSSException(major, minor, message);
        throw e;
    }
}
