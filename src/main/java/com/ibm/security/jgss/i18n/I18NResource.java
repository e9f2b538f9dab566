package com.ibm.security.jgss.i18n;

import java.util.ResourceBundle;

/**
 * A set of localized messages: a resource bundle whose keys share a prefix.
 */
public abstract class I18NResource {

    /** @return the bundle of the messages */
    public abstract ResourceBundle getBundle();

    /** @return the prefix of the keys */
    public abstract String getPrefix();

    /** @return the name of the file that holds the messages */
    public abstract String getFile();

    /** @return the message of the key */
    public abstract String getString(String key);

    /** @return the message of the key with the arguments filled in */
    public abstract String getFormattedString(String key, Object[] args);
}
