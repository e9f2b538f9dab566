/*
 * Carries a configuration Properties set with the event source, so each listener that receives the
 * event can read the new settings through getConfig.
 */
package com.ibm.log.mgr;

import java.util.EventObject;
import java.util.Properties;

public class ConfigChangeEvent extends EventObject
{
   private final static String COPYRIGHT = "(C) Copyright Acme Software 2001.";
   private static final long serialVersionUID = -944327166422062854L;

   // private data
   private Properties config = null;
   
   public ConfigChangeEvent( Object source,
                             Properties config )
   {
      super( source );
      
      // The reference is kept as given, with no copy, and null is accepted.
      this.config = config;
      return;
   }
   
   public Properties getConfig()
   {
      return config;
   }
}
