/*
 * Supplies localized message text from one shared resource bundle whose locale can be changed at
 * runtime. Two lazily created singletons differ only in the prefix they put before each key, so
 * general and exception messages live in the same bundle. Every instance reads the same static
 * bundle and locale, so one setLocale call changes what all instances return. A lookup joins
 * prefix and key, then applies MessageFormat when arguments are given.
 */
package com.ibm.security.jgss.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public final class PropertyResource
  extends I18NResource
{
  public static final String PROPERTIES_FILE;
  // 0: file name, 1: exception prefix, 2: null locale message, 3: bundle name, 4: general prefix
  private static final String[] STRINGS;
  /**
   * Created on first call to its getter, under the class lock, and reused afterwards.
   */
  private static PropertyResource generalInstance = null;
  private static PropertyResource exceptionInstance = null;
  /**
   * Shared by every instance and replaced whenever setLocale switches to a different locale.
   */
  private static ResourceBundle bundle;
  private static Locale locale;
  private String prefix;
  
  static
  {
    PROPERTIES_FILE = decode("");
    STRINGS = new String[] { decode(""), decode(""), decode(""), decode(""), decode("") };
    bundle = ResourceBundle.getBundle(decode(""));
    // The starting locale is the one the bundle actually resolved to, which can differ from the
    // JVM default.
    locale = bundle.getLocale();
  }
  
  // Strings are stored masked with a repeating XOR key
  private static String decode(String masked)
  {
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      // The key cycles through five values by position, e.g. index 7 gives 7 % 5 = 2 and key 67;
      // XOR is its own inverse, so masking and unmasking use the same routine.
      switch (i % 5)
      {
        case 0:
          key = 56;
          break;
        case 1:
          key = 90;
          break;
        case 2:
          key = 67;
          break;
        case 3:
          key = 100;
          break;
        default:
          key = 3;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    // Interning returns the pooled canonical instance of the decoded text.
    return new String(chars).intern();
  }
  
  private PropertyResource() {}
  
  private PropertyResource(String prefix)
  {
    this.prefix = prefix;
  }
  
  public static synchronized void setLocale(Locale locale_)
  {
    try
    {
      if (locale_ == null)
      {
        throw new IllegalArgumentException(STRINGS[2]);
      }
      // Passing a locale equal to the current one keeps the loaded bundle and skips the reload.
      if (!locale.equals(locale_))
      {
        locale = locale_;
        // getBundle may fall back to a nearby locale, so the stored locale is the requested one,
        // not necessarily the bundle's.
        bundle = ResourceBundle.getBundle(STRINGS[3], locale);
      }
    }
    catch (IllegalArgumentException e)
    {
      throw e;
    }
  }
  
  public static synchronized PropertyResource getGeneralInstance()
  {
    try
    {
      if (generalInstance == null) {
        generalInstance = new PropertyResource(STRINGS[4]);
      }
      return generalInstance;
    }
    catch (IllegalArgumentException e)
    {
      throw e;
    }
  }
  
  public static synchronized PropertyResource getExceptionInstance()
  {
    try
    {
      if (exceptionInstance == null) {
        exceptionInstance = new PropertyResource(STRINGS[1]);
      }
      return exceptionInstance;
    }
    catch (IllegalArgumentException e)
    {
      throw e;
    }
  }
  
  @Override
  public ResourceBundle getBundle()
  {
    return bundle;
  }
  
  public Locale getLocale()
  {
    return (Locale)locale.clone();
  }
  
  @Override
  public String getPrefix()
  {
    return prefix;
  }
  
  @Override
  public String getFile()
  {
    return STRINGS[0];
  }
  
  @Override
  public String getString(String key)
  {
    try
    {
      // The prefix is skipped when it is null, which is the case only for the no-argument
      // constructor, or when the key is null.
      if ((prefix != null) && (key != null)) {
        try
        {
          // For example, prefix "p." and key "k" look up "p.k".
          key = prefix + key;
          return bundle.getString(key);
        }
        catch (IllegalArgumentException e)
        {
          throw e;
        }
      }
      return bundle.getString(key);
    }
    catch (IllegalArgumentException e)
    {
      throw e;
    }
  }
  
  @Override
  public String getFormattedString(String key, Object[] args)
  {
    if ((prefix != null) && (key != null)) {
      key = prefix + key;
    }
    // The lookup sits outside the try, so a MissingResourceException reaches the caller directly.
    String str = bundle.getString(key);
    try
    {
      // With null arguments the raw pattern is returned, so its quotes and braces are left
      // unprocessed.
      if (args == null) {
        return str;
      }
      return MessageFormat.format(str, args);
    }
    catch (IllegalArgumentException e)
    {
      throw e;
    }
  }
}
