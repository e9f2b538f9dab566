package com.ibm.ilmt.common.dao.util;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.ETLException;
import com.ibm.ilmt.common.util.logging.LT;

import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Provides JNDI lookups of objects stored into the container. This class uses a
 * hashtable cache to prevent repeated lookups of the container data each time it
 * is needed. The cache is maintained within the singleton. 
 * 
 * 
 */
public class DatabaseJndiLookup {

    public final static String CLASSNAME = DatabaseJndiLookup.class.getName();
    public final static String COPYRIGHT = Copyright.COPYRIGHT;

    private Hashtable<String, Object> cache = new Hashtable<String, Object>();

    private static DatabaseJndiLookup instance = null;

    public static DatabaseJndiLookup getInstance() {
        if (instance == null) {
            synchronized (DatabaseJndiLookup.class) {
                if (instance == null) {
                    instance = new DatabaseJndiLookup();
                }
            }
        }
        return instance;
    }

    public Object getService(String name) throws ETLException {
        final String METHOD = "getService";

        // Check the object lookup cache to see if the context already exists
        if (cache.containsKey(name))
            return cache.get(name);

        // New lookup
        Object result = null;
        try {
            LT.debug(CLASSNAME, METHOD, "Looking up data source " + name);

            result = new InitialContext().lookup(name);

            cache.put(name, result);

            LT.debug(CLASSNAME, METHOD, "Datasource found " + result.getClass().getName());
        } catch (NamingException ne) {
            final String msg = "Caught Exception: " + ne.getLocalizedMessage();
            LT.error(CLASSNAME, METHOD, msg);
            throw new ETLException(msg);
        }

        return result;
    }

    private DatabaseJndiLookup() {
    }
}
