package com.ibm.log.mgr;

import java.util.Enumeration;
import java.util.Iterator;

public interface DataStore
{
   /**
    * add a DataStoreConfig object to the set of configuration data
    * @param config DataStoreConfig to add
    */
   public void addConfig( DataStoreConfig config );
   
   /**
    * remove a DataStoreConfig object from the set of configuration data
    * @param config DataStoreConfig to remove
    */
   public void removeConfig( DataStoreConfig config );
   
   /**
    * update a DataStoreConfig object in the set of configuration data
    * this method replaces the matching DataStoreConfig with a new one
    * matching is done based on the value of the "name" property
    * @param config DataStoreConfig to add
    */
   public void updateConfig( DataStoreConfig config );
   
   /**
    * return enumeration of contained configuration data
    * @return enumeration of contained DataStoreConfig objects
    */
   public Enumeration<DataStoreConfig> getConfig();
   
   /**
    * retrieve a contained configuration data object by name
    * @param name String representing name of a configuration object
    * @return DataStoreConfig representing the contained configuration object
    */
   public DataStoreConfig getConfig( String name );
   
   /**
    * check for the contained DataStoreConfig by name
    * @return true if contained DataStoreConfig is found
    * @return false if contained DataStoreConfig is not found
    */
   public boolean containsConfig( String name );
   
   /**
    * save all contained configuration data
    * @param includeLevels boolean flag indicating if configuration levels 
    *                      should be saved
    * @throws Exception
    */
   public void saveConfig( boolean includeLevels ) throws Exception;
   
   /**
    * indicate whether or not the DataStore supports write operations
    * @return true if DataStore is writable
    * @return false if DataStore is read only
    */
   public boolean isWriteable();
   
   /**
    * register an object to be notified any time configuration data 
    * has been changed
    * 
    * Note:  adding a listener multiple times will result in the
    *        listener only being notified once
    * 
    * @param listener object implementing ConfigChangeListener
    */
   public void addConfigChangeListener( ConfigChangeListener listener );
   
   /**
    * deregister an object from being notified when configuration data 
    * is changed
    * 
    * @param listener object implementing ConfigChangeListener
    */
   public void removeConfigChangeListener( ConfigChangeListener listener );
   
   /**
    * obtain an Iterator object over the set of ConfigChangeListeners
    * @return Iterator over set of ConfigChangeListeners
    */
   public Iterator<ConfigChangeListener> getConfigChangeListeners();
}
