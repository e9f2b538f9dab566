package com.ibm.license.mgmt.util.message.edi;

import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.exceptions.CmnException;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.util.message.SlmMessage;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * <p>This class provides functions to
 *     generate messages for a command line client.</p>
 * <p> It allows a user to specify the location of a resource bundle
 *     at program invocation time.
 *     <p>Usage:  java CmdMessagePrinter messageBundle messageID</p>
 *     <p>messageBundle - name of the resource bundle used for messages</p>
 *     <p>messageID - to be displayed</p>
 * <br><br>
 */

public  class   CmdMessagePrinter
{
  static final String   COPYRIGHT = Copyright.COPYRIGHT;

  static final String   CLASSNAME = CmdMessagePrinter.class.getName();

  private static ResourceBundle commandBundle = null;

  private static String messageBundle = null;

  private static final String MAINMETHOD = "Main";

  public static void main( String[] args )
  {
    try
    {
      if ( args.length > 0 )
      {
         // resource bundle name
        CmdMessagePrinter.setMessageBundle( args[0] );
        if ( args.length > 1 )
        {
           // message to be displayed
          CmdMessagePrinter.printMessage( args[1], null, CmdMessagePrinter.class.getName(), MAINMETHOD );
        }
      }
    }
    catch ( Exception e )
    {
      System.exit(1);
    }
  }
  /**
   * <p>This method will set the name of the resource bundle 
   *    that will be used for obtaining the text messages.
   * @param bundle is the name of the resource bundle, name suffix
   * excluded.
   * @throws MissingResourceException if the bundle
   * cannot be opened */
   public static void setMessageBundle( String bundle )
   throws MissingResourceException
  {
    messageBundle = bundle;
    try
    {
      commandBundle           = ResourceBundle.getBundle( messageBundle );
    }
    catch ( MissingResourceException mre )
    {
      commandBundle = null;
      LT.error( CLASSNAME, mre );
      throw mre;
    }
  }

  public static void printMessage( String key, Object loggingClass, String methodName )
  {
    printMessage( key, null, loggingClass, methodName );
  }

  public static void printMessage( String key, Object[] params, Object loggingClass, String methodName )
  {
    LT.enter( CLASSNAME,  "printMessage(key, params, loggingClass, methodName)" );
    String msg = CmdMessagePrinter.getMessageString( key, params );
    // stick some blank lines around
    System.out.println( "\n" + msg + "\n" );
    LT.exit( CLASSNAME,  "printMessage(key, params, loggingClass, methodName)" );
  }
  public static String getMessageString( String key, Object[] params )
  {
    // Format the message in the default locale and prefix it with its id
    SlmMessage msg = new SlmMessage( key, params );
    try
    {
      msg.format( Locale.getDefault() );
    }
    catch ( CmnException e )
    {
      LT.error( CLASSNAME, e );
    }
    return msg.getTMSID() + ": " + msg.getText();
  }
  public static String getMessageString( String key )
  {
    return CmdMessagePrinter.getMessageString( key, null );
  }
  public static String getLabelString( String key, Object[] params )
  {
    return getResource( key, params );
  }
  public static String getLabelString( String key )
  {
    return getResource( key, null );
  }
  public static void printLabelString( String key, Object[] params )
  {
   System.out.println( CmdMessagePrinter.getLabelString( key, params ) ); 
  }
  public static void printLabelString( String key )
  {
    System.out.println( CmdMessagePrinter.getLabelString( key ) ); 
  }
  private static String getResource( String name, Object[] params )
  {
    String ret = null;
    try
    {
      ret = commandBundle != null ?
                             commandBundle.getString( name ) :
                             "not_found:" + name;
      if ( ret == null || params == null )
      { 
        return ret;
      }
      MessageFormat msgFormat = new MessageFormat( ret.replaceAll("'", "''") );
      return msgFormat.format( params );
    }
    catch ( MissingResourceException mre )
    {
      LT.error( CLASSNAME, mre );
      return "missing resource:" + name;
    }
  }
}
