/*
 * Stand-in for the platform's OssLogFactory: hands out OssLog loggers by class or name.
 */
package com.huawei.bsp.log;

/**
 * Factory of {@link OssLog}.
 */
public final class OssLogFactory {
    private OssLogFactory() {
    }

    public static OssLog getLogger(Class<?> clazz) {
        return new OssLog(clazz.getName());
    }

    public static OssLog getLog(Class<?> clazz) {
        return new OssLog(clazz.getName());
    }

    public static OssLog getLog(String name) {
        return new OssLog(name);
    }
}
