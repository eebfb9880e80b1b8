package com.huawei.cloudsop.snb.sdk.utils.log;

/**
 * <p>Title: LogType.java</p>
 * <p>Description: 标识日志分类的枚举类
 */

public enum LogType {
    /**
     * SYSTEM_LOG is the default type in Loggable.
     */
    SYSTEM_LOG, OPERATION_LOG;
}
