/*
 * Hands out one cached ConfigurationObject per nameSpace, built from the file contents that the
 * shared ConfigurationManager loaded when this class was initialised. reload pushes the manager's
 * current contents into every cached object.
 */
package com.huawei.cloudsop.snb.sdk.utils.configuration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigurationFactory {

    private static final Map<String, ConfigurationObject> CONFIG_MAP = new ConcurrentHashMap<>(16);

    private static final ConfigurationManager CONFIGURATION_MANAGER = new ConfigurationManager();

    private ConfigurationFactory() {
    }

    public static ConfigurationManager getConfigurationManager() {
        return CONFIGURATION_MANAGER;
    }

    public static ConfigurationObject getConfigurationObject(String nameSpace) {
        ConfigurationObject configurationObject = CONFIG_MAP.get(nameSpace);
        Map<String, Object> fileContentMap = CONFIGURATION_MANAGER.getFileContentMap();
        if (null == configurationObject) {
            configurationObject = new DefaultConfigurationObject(fileContentMap.get(nameSpace));
            // putIfAbsent followed by a read-back means concurrent first callers all get the one
            // stored instance; an unknown nameSpace gets an empty object.
            CONFIG_MAP.putIfAbsent(nameSpace, configurationObject);
        }
        return CONFIG_MAP.get(nameSpace);
    }

    /**
     * Does not reread any files; it only updates objects already cached, and a nameSpace absent
     * from the map is reset to empty.
     */
    public static void reload() {
        Map<String, Object> fileContentMap = CONFIGURATION_MANAGER.getFileContentMap();
        for (Map.Entry<String, ConfigurationObject> entry : CONFIG_MAP.entrySet()) {
            ConfigurationObject configurationObject = entry.getValue();
            configurationObject.reload(fileContentMap.get(entry.getKey()));
        }
    }

}
