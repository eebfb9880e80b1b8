package com.huawei.cloudsop.snb.sdk.utils.configuration;

import java.util.Properties;

/**
 * Read access to one nameSpace's configuration, refreshed through reload.
 */
public interface ConfigurationObject {
    /**
     * contentObject is the raw entry from ConfigurationManager: Properties, a String or null.
     */
    void reload(Object contentObject);

    String getPropertyValue(String key);

    /**
     * Gets object by a key
     * 
     * @param <T> the type of the value
     * @param key the Object key
     * @param clazz the class of the value
     * @return object value
     */
    <T> T getPropertyValue(String key, Class<T> clazz);

    Properties getProperties();

    String getFileContent();

}
