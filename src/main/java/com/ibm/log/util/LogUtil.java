package com.ibm.log.util;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * includes miscellaneous methods for general usage - many of which are used by several of the Logging Toolkit 
 * classes.
 */
public class LogUtil {

  private static final String COPYRIGHT = "(C) Copyright IBM Corp. 1998, 2001.";

  /**
   * the name of the message file
   */
  public static final String LOG_MSG_CAT = "com.ibm.log.util.Msgs";

  /**
   * write this error to System.err if the Log message file is missing.
   */
  private static final String MISSING_MSG_CAT =
    "The Logging Toolkit message file, " + LOG_MSG_CAT 
      + ", was not found.  No toolkit messages can be displayed.";

  /**
   * Message Catalog.
   */
  private static MessageCatalog msgs = null;

  /**
   * lookup table for mapping langauge and country (if needed) to a Windows OEM code page.
   */
  private static Hashtable<String, String> winOEMCodePage = new Hashtable<String, String>();
  /**
   * lookup table for mapping langauge and country (if needed) to a Windows ANSI code page.
   */
  private static Hashtable<String, String> winANSICodePage = new Hashtable<String, String>();

  /**
   * Default trace and log message writer.  All error messages issued by the Logging Toolkit are written
   * to this writer.  The default uses the console code page, if one is known.
   */
  private static PrintWriter defaultErrWriter = null;
  /**
   * Current error message writer.  All error messages issued by the Logging Toolkit are written
   * to this writer, or to System.err if it is null.
   */
  private static PrintWriter currentErrWriter = null;

  /**
   * the default resource classloader 
   */
  private static ClassLoader defaultResourceLoader = null;
  /**
   * this will hold the resource-class loader mappings
   */
  private static Map<String, ClassLoader> resourceLoaders = null;
  /**
   * this is to support synchronization around resourceLoaders
   */
  private static Object resourceLoaderMapLock = null;

  static {
    try {
      // Check to see if the default toolkit messages resource bundle can be found.
      ResourceBundle messageBundle = 
        ResourceBundle.getBundle(LOG_MSG_CAT);
      // Create a message catalog for the toolkit messages.
      msgs = new MessageCatalog(LOG_MSG_CAT);
    } catch (MissingResourceException me) {
      LogUtil.errorMsg(LogConstants.LINE_SEP + MISSING_MSG_CAT + LogConstants.LINE_SEP);
    }

    // Build the Windows ANSI and OEM code page mappings based on language and country.
    // Windows ANSI is a superset of ISO-8859 and is often used (including text editors) if the
    // characters cannot be represented in ASCII.
    winOEMCodePage.put("cs", "Cp852");      // Czech
    winOEMCodePage.put("hu", "Cp852");      // Hungarian
    winOEMCodePage.put("pl", "Cp852");      // Poland
    winOEMCodePage.put("sl", "Cp852");      // Slovenian

    winANSICodePage.put("cs", "Cp1250");    // Czech
    winANSICodePage.put("hu", "Cp1250");    // Hungarian
    winANSICodePage.put("pl", "Cp1250");    // Polish
    winANSICodePage.put("sl", "Cp1250");    // Slovenian

    winOEMCodePage.put("ru", "Cp866");      // Russian
    winANSICodePage.put("ru", "Cp1251");

    winOEMCodePage.put("tr", "Cp857");      // Turkish
    winANSICodePage.put("tr", "Cp1254");

    winOEMCodePage.put("da", "Cp850");      // Western Europe defaults
    winOEMCodePage.put("en", "Cp850");
    winOEMCodePage.put("de", "Cp850");
    winOEMCodePage.put("es", "Cp850");
    winOEMCodePage.put("fi", "Cp850");
    winOEMCodePage.put("fr", "Cp850");
    winOEMCodePage.put("it", "Cp850");
    winOEMCodePage.put("nl", "Cp850");
    winOEMCodePage.put("no", "Cp850");
    winOEMCodePage.put("pt", "Cp850");
    winOEMCodePage.put("sv", "Cp850");

    winANSICodePage.put("da", "Cp1252");      // Western Europe defaults
    winANSICodePage.put("en", "Cp1252");
    winANSICodePage.put("de", "Cp1252");
    winANSICodePage.put("es", "Cp1252");
    winANSICodePage.put("fi", "Cp1252");
    winANSICodePage.put("fr", "Cp1252");
    winANSICodePage.put("it", "Cp1252");
    winANSICodePage.put("nl", "Cp1252");
    winANSICodePage.put("no", "Cp1252");
    winANSICodePage.put("pt", "Cp1252");
    winANSICodePage.put("sv", "Cp1252");

    // Build the default trace and logger writer for argument message insert objects.
    // We need to convert the console code page to Java encoding 
    // names because they are not necessarily the same.
    try {
      String codePage = getConsoleCodePage();
      OutputStreamWriter osw = null;
      if (codePage != null) {
    	  osw = new OutputStreamWriter(System.err, codePage);
      } else {
        osw = new OutputStreamWriter(System.err);
      }
      defaultErrWriter = new PrintWriter(osw, true);
      currentErrWriter = defaultErrWriter;
    } catch (Exception ex) {
      // Silently handle an exception, even if it is Security Exception because errors will
      // be directed to System.err if needed.
    }

    defaultResourceLoader = null;
    resourceLoaders = null;
    resourceLoaderMapLock = new Object();

  }

  /**
   *   This routine builds a message to write out any null objects passed in
   *   into this logging puppy.
   *
   *   @param inserts the Objects that will be used in MessageCatalog.getMessage
   *   @return The amended replacement text Objects
   */
  public static Object[] checkNullObjects(Object[] inserts) {
    String nullMsg = null;
    Object[] modifiedInserts = null;

    if (inserts != null) {
      // iterate thru, and sub in NULL_OBJECT where a null was passed
      for (int j = 0; j < inserts.length; j++) {
        if (inserts[j] == null) {
          if (nullMsg == null) {
            nullMsg = LogUtil.getLogMsg("NULL_OBJECT");
          }

          // Copy the array so the caller's array is left unchanged.
          if (modifiedInserts == null) {
            modifiedInserts = new Object[inserts.length];
            for (int i  = 0; i < inserts.length; i++) {
              modifiedInserts[i] = inserts[i];
            }
          }

          modifiedInserts[j] = nullMsg;
        }
      }
    }

    Object[] result;

    if (modifiedInserts == null) {
      result = inserts;
    } else {
      result = modifiedInserts;
    }

    return result;
  }

  /**
   * This method creates new instances of named classes using the correct classloader.
   * It should be used where a class has a public default constructor and is not linked
   * to a ResourceBundle.
   * If a null class name is passed in will will quietly do nothing.
   * @param name The fully qualified class name e.g. java.lang.Integer.
   * @return The required object instance
   */
  public static Object createObject(String name) {
    Class<?> objClass = null;
    Object object = null;
    if (name != null) {
      ClassLoader cl = getClassLoaderForResource(name);
      if (cl == null) {
        cl = LogUtil.class.getClassLoader();
      }
      try {
        if (cl != null) {
          objClass = cl.loadClass(name);
        } else {
          // the default classloader
          objClass = Class.forName(name);
        }
        object = objClass.newInstance();
      } catch (Exception e) {
        LogUtil.errorMsg(LogUtil.getLogMsg("ERR_OBJ_CREATE", name));
        e.printStackTrace();
      }
    }
    return object;
  }

  /** 
   * writes the specified error message to System.err and/or the writer set by 
   * setErrWriter.
   * @param msg the error message
   */
  public static void errorMsg(String msg) {
    if (currentErrWriter == null) {
      System.err.println(msg);
    } else {
    	currentErrWriter.println(msg);
    }
  }

  /** 
   * writes the specified error stack to System.err and/or the writer set by 
   * setErrWriter.
   * @param the throwable error stack
   */
  public static void errorStack(Throwable t) {
    if (currentErrWriter == null) {
      t.printStackTrace(System.err);
    } else {
    	t.printStackTrace(currentErrWriter);
    }
  }

  /**
   * check if the character set encoding is supported by the JVM
   */
  private static boolean isCharsetSupported(String charset) {
    boolean isSupported = false;
    if (charset != null) {
      String test = " ";
      try {
        test.getBytes(charset);
        isSupported = true;
      } catch (Exception ex) {
        // We don't care what the exception is, no message is needed.
    	  ;
      }
    }
    return isSupported;
  }

  /**
   * get the console code page name in the correct Java format 
   */
  public static String getConsoleCodePage() {
    String osName = System.getProperty("os.name");
    String codePage = null;
    if ((osName != null) && osName.startsWith("Windows")) {
      Locale loc = Locale.getDefault();
      String lang = loc.getLanguage();
      String country = loc.getCountry();
      // First try the language and country.
      String oemCodePage = winOEMCodePage.get(lang + "_" + country);
      if (oemCodePage == null) {
        oemCodePage = winOEMCodePage.get(lang);
      }
      // First try the language and country.
      String ansiCodePage = winANSICodePage.get(lang + "_" + country);
      if (ansiCodePage == null) {
        ansiCodePage = winANSICodePage.get(lang);
      }
      // Try to see if JavaVM supports the OEM or ANSI code pages.
      if (isCharsetSupported(oemCodePage)) {
        codePage = oemCodePage;
      } else {
    	  if (isCharsetSupported(ansiCodePage)) {
    		  codePage = ansiCodePage;
    	  }
      }
    }
    return codePage;
  }

  /**
   * get the specified error message from the message catalog
   * @return the corresponding message (without substitution)
   */
  public static String getLogMsg(String key) {
    return getLogMsg(key, (Object[])null);
  }

  /**
   * get the specified error message from the message catalog
   * @return the corresponding message (with a single substitution)
   * @param insert1 the substitution string
   */
  public static String getLogMsg(String key, Object insert1) {
    Object[] inserts = { insert1 };
    return getLogMsg(key, inserts);
  }

  /**
   * get the specified error message from the message catalog
   * @return the corresponding message (with two substitutions)
   * @param insert1 the first substitution String
   * @param insert2 the second substitution String
   */
  public static String getLogMsg(String key, Object insert1, Object insert2) {
    Object[] inserts = { insert1, insert2 };
    return getLogMsg(key, inserts);
  }

  /**
   * get the specified error message from the message catalog
   * @return the corresponding message (with a multiple substitutions)
   * @param inserts the array of substitution Objects
   */
  public static String getLogMsg(String key, Object[] inserts) {
    String msg = "";
    if (msgs != null) {
      msg = msgs.getMessage(key, inserts);
    }
    return msg;
  }

  /**
   * Left justify the input in a string up to the length specified.  Strings longer than 
   * length given are truncated.  If strings shorter than length given, the right side is
   * padded with blanks.
   * @param input the String to be justified
   * @param length the length to justify to
   * @return a left-justified String
   */
  public static String left(String input, int length) {
    return left(input, length, " ");
  }

  /**
   * Left justify the input in a string up to the length specified.  Strings longer than 
   * length given are truncated.  If strings shorter than length given, the right side is
   * padded with the given pad.
   * @param input the String to be justified
   * @param length the length to justify to
   * @param pad the fill character or string to use at the end of the output String
   * @return a left-justified String
   */
  public static String left(String input, int length, String pad) {
    String output = input;
    if (input != null) {
      if (input.length() < length) {
        while (output.length() < (length)) {
          output += pad;
        }
      } else if (input.length() > length) {
        output  = input.substring(0, length);
      }
    }
    return output;
  }

  /**
   * Convert an array of Objects into a Vector.
   * @return the Vector
   * @param array the Object[] to be converted
   */
  public static Vector<Object> arrayToVector(Object[] array) {
    Vector<Object> v = null;
    if (array != null) {
      v = new Vector<Object>();
      for (int i=0; i<array.length; i++) {
        v.addElement(array[i].toString());
      }
    }
    return v;
  }

  /**
   * Convert an string into a Vector.
   * @return the Vector
   * @param source the String to be converted
   */
  public static Vector<String> stringToVector(String source) {
    Vector<String> v = null;
    if (source != null) {
      v = new Vector<String>();
      StringTokenizer st = new StringTokenizer(source);
      while (st.hasMoreTokens()) {
        v.addElement(st.nextToken().trim());
      }
    }
    return v;
  }

  /**
   * Convert a Vector into a string.
   * @return the String
   * @param source the Vector to convert
   */
  public static String vectorToString(Vector<String> source) {
    String s = null;
    StringBuffer bfr = null;
    if (source != null) {
      Iterator<String> it = source.iterator();
      bfr = new StringBuffer();
      while (it.hasNext()) {
        bfr.append(it.next());
        bfr.append(" ");
      }
      s = bfr.toString().trim();
    }
    return s;
  }

  /**
   * sets the classloader for a given resource.
   * @param cl the classloader to use for this resource
   * @param resName the name of the resource (and its ResourceBundle)
   */
  public static void setClassLoaderForResource(ClassLoader cl, String resName) {
    if ((cl != null) && (resName != null)) {
      synchronized (resourceLoaderMapLock) {
        if (resourceLoaders == null) {
          resourceLoaders = new HashMap<String, ClassLoader>();
        }
        resourceLoaders.put(resName, cl);
      }
    } else {
      String msg = getLogMsg("ERR_NULL_PARM", 
      "com.ibm.log.util.LogUtil.setClassLoaderForResource");
      errorMsg(msg);
    }
  }

  /**
   * gets the classloader for a given resource.
   * @return the classloader registered for this resource, or the default classloader if one has
   * been set, or null if none can be retrieved
   * @param resName the name of the resource (and its ResourceBundle)
   */
  public static ClassLoader getClassLoaderForResource(String resName) {
    if (resName == null) {
      String msg = getLogMsg("ERR_NULL_PARM", 
      "com.ibm.log.util.LogUtil.getClassLoaderForResource");
      errorMsg(msg);

      return null;
    } 
    ClassLoader loader = null;
    if (resourceLoaders != null) {
      loader = resourceLoaders.get(resName);
    }
    if (loader == null) {
       // try the default classloader
       loader = defaultResourceLoader;
    }
    return loader;
  }

  /**
   * removes classloader registry for a given resource.
   * @param resName the name of the resource (and its ResourceBundle)
   */
  public static void removeClassLoaderForResource(String resName) {
    if (resName == null) {
      String msg = getLogMsg("ERR_NULL_PARM", 
      "com.ibm.log.util.LogUtil.removeClassLoaderForResource");
      errorMsg(msg);
    } else {
      synchronized (resourceLoaderMapLock) {
        if (resourceLoaders != null) {
          resourceLoaders.remove(resName);
        }
      }
    }
  }

  /**
   * gets the default classloader used to load any resource that does not have a registered 
   * classloader
   * @return the default classloader, or null if none has been set
   */
  public static ClassLoader getDefaultResourceClassLoader() {
    return defaultResourceLoader;
  }

  /**
   * sets the default classloader used to load any resource that does not have a registered 
   * classloader
   * @param cl the default classloader
   */
  public static void setDefaultResourceClassLoader(ClassLoader cl) {
    if (cl == null) {
      String msg = getLogMsg("ERR_NULL_PARM", 
      "com.ibm.log.util.LogUtil.setDefaultResourceClassLoader");
      errorMsg(msg);
    } else {
      defaultResourceLoader = cl;
    }
  }
  /** replace oldSeq in the source string 
  * @param original The string to search
  * @param oldSeq The sub-string to replace
  * @param newSeq The sub-string to replace oldSeq with
  * @return The original string with oldSeq replaced by newSeq
  */
  public static String replace(String original, String oldSeq, String newSeq) {
    if ((original == null) || (oldSeq == null) || (newSeq == null)) {
      return original;
    }

    int i = original.indexOf(oldSeq);
    if (i == -1) {
      return original;
    }

    String before = original.substring(0, i) + newSeq;
    String after = original.substring(i + oldSeq.length(), original.length());
    return before + replace(after, oldSeq, newSeq);
  }
  
  /**
   * Set the trace and log writer for all error messages issued by the Logging Toolkit.
   * Application error messages configured separately with Loggers, Handlers, and Formatters are 
   * unaffected by this method.
   * @param appErrWriter the new trace and log writer
   */
  public static void setErrWriter(PrintWriter appErrWriter) {
    if (appErrWriter != null) {
      currentErrWriter = appErrWriter;
    } else {
    	currentErrWriter = defaultErrWriter;
    }
  }
  
  /**
   * Set the trace and log error writer locale.
   * @param appErrLocale the new trace and log writer locale
   */
  public static void setErrLocale(Locale appErrLocale) {
    if (appErrLocale != null && msgs != null) {
      msgs.setLocale(appErrLocale);
    }
  }
}
