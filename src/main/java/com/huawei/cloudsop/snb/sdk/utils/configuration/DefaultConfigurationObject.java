/*
 * Holds one nameSpace's content in two forms: a Properties set for key lookups and a text value
 * returned by getFileContent. Raw file text is kept with empty properties, while a Properties
 * instance is kept by reference and also rendered as text. Null or any other type leaves both
 * empty.
 */
package com.huawei.cloudsop.snb.sdk.utils.configuration;

import java.util.Map;
import java.util.Properties;

/**
 * The default implementation of ConfigurationObject
 */
public class DefaultConfigurationObject implements ConfigurationObject {

    private Properties properties;

    private String value;

    public DefaultConfigurationObject(Object contentObject) {
        reload(contentObject);
    }

    @Override
    public void reload(Object contentObject) {
        if (null == contentObject) {
            value = "";
            properties = new Properties();
        }
        if (contentObject instanceof String) {
            value = (String) contentObject;
            properties = new Properties();
        } else if (contentObject instanceof Properties) {
            StringBuilder builder = new StringBuilder(32);
            // Produces one "key = k, value = v" line per entry, in the Properties hash order.
            for (Map.Entry<Object, Object> aConfig : ((Properties) contentObject).entrySet()) {
                builder.append("key = ").append(aConfig.getKey()).append(", value = ")
                    .append(aConfig.getValue()).append('\n');
            }
            value = builder.toString();
            properties = (Properties) contentObject;
        } else {
            value = "";
            properties = new Properties();
        }
    }

    @Override
    public Properties getProperties() {
        return properties;
    }

    @Override
    public String getPropertyValue(String key) {
        return properties.getProperty(key) == null ? "" : properties.getProperty(key);
    }

    /**
     * A missing key becomes "", so Integer, Long and Double throw NumberFormatException while
     * Boolean yields false; "port=8080" with Integer.class gives 8080. Any other class casts the
     * stored object, giving null when the key is missing and ClassCastException on a mismatched
     * type.
     */
    @Override
    public <T> T getPropertyValue(String key, Class<T> clazz) {
        String propertyValue = properties.getProperty(key) == null ? "" : properties.getProperty(key);
        if (clazz == Integer.class) {
            return clazz.cast(Integer.parseInt(propertyValue));
        }
        if (clazz == Long.class) {
            return clazz.cast(Long.parseLong(propertyValue));
        }
        if (clazz == Double.class) {
            return clazz.cast(Double.parseDouble(propertyValue));
        }
        if (clazz == Boolean.class) {
            return clazz.cast(Boolean.parseBoolean(propertyValue));
        }
        return clazz.cast(properties.get(key));
    }

    @Override
    public String getFileContent() {
        return value;
    }

}
