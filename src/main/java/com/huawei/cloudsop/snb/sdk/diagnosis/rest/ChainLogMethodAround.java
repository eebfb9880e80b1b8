/*
 * Marker annotation with no attributes, allowed only on methods and kept at runtime, so reflection
 * can detect it.
 */
package com.huawei.cloudsop.snb.sdk.diagnosis.rest;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Documented
public @interface ChainLogMethodAround {
};
