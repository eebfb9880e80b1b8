/*
 * Stand-in for the platform's MyBatis MapperManager: mappers of the databases the host registers
 * by name (register(dbName, SqlSessionFactory)). Each call of a mapper method runs in its own
 * SqlSession of that factory (mybatis-spring's SqlSessionTemplate), committed when not in a Spring
 * transaction; MyBatis errors reach the caller as Spring's DataAccessException.
 */
package com.huawei.bsp.mybatis.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ibatis.binding.BindingException;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionTemplate;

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
        return new SqlSessionTemplate(factory).getMapper(type);
    }
}
