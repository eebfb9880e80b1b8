/*
 * Stand-in for the platform's deploy AppVersionUtil: the process name (PROCESS_NAME), the database
 * types (DB_TYPE, comma separated) and the processes' addresses listed in the APP_CONF_FILE JSON
 * ("processes": entries with "name", "ip", "port").
 */
package com.huawei.bsp.deploy.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.deploy.model.IpPortPair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Facts about the running process.
 */
public final class AppVersionUtil {
    private static final AppVersionUtil INSTANCE = new AppVersionUtil();

    private AppVersionUtil() {
    }

    public static AppVersionUtil getInstance() {
        return INSTANCE;
    }

    /**
     * @return PROCESS_NAME, null when unset
     */
    public static String getProcessName() {
        return SystemUtil.getenv("PROCESS_NAME");
    }

    /**
     * @return the database types of DB_TYPE in order, empty when unset
     */
    public List<String> getDbTypes() {
        String value = SystemUtil.getenv("DB_TYPE");
        if (value == null) {
            return Collections.emptyList();
        }
        List<String> types = new ArrayList<>();
        for (String type : value.split(",")) {
            if (!type.trim().isEmpty()) {
                types.add(type.trim());
            }
        }
        return types;
    }

    /**
     * @return the first database type of DB_TYPE, null when unset
     */
    public String getDbType() {
        List<String> types = getDbTypes();
        return types.isEmpty() ? null : types.get(0);
    }

    /**
     * The address of a process, from the "processes" of the APP_CONF_FILE JSON (an array or an
     * object of entries, each with "name", "ip" and "port").
     *
     * @param processName process name
     * @return its address, null when it is not listed
     */
    public IpPortPair getProcessIRAddress(String processName) {
        if (processName == null) {
            return null;
        }
        JsonNode processes = JsonFileUtil.getJsonObject("processes",
            JsonFileUtil.getJsonString(DefaultEnvUtil.getAppConfFile()));
        if (processes == null) {
            return null;
        }
        for (JsonNode process : processes) {
            JsonNode ip = process.get("ip");
            if (processName.equals(process.path("name").asText(null)) && ip != null) {
                return new IpPortPair(ip.asText(), process.path("port").asInt(0));
            }
        }
        return null;
    }
}
