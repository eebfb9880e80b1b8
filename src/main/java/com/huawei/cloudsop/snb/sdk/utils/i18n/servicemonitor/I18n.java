package com.huawei.cloudsop.snb.sdk.utils.i18n.servicemonitor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method whose return value I18nAspect translates.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface I18n {
    /**
     * Bean name of the I18nCache that holds the translations.
     */
    String dbName();

    /**
     * Type the translated JSON is read back into when the method does not return a String.
     */
    Class<?> type() default Object.class;
}
