/*
 * Stand-in for the platform's deploy DefaultEnvUtil: the deployment settings of the process
 * (APP_ROOT, APP_NAME, APP_CONF_FILE, OSS_LANG, FLOAT_SERVER_NAME), read at call time.
 */
package com.huawei.bsp.deploy.util;

import java.util.Locale;

/**
 * Deployment settings.
 */
public final class DefaultEnvUtil {
    private static final String DEFAULT_LANG = "en_US";

    private static final String DEFAULT_FLOAT_SERVER_NAME = "127.0.0.1";

    private DefaultEnvUtil() {
    }

    /**
     * @return APP_ROOT, the install folder of the service, null when unset
     */
    public static String getAppRoot() {
        return SystemUtil.getenv("APP_ROOT");
    }

    /**
     * @return APP_NAME, null when unset
     */
    public static String getAppName() {
        return SystemUtil.getenv("APP_NAME");
    }

    /**
     * @return APP_CONF_FILE, the path of the service's JSON conf file, null when unset
     */
    public static String getAppConfFile() {
        return SystemUtil.getenv("APP_CONF_FILE");
    }

    /**
     * @return OSS_LANG such as en_US or zh_CN, en_US when unset or blank
     */
    public static String getOssLang() {
        String lang = SystemUtil.getenv("OSS_LANG");
        return (lang == null || lang.trim().isEmpty()) ? DEFAULT_LANG : lang.trim();
    }

    /**
     * @return the locale of OSS_LANG (language_COUNTRY)
     */
    public static Locale getOssLocale() {
        String[] parts = getOssLang().split("[_-]", 2);
        return (parts.length == 2) ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /**
     * @return FLOAT_SERVER_NAME, the host name or address the node is reached by, 127.0.0.1 when
     *     unset
     */
    public static String getLocalHostFloatServerName() {
        String name = SystemUtil.getenv("FLOAT_SERVER_NAME");
        return (name == null || name.trim().isEmpty()) ? DEFAULT_FLOAT_SERVER_NAME : name.trim();
    }
}
