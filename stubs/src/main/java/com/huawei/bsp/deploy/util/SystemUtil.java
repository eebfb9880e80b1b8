/*
 * Stand-in for the platform's deploy SystemUtil: reads one setting, as a system property, else the
 * environment variable of the same name.
 */
package com.huawei.bsp.deploy.util;

/**
 * Settings of the process.
 */
public final class SystemUtil {
    private SystemUtil() {
    }

    /**
     * The system property of this name, else the environment variable, read at call time.
     *
     * @param name setting name
     * @return its value, null when neither is set
     */
    public static String getenv(String name) {
        String value = System.getProperty(name);
        return (value != null) ? value : System.getenv(name);
    }
}
