/*
 * Stand-in for the platform's audit SystemLog: an audit log of the system's own operation.
 */
package com.huawei.bsp.biz.audit.model;

import com.huawei.bsp.biz.audit.ann.AuditResult;
import com.huawei.bsp.biz.audit.ann.LogSeverity;

/**
 * System log.
 */
public class SystemLog extends AuditLog {
    public SystemLog() {
    }

    public SystemLog(String operation, LogSeverity severity, AuditResult result, String source) {
        super(operation, severity, result, source);
    }
}
