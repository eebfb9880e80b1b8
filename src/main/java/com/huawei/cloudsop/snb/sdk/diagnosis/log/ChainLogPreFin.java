package com.huawei.cloudsop.snb.sdk.diagnosis.log;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于日志、诊断模块记录函数的调用链
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
public @interface ChainLogPreFin {
    /**
     * diagFeature 诊断功能
     * 
     * @return String
     */
    String diagFeature() default "";

    /**
     * 是否是诊断点，默认是0 ，否定，1 接口型诊断点 ，2 任务型诊断点
     * 
     * @return int
     */
    int isDecisionPoint() default 0;
}
