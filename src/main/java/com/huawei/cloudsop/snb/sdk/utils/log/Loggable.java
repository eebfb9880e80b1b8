package com.huawei.cloudsop.snb.sdk.utils.log;

import com.huawei.bsp.biz.audit.ann.LogSeverity;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>Title: Loggable.java</p>
 * <p>Description: 对某一个方法进行记录日志的逻辑</p>
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Loggable {
    
    /**
     * 用于标识该方法产生的日志属于哪种类型
     */
    LogType type() default LogType.SYSTEM_LOG;
    
    /**
     * 该方法进行的操作描述
     */
    String operation() default "";

    /**
     * 日志级别，默认为WARNING
     */
    LogSeverity severity() default LogSeverity.WARNING;

    /**
     * 源ip，即相关操作来源于哪里
     */
    String source() default "";

    /**
     * 目标对象，该操作指向哪一对象
     */
    String target() default "";

    /**
     * 操作结果描述
     */
    String sDetail() default "";

    /**
     * 操作失败原因描述
     */
    String fDetail() default "";
    
}
