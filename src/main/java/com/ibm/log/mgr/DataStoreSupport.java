/*
 * Keeps configuration objects in a table keyed by their "name" property and links them into a tree
 * by dotted name: an entry's parent is the nearest stored entry whose name is a dot-prefix of its
 * own, otherwise a root named "/". Adding and removing entries relinks the affected children so
 * the tree stays consistent with that rule, and updating is a removal followed by an addition.
 * Table and tree changes run under one lock, and the listener list runs under another. Listeners
 * hear about added configs and their descendants only once the initialized flag is set. Subclasses
 * supply saveConfig.
 */
package com.ibm.log.mgr;

import com.ibm.log.util.LogUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public abstract class DataStoreSupport implements DataStore
{
   private final static String COPYRIGHT = "(C) Copyright Acme Software 2001.";
   private final static String ROOT_NAME = "/";
   
   // private data
   protected boolean initialized = false;
   /**
    * Created in the constructor and registered under "/"; it is the fallback parent for any name
    * without a stored dotted prefix.
    */
   private final DataStoreConfig root;
   /**
    * Keys are each config's "name" property, and every entry except the root is linked to a parent
    * in the tree.
    */
   private Hashtable<String, DataStoreConfig> fullConfig = 
      new Hashtable<String, DataStoreConfig>();
   /**
    * Guards the table and the parent/child links; Java monitors are reentrant, so updateConfig and
    * getConfig can call addConfig and removeConfig while already holding it.
    */
   private Object configLock = new Object();
   /**
    * Kept separate from configLock so listener registration does not wait on configuration
    * changes.
    */
   private Object listenerLock = new Object();
   private Vector<ConfigChangeListener> listeners = 
      new Vector<ConfigChangeListener>();
   
   public DataStoreSupport()
   {
      super();
      
      root = new DataStoreConfig();
      root.setProperty( "name", ROOT_NAME );
      root.setLoadedFromDataStore( false );
      // Storing the root lets getConfig("/") return it instead of creating a new entry, and makes
      // containsConfig("/") true.
      fullConfig.put( ROOT_NAME, root );
      
      return;
   }
   
   /**
    * A name already present is silently ignored; it is not replaced. For example, with "a" and
    * "a.b.c" stored (parent of "a.b.c" is "a"), adding "a.b" makes "a" its parent and moves
    * "a.b.c" under "a.b".
    */
   public void addConfig( DataStoreConfig config )
   {
      DataStoreConfig parent = null;
      
      if( config != null )
      {
         String name = config.getProperty( "name" );
         // Null or blank names are logged and the config is not stored.
         if( (name != null) && (!(name.trim().equals( "" ))) )
         {
            // obtain the config lock in order to add the new config safely
            synchronized( configLock )
            {
               // if we already contain this config, do nothing!
               if( !(fullConfig.containsKey( name )) )
               {
                  // make sure we are known
                  fullConfig.put( name, config );
               
                  // find this DataStoreConfig's new parent
                  parent = getParentConfig( config );
                  // getParentConfig only looks at strict dotted prefixes, so a config can never
                  // become its own parent.
                  config.setParent( parent );
            
                  // handle any children that used to have the parent 
                  // as its ancestor closer than this DataStoreConfig
                  Iterator<DataStoreConfig> it = parent.getChildren();
                  // The new config was put in the table first, so getParentConfig on each existing
                  // child can now resolve to it.
                  while( it.hasNext() )
                  {
                     DataStoreConfig child = (DataStoreConfig)it.next();
                     // A child moves only when its nearest stored prefix is no longer the old
                     // parent, which after the put can only be the new config.
                     if( getParentConfig( child ) != parent )
                     {
                        // remove this child from the set of children for
                        // its current parent, and add it to this 
                        // DataStoreConfig
                        it.remove();
                        config.addChild( child );
                        child.setParent( config );
                     }
                  }
                  parent.addChild( config );
            
                  // tell any change listeners about the new configuration info
                  notifyConfigChangeListeners( config );
               }
            }
         }
         else
         {
            // The logged name may be null here.
            String msg = LogUtil.getLogMsg( "ERR_BAD_PARM", 
                                            name, 
                                            getClass().getName() + 
                                               ".addConfig" );
            LogUtil.errorMsg( msg );
         }
      }
      else
      {
         String msg = LogUtil.getLogMsg( "ERR_NULL_PARM", 
                                         getClass().getName() + ".addConfig" );
         LogUtil.errorMsg( msg );
      }
      
      return;
   }
   
   /**
    * Removal by name detaches the stored instance and lifts its children to its former parent; for
    * example, removing "a.b" from "a" > "a.b" > "a.b.c" leaves "a.b.c" under "a". No listener is
    * notified on removal.
    */
   public void removeConfig( DataStoreConfig config )
   {
      
      if( config != null )
      {
         String name = config.getProperty( "name" );
         if( (name != null) && (!(name.trim().equals( "" ))) )
         {
            // obtain the config lock in order to remove the config safely
            synchronized( configLock )
            {
               // if we do not contain this config, do nothing
               if( fullConfig.containsKey( name ) )
               {
                  // remove this DataStoreConfig from our records; work on the
                  // stored instance, which may differ from the one passed in
                  DataStoreConfig stored = fullConfig.remove( name );
            
                  // remove this DataStoreConfig from its parent
                  DataStoreConfig parent = stored.getParent();
                  parent.removeChild( stored );
                  
                  // deal with any children this DataStoreConfig had,
                  // reassigning them to this second generation of parents
                  Iterator<DataStoreConfig> it = stored.getChildren();
                  while( it.hasNext() )
                  {
                     DataStoreConfig child = (DataStoreConfig)it.next();
                     // Removing through the iterator before relinking keeps the removed entry's
                     // child set empty once the loop ends.
                     it.remove();
                     parent.addChild( child );
                     child.setParent( parent );
                  }
                  
                  // now that we are orphaned, we don't want any children... 
                  // or anything else for that matter
                  stored.setParent( null );
               }
            }
         }
         else
         {
            String msg = LogUtil.getLogMsg( "ERR_BAD_PARM", 
                                            name, 
                                            getClass().getName() + 
                                               ".removeConfig" );
            LogUtil.errorMsg( msg );
         }
      }
      else
      {
         String msg = LogUtil.getLogMsg( "ERR_NULL_PARM", 
                                         getClass().getName() + 
                                            ".removeConfig" );
         LogUtil.errorMsg( msg );
      }
      
      return;
   }
   
   /**
    * Only acts when the name is already stored; unknown names are ignored rather than added.
    */
   public void updateConfig( DataStoreConfig config )
   {
      
      if( config != null )
      {
         String name = config.getProperty( "name" );
         if( (name != null) && (!(name.trim().equals( "" ))) )
         {
            // obtain the config lock in order to remove/add the new config safely
            synchronized( configLock )
            {
               // if we already contain this config, replace it with the one
               // given to us
               if( fullConfig.containsKey( name ) )
               {
                  // update our collection
                  removeConfig( config );
                  // The removal lifted the old entry's children to the grandparent, so the child
                  // loop in addConfig pulls back those that now resolve to the new instance;
                  // listeners are notified through addConfig.
                  addConfig( config );
               }
            }
         }
         else
         {
            String msg = LogUtil.getLogMsg( "ERR_BAD_PARM", 
                                            name, 
                                            getClass().getName() + 
                                               ".updateConfig" );
            LogUtil.errorMsg( msg );
         }
      }
      else
      {
         String msg = LogUtil.getLogMsg( "ERR_NULL_PARM", 
                                         getClass().getName() + 
                                            ".updateConfig" );
         LogUtil.errorMsg( msg );
      }
      
      return;
   }
   
   /**
    * The enumeration comes from the live table, not a copy, and is walked after the lock is
    * released; it includes the root.
    */
   public Enumeration<DataStoreConfig> getConfig()
   {
      Enumeration enumeration;
      synchronized( configLock )
      {
         enumeration = fullConfig.elements();
      }
      
      return enumeration;
   }
   
   /**
    * For a non-blank name this returns the stored entry or creates and adds an empty one carrying
    * only that name; a null or blank name is logged and null is returned.
    */
   public DataStoreConfig getConfig( String name )
   {
      DataStoreConfig config = null;
      
      if( name != null )
      {
         if( !(name.trim().equals( "" ) ) )
         {
            synchronized( configLock )
            {
               config = (DataStoreConfig)fullConfig.get( name );
               if( config == null )
               {
                  config = new DataStoreConfig();
                  config.setProperty( "name", name );
                  // Adding places the new entry in the tree and notifies listeners, just as an
                  // explicit addConfig would.
                  addConfig( config );
               }
            }
         }
         else
         {
            String msg = LogUtil.getLogMsg( "ERR_BAD_PARM", 
                                            name, 
                                            getClass().getName() + 
                                               ".getConfig(String)" );
            LogUtil.errorMsg( msg );
         }
      }
      else
      {
         String msg = LogUtil.getLogMsg( "ERR_NULL_PARM", 
                                         getClass().getName() + 
                                            ".getConfig(String)" );
         LogUtil.errorMsg( msg );
      }
      
      return config;
   }
   
   /**
    * Reads the table without configLock, relying on Hashtable's own per-call synchronization;
    * unlike getConfig it never creates an entry.
    */
   public boolean containsConfig( String name )
   {
      boolean result = false;
      
      if( (name != null) && (!(name.trim().equals( "" ) )) )
      {
         result = fullConfig.containsKey( name );
      }
      
      return result;
   }
   
   public abstract void saveConfig( boolean includeLevels ) throws Exception;
   
   /**
    * Read-only by default; subclasses that can write must override this.
    */
   public boolean isWriteable()
   {
      return false;
   }
   
   public DataStoreConfig getRoot()
   {
      return root;
   }
   
   /**
    * Strips the last ".segment" repeatedly until a stored name matches, falling back to the root
    * when no dot remains. For example, "a.b.c" with only "a" stored tries "a.b" (miss), then "a"
    * (hit); "x" goes straight to the root. The config's name must be non-null.
    */
   protected DataStoreConfig getParentConfig( DataStoreConfig config )
   {
      boolean found = false;
      DataStoreConfig parent = null;
      String name = config.getProperty( "name" );
      
      // obtain the config lock in order to read the config safely
      synchronized( configLock )
      {
      
         while( !found )
         {
            int dot = name.lastIndexOf( '.' );
            if( dot == -1 )
            {
               found = true;
               parent = getRoot();
            }
            else
            {
               name = name.substring( 0, dot );
               parent = (DataStoreConfig)fullConfig.get( name );
               if( parent != null )
               {
                  found = true;
               }
            }
         }
      }
      
      return parent;
   }
   
   /**
    * Membership is checked with equals, so an equal listener added again is ignored and is
    * notified only once.
    */
   public void addConfigChangeListener( ConfigChangeListener listener )
   {
      if( listener != null )
      {
         // listeners may only be added once
         synchronized( listenerLock )
         {
            if( !(listeners.contains( listener )) )
            {
               listeners.add( listener );
            }
         }
      }
      else
      {
         String msg = LogUtil.getLogMsg( "ERR_NULL_PARM", 
                                         getClass().getName() + 
                                            ".addConfigChangeListener" );
         LogUtil.errorMsg( msg );
      }
   }
   
   public void removeConfigChangeListener( ConfigChangeListener listener )
   {
      if( listener != null )
      {
         synchronized( listenerLock )
         {
            if( listeners.contains( listener ) )
            {
               listeners.remove( listener );
            }
         }
      }
      else
      {
         String msg = LogUtil.getLogMsg( "ERR_NULL_PARM", 
                                         getClass().getName() + 
                                         ".removeConfigChangeListener" );
         LogUtil.errorMsg( msg );
      }
   }
   
   /**
    * Returns an iterator over a copy, so listeners may register or deregister while a notification
    * pass is running without affecting that pass.
    */
   public Iterator<ConfigChangeListener> getConfigChangeListeners()
   {
      Iterator iterator;
      synchronized( listenerLock )
      {
         iterator = new Vector<ConfigChangeListener>( listeners ).iterator();
      }
      
      return iterator;
   }
   
   /**
    * Nothing in this class sets initialized, so notifications start only after a subclass sets it
    * to true.
    */
   protected void notifyConfigChangeListeners( DataStoreConfig config )
   {
      if( initialized )
      {
         Iterator<ConfigChangeListener> it = getConfigChangeListeners();
         while( it.hasNext() )
         {
            ConfigChangeListener l = (ConfigChangeListener)it.next();
            notifyAll( l, config );
         }
      }
   }
   
   /**
    * This overload takes parameters, so it is separate from Object.notifyAll. It sends one event
    * per config, depth-first through descendants; for example, adding "a" that adopted "a.b" and
    * "a.b.c" gives each listener three events.
    */
   private void notifyAll( ConfigChangeListener l, 
                           DataStoreConfig config )
   {
      ConfigChangeEvent event = new ConfigChangeEvent( this, config );
      l.configChange( event );
      
      // we need to recursively update all of the newly added config's
      // children as well
      Iterator<DataStoreConfig> it = config.getChildren();
      while( it.hasNext() )
      {
         DataStoreConfig child = (DataStoreConfig)it.next();
         notifyAll( l, child );
      }
   }
}
