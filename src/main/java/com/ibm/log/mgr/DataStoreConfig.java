/*
 * Holds one configuration as string properties and links it into a tree of such configurations.
 * setParent makes the parent the fallback for lookups that miss here, while addChild and
 * removeChild keep a child list that is created lazily and holds no duplicates. Neither link call
 * updates the other side, so callers set both sides themselves. Equality rests only on the "name"
 * property, which toString also uses to label the parent and the children. A flag records whether
 * the settings came from the data store.
 */
package com.ibm.log.mgr;

import com.ibm.log.util.LogUtil;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class DataStoreConfig extends Properties
{
   private final static String COPYRIGHT = "(C) Copyright Acme Software 1998, 2001.";
   private static final long serialVersionUID = 5459450638190200411L;
   
   // private data
   private boolean loadedFromDataStore = false;
   private DataStoreConfig parent = null;
   /**
    * Stays null until the first addChild; getChildren handles the null case.
    */
   private Vector<DataStoreConfig> children = null;
   
   public DataStoreConfig()
   {
      super();
      
      return;
   }
   
   public DataStoreConfig( Properties props )
   {
      super();
      
      // manual copy to make sure we get a full copy that is decoupled from the original
      Enumeration<?> e = props.propertyNames();
      while( e.hasMoreElements() )
      {
         // put the entry from the passed in Properties object into this properties object
         String key = (String)e.nextElement();
         String value = props.getProperty( key );
         setProperty( key, value );
      }
   }
   
   public DataStoreConfig getParent()
   {
      return parent;
   }
   
   public void setParent( DataStoreConfig parent )
   {
      this.parent = parent;
      // getProperty now falls back to the parent chain. For example, a child without "level"
      // returns its parent's "level". Plain get does not consult defaults, and passing null
      // removes the fallback.
      defaults = parent;
      
      return;
   }
   
   public void addChild( DataStoreConfig child )
   {
      if( child != null )
      {
         if( children == null )
         {
            children = new Vector<DataStoreConfig>();
         }
         // contains uses equals, which compares names, so a different object with the same name as
         // an existing child is not added.
         if( !(children.contains( child )) )
         {
            children.add( child );
         }
      }
      else
      {
         // A null child is only logged as an error, not thrown, and the list is left unchanged.
         String msg = LogUtil.getLogMsg( "ERR_NULL_PARM", 
                                         getClass().getName() + ".addChild" );
         LogUtil.errorMsg( msg );
      }
      
      return;
   }
   
   public void removeChild( DataStoreConfig child )
   {
      if( child != null )
      {
         if( (children != null) && (children.contains( child ) ) )
         {
            // As with contains, this removes the first child whose name matches, even if it is
            // another object.
            children.remove( child );
         }
      }
      else
      {
         String msg = LogUtil.getLogMsg( "ERR_NULL_PARM", 
                                         getClass().getName() + ".removeChild" );
         LogUtil.errorMsg( msg );
      }
      
      return;
   }
   
   public Iterator<DataStoreConfig> getChildren()
   {
      Iterator<DataStoreConfig> it = null;
      
      if( children == null )
      {
         // An empty iterator is returned so callers never receive null.
         it = (new Vector<DataStoreConfig>()).iterator();
      }
      else
      {
         it = children.iterator();
      }
      
      return it;
   }
   
   public boolean isLoadedFromDataStore()
   {
      return loadedFromDataStore;
   }
   
   public void setLoadedFromDataStore( boolean flag )
   {
      loadedFromDataStore = flag;
      
      return;
   }
   
   @Override
   public synchronized String toString()
   {
      String lineSep = System.getProperty( "line.separator" );
      
      // start with an explanatory row for this line of data
      StringBuffer bfr = new StringBuffer();
      bfr.append( "    Configuration:\r\n" );
      bfr.append( lineSep );
      
      // add data for all the properties of this DataStoreConfig
      Enumeration<?> e = propertyNames();
      // The listing includes values inherited from the parent through defaults.
      while( e.hasMoreElements() )
      {
         String key = (String)e.nextElement();
         bfr.append( "      " + key + ":  " + this.getProperty( key ) );
         bfr.append( lineSep );
      }
      
      // add the name of the parent for this DataStoreConfig
      DataStoreConfig dscParent = getParent();
      if( dscParent != null )
      {
         bfr.append( "      Parent:  " + dscParent.getProperty( "name" ) );
         bfr.append( lineSep );
      }
      
      // add the names of all children for this DataStoreConfig
      Iterator<DataStoreConfig> it = getChildren();
      while( it.hasNext() )
      {
         DataStoreConfig child = (DataStoreConfig)it.next();
         bfr.append( "      Child:  " + child.getProperty( "name" ) );
         bfr.append( lineSep );
      }
      
      bfr.append( "      Loaded from DataStore::  " + isLoadedFromDataStore() );
      bfr.append( lineSep );
      
      return bfr.toString();
   }
   
   @Override
   public synchronized boolean equals( Object o )
   {
      boolean isEqual = false;
      
      if( o instanceof DataStoreConfig )
      {
         DataStoreConfig od = (DataStoreConfig)o;
         String myName = getProperty( "name" );
         // getProperty also searches defaults, so an inherited name counts. A child without its
         // own name compares equal to any config with the parent's name. With no name at all, the
         // result is false for every argument.
         if( myName != null )
         {
            String oName = od.getProperty( "name" );
            isEqual = myName.equals( oName );
         }
      }
      
      return isEqual;
   }
}
