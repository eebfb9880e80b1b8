/*
 * Hands out one cached OCLogger per name from a single static factory and its concurrent map. The
 * static getters all go through getInstance, which creates a logger lazily on first request and
 * keeps it for the life of the class.
 */
package com.huawei.cloudsop.snb.sdk.utils.log;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 日志出力类
 * 
 */
public final class OCLoggerFactory {
    
    private static final OCLoggerFactory FACTORY = new OCLoggerFactory();
    
    private final ConcurrentMap<String, OCLogger> instances = new ConcurrentHashMap<String, OCLogger>();
    
    /**
     * logger简单工厂方法：获取loger实例
     * @param clazz 要获取logger的类
     * @return OCLogger
     */
    public static OCLogger getLogger(Class<?> clazz) {
        // The key is the class name, so a class and its name string share one logger.
        return FACTORY.getInstance(clazz.getName());
    }
    
    /**
     * logger简单工厂方法：用一个字符查区分获取logger，比如2009Year
     * @param name 唯一名字字串
     * @return OCLogger
     */
    public static OCLogger getLogger(String name) {
        return FACTORY.getInstance(name);
    }
    
    /**
     * logger简单工厂方法：专门获取安全日志
     * @return OCLogger
     */
    public static OCLogger getSecurityLog() {
        // This is the same cache entry that getLogger("securityLogger") returns.
        return FACTORY.getInstance("securityLogger");
    }
    
    /**
     * 根据实例名获取实例对象
     * @param name 实例名
     * @return OCLogger
     */
    public OCLogger getInstance(String name) {
        // ConcurrentHashMap rejects a null key, so a null name throws NullPointerException here.
        OCLogger instance = this.instances.get(name);
        // 若不存在
        if (instance == null) {
            OCLogger logger = new OCLogger(name);
            // When two threads race, putIfAbsent keeps the first logger. The re-read then gives
            // both threads that same instance, and the losing thread's new logger is dropped.
            this.instances.putIfAbsent(name, logger);
            instance = this.instances.get(name);
        }
        
        return instance;
    }
    
}
