package com.ibm.ilmt.common.dao;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;

import java.util.HashMap;

/**
 * A factory to instantiate DAO singletons.
 * 
 */
public class DAOFactory {
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private static HashMap<String, DAO> daoSingletons = new HashMap<String, DAO>();

    /**
     * Registers the given DAO under the given name, replacing any existing one.
     * 
     * 
     * @param daoName 
     *            a {@link java.lang.String} object.
     * @param dao 
     *            a {@link com.ibm.ilmt.common.dao.DAO} object.
     */
    public static synchronized void addDao(String daoName, DAO dao) {
        daoSingletons.put(daoName, dao);
    }

    /**
     * Return the singleton DAO identified by the given DAO class name. 
     * If such a DAO was not yet instantiated, it will be instantiated 
     * from the class name using its default constructor.
     * 
     * 
     * @param daoClass
     *            a generics class of DAO type.
     * @return a {@link com.ibm.ilmt.common.dao.DAO} - the created DAO instance.
     * @throws com.ibm.ilmt.common.util.exceptions.IBMSlmException -
     *             if the daoClass is invalid.
     * @param <T>
     *            a type that extends {@link com.ibm.ilmt.common.dao.DAO}. It is
     *            also the type of the instance returned by this method.
     */
    public static synchronized <T extends DAO> T getOrCreate(Class<T> daoClass) throws IBMSlmException {
        final T dao = (T) getOrCreate(daoClass.getName());
        return dao;
    }

    /**
     * @param daoName
     *            the fully qualified DAO class name, this shouldn't be equal to null because
     *            this private method is called only from getOrCreate(Class<?>)
     * @return a {@link DAO}
     */
    private static DAO getOrCreate(String daoName) throws IBMSlmException {
        DAO dao = daoSingletons.get(daoName);
        if (dao == null) {
            try {
                Class<?> clazz = Class.forName(daoName);
                dao = (DAO) clazz.newInstance();
                daoSingletons.put(daoName, dao);
            } catch (ClassNotFoundException e) {
                // Unknown class. Throw an internal server error
                throw new IBMSlmException("CODDB3013E", e);
            } catch (IllegalAccessException e) {
                throw new IBMSlmException("CODDB3013E", e);
            } catch (InstantiationException e) {
                throw new IBMSlmException("CODDB3013E", e);
            } catch (ClassCastException e) {
                throw new IBMSlmException("CODDB3013E", e);
            }
        }
        return dao;
    }

}
