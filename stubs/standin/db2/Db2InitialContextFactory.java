/*
 * Part of the DB2 stand-in: the JNDI naming of the application server that hosts ILMT core,
 * which can't be had here. Objects bound with bind() are found by InitialContext.lookup when
 * java.naming.factory.initial names this class.
 */
package standin.db2;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class Db2InitialContextFactory implements InitialContextFactory {

    private static final Map<String, Object> BINDINGS = new ConcurrentHashMap<String, Object>();

    public static void bind(String name, Object object) {
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Db2InitialContextFactory.class.getName());
        BINDINGS.put(name, object);
    }

    @Override
    public Context getInitialContext(Hashtable<?, ?> environment) {
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "lookup":
                        Object found = BINDINGS.get(String.valueOf(args[0]));
                        if (found == null) {
                            throw new NameNotFoundException(String.valueOf(args[0]));
                        }
                        return found;
                    case "close":
                        return null;
                    case "toString":
                        return "DB2 stand-in naming " + BINDINGS.keySet();
                    default:
                        throw new OperationNotSupportedException(method.getName());
                    }
                });
    }
}
