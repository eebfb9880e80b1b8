/*
 * Stand-in for the platform's audit AuditLog: the fields every audit log carries, written as
 * JSON through its getters.
 */
package com.huawei.bsp.biz.audit.model;

import com.huawei.bsp.biz.audit.ann.AuditResult;
import com.huawei.bsp.biz.audit.ann.LogSeverity;

/**
 * Base of the audit logs.
 */
public class AuditLog {
    private String operation;

    private LogSeverity severity;

    private AuditResult result;

    private String source;

    private String detail;

    public AuditLog() {
    }

    public AuditLog(String operation, LogSeverity severity, AuditResult result, String source) {
        this.operation = operation;
        this.severity = severity;
        this.result = result;
        this.source = source;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public LogSeverity getSeverity() {
        return severity;
    }

    public void setSeverity(LogSeverity severity) {
        this.severity = severity;
    }

    public AuditResult getResult() {
        return result;
    }

    public void setResult(AuditResult result) {
        this.result = result;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
