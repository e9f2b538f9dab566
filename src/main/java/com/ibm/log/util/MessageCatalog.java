package com.ibm.log.util;

import java.text.FieldPosition;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * encapsulate the retrieval of formatted messages from the resource bundle and perform any 
 * necessary argument substitutions.  
 * Typically a single MessageCatalog will be instantiated per java class and kept in a static 
 * variable for the duration of the session to avoid the overhead
 * (time and garbage collection) of instantiating the resource bundle for every message
 * that is retrieved.
 */
public class MessageCatalog {

  private static final String COPYRIGHT = "(C) Copyright IBM Corp. 1998, 2001.";

  /**
   * Debug mode employs brackets around messages after argument substitution.
   */
  private static boolean debugMode = false;

  /**
   * initial state.
   */
  private static final int STATE_INITIAL        = 0;
  /**
   * single quote state.
   */
  private static final int STATE_SINGLE_QUOTE   = 1;
  /**
   * literal brace state.
   */
  private static final int STATE_LITERAL_BRACE  = 2;
  /**
   * message element state.
   */
  private static final int STATE_MSG_ELEMENT    = 3;

  /**
    * the number of messages that have been formatted by this catalog
  */
  private int hitCount = 0;
  
  /**
   * the locale to use for message retrieval (default is system default locale)
   */
  private Locale locale;
   /**
    * this allows us to do substitutions within the message itself
    * */
  private MessageFormat msgFormatter = new MessageFormat("");

  /**
   * This is to provide synchronization for formatter access
   */
  private Object formatLock =  new Object();

  /**
   * resourceBundle used by this MsgCat
   */
  private ResourceBundle msgBundle;
  
  /**
   * base name of the properties file
   */
  private String baseName;

  /**
   * get the default resource classloader.
   * @return the classloader
   * @deprecated 
   */
  @Deprecated
  public static ClassLoader getClassLoader() {
	 return LogUtil.getDefaultResourceClassLoader(); 
  }

  /**
   * set the default resource classloader.
   * @param cl the classloader
   * @deprecated
   */
  @Deprecated
  public static void setClassLoader(ClassLoader cl) {
    LogUtil.setDefaultResourceClassLoader(cl);
  }

  /** 
   * return the debug setting.  True means put brackets around messages.
   * @return the debug setting
   */
  public static boolean isDebugMode() {
    return debugMode;
  }

  /** 
   * set the debug setting.  True means put brackets around messages.
   * @param flag
   */
  public static void setDebugMode(boolean flag) {
    debugMode = flag;
  }
  
  /**
   * Instantiates the message catalog using the specified resource bundle name.
   * If no locale is specified the default locale
   * is set. If there is an error setting the new locale, an error message will be written to the 
   * configured toolkit error writer.
   * @param baseName the simple name of the class associated with this resource bundle
   */
  public MessageCatalog(String baseName) {
    this (baseName, (Locale) null);
  }


  /**
   * Instantiates the message catalog using the specified resource bundle name.
   * If no locale is specified the default locale
   * is set. If there is an error setting the new locale, an error message will be written to the 
   * configured toolkit error writer.
   * @param baseName the simple name of the class associated with this resource bundle
   */
  public MessageCatalog(String baseName, Locale locale) {

    Locale msgLocale = locale;
    this.baseName = baseName;
    msgBundle = null;

    if (msgLocale == null) {
      msgLocale = Locale.getDefault();
    }

    setLocale(msgLocale);
  }
  
  /**
   * Instantiates the MessageCatalog for the argument resource bundle.
   * @param msgBundle the message resource bundle
   */
  public MessageCatalog(ResourceBundle msgBundle) {
    this (msgBundle, (Locale) null);
  }
  
  /**
   * Instantiates the message catalog using the specified resource bundle.
   * If no locale is specified the default locale
   * is set. If there is an error setting the new locale, an error message will be written to the 
   * configured toolkit error writer.
   * @param msgBundle the message resource bundle
   */
  public MessageCatalog(ResourceBundle msgBundle, Locale locale) {

    Locale msgLocale = locale;
    this.msgBundle = msgBundle;
    baseName = null;

    if (msgLocale == null) {
      msgLocale = Locale.getDefault();
    }

    setLocale(msgLocale);
  }

  /**
   * gets the locale that the message catalog was configured with.
   *
   * @return the locale
   */
  public Locale getLocale() {
    return locale;
  }

  /**
   * sets the locale used for message retrieval.
   * If there is an error setting the new locale, an error message will be written to the 
   * configured toolkit error writer.
   *
   * @param locale the locale to be used
   */
  public void setLocale(Locale locale) {
    if (locale != null) {
      this.locale = locale;
      msgFormatter.setLocale(locale);
      // if this was set thru a properties file, we may have to reload.
      if (baseName != null) {
        try {
          // set the resource class loader appropriately
          ClassLoader cl = LogUtil.getClassLoaderForResource(baseName);
          synchronized (MessageCatalog.class) {
            if (cl == null) {
              msgBundle = ResourceBundle.getBundle(baseName, getLocale());
            } else {
              msgBundle = ResourceBundle.getBundle(baseName, getLocale(), cl);
            }
          }
        } catch (MissingResourceException e) {
          // ignore errors here
          msgBundle = null;
        }
      }
    } else {
      String msg = LogUtil.getLogMsg("ERR_NULL_PARM", getClass().getName()
                                  + ".setLocale");
      LogUtil.errorMsg(msg);
    }
  }

  /**
   * gets the number of messages formatted by this catalog.
   *
   * @return the message hit count
   */
  public int getHitCount() {
    return hitCount;
  }

  /**
   * gets the list of keys from the resource bundle
   *
   * @return the enumeration of keys from the resource file.
   */
  public Enumeration<String> getKeys() {
    return msgBundle.getKeys();
  }

  /**
   * Fetches the message from the resource bundle.
   * @param key the lookup key to use
   * @return the unformatted message or null if key not found
   */
  public String getUnformattedMessage(String key) {

    String msg = null;
    if (msgBundle != null) {
      try {
        msg = msgBundle.getString(key);
      } catch (MissingResourceException e) { }
    }
    return msg;
  }

  /**
   * Returns a message from the message catalog without any field substitutions.
   * @param key the message key
   * @return the corresponding message (without substitution)
   */
  public String getMessage(String key) {
    return getMessage(key, (Object[]) null);
  }

  /**
   * Returns a message from the message catalog with a single substitution.
   * @param key the message key
   * @param insert1 the substitution string
   * @return the corresponding message (with a single substitution)
   */
  public String getMessage(String key, Object insert1) {
    Object[] inserts = {insert1};
    return getMessage(key, inserts);
  }


  /**
   * Returns a message from the message catalog with two substitutions.
   * @param key the message key
   * @param insert1 the first substitution String
   * @param insert2 the second substitution String
   * @return the corresponding message (with two substitutions)
   */
  public String getMessage(String key, Object insert1, Object insert2) {
    Object[] inserts = {insert1, insert2};
    return getMessage(key, inserts);
  }

  /**
 * Returns a message from the message catalog with any number of substitutions
 * specified in an array of Objects, positionally matching the argument key.
 * @param key the message key
 * @param msgInserts the array of substitution Objects
 * @return the corresponding message (with predetermined substitutions)
 */
  public String getMessage(String key, Object[] msgInserts) {
    Object inserts[] = msgInserts;

    String msg = null;
    if (msgBundle != null) {
      try {
        msg = formatMessage(msgBundle.getString(key), inserts);
      } catch (MissingResourceException e) { }
    }

    // If the message is null, build a fallback message from the key and the inserts.
    if (msg == null) {
      StringBuffer bfr = new StringBuffer(256);
      if (msgBundle == null) {
        if (baseName == null) {
          bfr.append(LogUtil.getLogMsg("ERR_MISSING_BUNDLE_NO_FILE", key));
        } else {
          bfr.append(LogUtil.getLogMsg("ERR_MISSING_BUNDLE", baseName, key));
        }
      } else {
        if (baseName == null) {
          bfr.append(LogUtil.getLogMsg("ERR_MISSING_KEY_NO_FILE", key));
        } else {
          bfr.append(LogUtil.getLogMsg("ERR_MISSING_KEY", key, baseName));
        }
      }
      if (isDebugMode()) {
        bfr.deleteCharAt(bfr.length() - 1);
      }
      if (inserts == null) {
        bfr.append(".");
      } else {
        inserts = LogUtil.checkNullObjects(inserts);
        for (int j = 0; j < inserts.length; j++) {
          bfr.append(", p" + (j + 1) + "=" + inserts[j].toString());
        }
      }

      if (isDebugMode()) {
        bfr.append("]");
      }

      msg = bfr.toString();
    }
    return msg;
  }


  /**
   * Uses a Message formatter to apply positional substitutions to the pattern at runtime to produce a 
   * general purpose formatted message.   
   * The debug flag has no impact on the underlying formatting e.g. numbers.
   * @param pattern the message key's corresponding text from the resource bundle
   * @param msgInserts the replacement text Objects to be used in the message 
   * @return The formatted message with all substitutions applied.
   */
  public String formatMessage(String pattern, Object[] msgInserts) {

    Object inserts[] = msgInserts;

    String msg = null;
    if (inserts != null) {

      StringBuffer bfr = new StringBuffer();
      inserts = LogUtil.checkNullObjects(inserts);
      try {
        synchronized (formatLock) {
          // reset the pattern because our parms may have changed things
          msgFormatter.applyPattern(fixPattern(pattern));

          synchronized (formatLock) {
            bfr = msgFormatter.format(inserts, bfr, null);
          }
        }
      } catch (StringIndexOutOfBoundsException eb1) {
        // This exception most likely occurred because the message pattern contains braces
        // that were intended to be literals and the original application programmer did not understand
        // the MessageFormat rules about having to enclose the literal braces with single quotes.
        // Just return the pattern and the arguments.
        bfr.setLength(0);
        bfr.append(pattern);
        for (int j = 0; j < inserts.length; j++) {
          bfr.append(", p" + (j + 1) + "=" + inserts[j].toString());
        }
      } catch (IllegalArgumentException e1) {
        // This exception could have a variety of exception messages, e.g. "unknown format type",
        // "unmatched brace in format string".
        // Just return the pattern and the arguments.
        bfr.setLength(0);
        bfr.append(pattern);
        for (int j = 0; j < inserts.length; j++) {
          bfr.append(", p" + (j + 1) + "=" + inserts[j].toString());
        }
      }
      msg = bfr.toString();

    } else {
      msg = pattern;
    }

    if (isDebugMode()) {
      msg = "[" + msg + "]";
    }

    hitCount++;

    return msg;
  }

  /*
   * Because MessageFormat uses a leading single-quote in a pattern to "begin" quoting,
   * any single quotes must be escaped by doubling them, per the Javadocs for
   * MessageFormat.
   * This method preprocesses a message to check for single quotes that have not been properly
   * escaped, escapes them, and closes a quote that is still open at the end of the pattern.
   */
  protected String fixPattern(String pattern) {
    String fixedPattern = pattern;
    if (pattern.indexOf('\'') != -1) {
      int length = pattern.length();
      StringBuffer bfr = new StringBuffer(length * 2);
      int state = 0;
      char c;

      for (int j = 0; j < length; j++) {
        c = pattern.charAt(j);
        switch (state) {
          case STATE_INITIAL:
            switch (c) {
              case '\'':
                state = STATE_SINGLE_QUOTE;
                break;
              case '{':
                // a MessageFormat element starts here
                state = STATE_MSG_ELEMENT;
                break;
              default:
                // stay in initial state
                break;
            }
            break;
          case STATE_SINGLE_QUOTE:
            switch (c) {
              case '\'':
                /* An escaped single quote was found, go back to initial state.
                 * Nothing else needs to be written at this time.
                 */
                state = STATE_INITIAL;
                break;
              case '}':
              case '{':
                /* An opening quote has been found, now we are looking for a
                 * closing quote.  A literal brace has been found so write this
                 * character.
                 */
                state = STATE_LITERAL_BRACE;
                break;
              default:
                /* A single quote was in the message, used simply as a character;
                 * escape it by doubling it.
                 */
                bfr.append('\'');
                state = STATE_INITIAL;
                break;
            }
            break;
          case STATE_LITERAL_BRACE:
            /* There was an opening quote and a literal brace was found, so look for a closing quote.  
             * When a single quote is found
             * it may be the one that closes the pattern segment, or may be escaped if the user
             * intended to quote a single quote.  Either way, nothing else needs to be written at this
             * time so this code is just looking for the closing single quote to finish out the quoted
             * sequence.
             */
            switch (c) {
              case '\'':
                state = STATE_INITIAL;
                break;
              default:
                // stay in this state
                break;
            }
            break;
          case STATE_MSG_ELEMENT:
            /* When parsing a properly formatted MessageFormat pattern element, initially opening and
             * closing braces must be matched.
             */
            switch (c) {
              case '}':
                state = STATE_INITIAL;
                break;
              default:
                // stay in this state
                break;
            }
            break;
        }
        bfr.append(c);
      }

      /* If the pattern ends while a single quote is still open, MessageFormat would treat the
       * rest of the pattern as quoted, so a single quote is added to the end to balance it.
       */
      if (state == STATE_SINGLE_QUOTE) {
        bfr.append('\'');
      }
      fixedPattern = bfr.toString();
  }
    return fixedPattern;
  }

  /**
   * get the valid mnemonic character for a given button text.
   * @param the key for the string to convert
   * @return the mnemonic character
   */
  public char getChar(String key) {
    String temp = getMessage(key);
    char c;
    if (isDebugMode()) {
      c = temp.charAt(1);
    } else {
      c = temp.charAt(0);
    }
    return c;
  }

  public String toString() {
    String name;
    if (baseName != null) {
        name = baseName;
    } else {
        name = msgBundle.toString();
    }

    return "bundle=" + name + ", locale=" + getLocale().toString() 
        + ", debugMode=" + isDebugMode();
  }

}
