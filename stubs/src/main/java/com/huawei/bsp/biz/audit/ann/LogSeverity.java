/*
 * Stand-in for the platform's audit LogSeverity: the severity of an audit log (same levels as the
 * SDK's AuditLogMo.LevelEnum).
 */
package com.huawei.bsp.biz.audit.ann;

/**
 * Audit log severity.
 */
public enum LogSeverity {
    WARNING, MINOR, RISK
}
