/*
 * Stand-in for the platform's MyBatis MapperManager: mappers of the databases the host registers
 * by name (register(dbName, SqlSessionFactory)). Each call of a mapper method runs in its own
 * SqlSession of that factory, committed when the call returns.
 */
package com.huawei.bsp.mybatis.session;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ibatis.binding.BindingException;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;

/**
 * Gives the mappers of named databases.
 */
public class MapperManager {
    private static final Map<String, SqlSessionFactory> FACTORIES = new ConcurrentHashMap<>();

    /**
     * Registers (or replaces) the database of a name.
     *
     * @param dbName database name the SDK's callers use
     * @param factory its session factory
     */
    public static void register(String dbName, SqlSessionFactory factory) {
        FACTORIES.put(dbName, factory);
    }

    /**
     * @param dbName database name
     * @return its session factory
     * @throws IllegalStateException when no database of that name is registered
     */
    public static SqlSessionFactory getSqlSessionFactory(String dbName) {
        SqlSessionFactory factory = (dbName == null) ? null : FACTORIES.get(dbName);
        if (factory == null) {
            throw new IllegalStateException("no database registered as " + dbName);
        }
        return factory;
    }

    /**
     * @param type mapper interface, known to the database's configuration
     * @param dbName database name
     * @param <T> mapper type
     * @return a mapper whose every call runs in a session of its own
     */
    public <T> T getMapper(Class<T> type, String dbName) {
        SqlSessionFactory factory = getSqlSessionFactory(dbName);
        if (!factory.getConfiguration().hasMapper(type)) {
            throw new BindingException("Type " + type + " is not known to the database " + dbName);
        }
        InvocationHandler handler = new SessionPerCall<>(type, dbName, factory);
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }

    private static final class SessionPerCall<T> implements InvocationHandler {
        private final Class<T> type;

        private final String dbName;

        private final SqlSessionFactory factory;

        SessionPerCall(Class<T> type, String dbName, SqlSessionFactory factory) {
            this.type = type;
            this.dbName = dbName;
            this.factory = factory;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return "mapper " + type.getName() + " of " + dbName;
                }
            }
            try (SqlSession session = factory.openSession()) {
                Object result = method.invoke(session.getMapper(type), args);
                session.commit();
                return result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
