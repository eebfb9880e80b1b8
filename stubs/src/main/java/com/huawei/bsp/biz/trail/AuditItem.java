/*
 * Stand-in for the platform's audit-trail AuditItem: one audit record, written as JSON through its
 * getters.
 */
package com.huawei.bsp.biz.trail;

/**
 * Audit trail record.
 */
public class AuditItem {
    private AuditResult result;

    private LogSeverity severity;

    private String operation;

    private String detail;

    private String userId;

    private String userName;

    private String mainId;

    private String mainName;

    private String terminal;

    private String eventType;

    private String targetObj;

    public AuditItem() {
    }

    public AuditItem(AuditResult result, LogSeverity severity, String operation, String detail, String userId,
        String userName, String mainId, String mainName, String terminal, String eventType, String targetObj) {
        this.result = result;
        this.severity = severity;
        this.operation = operation;
        this.detail = detail;
        this.userId = userId;
        this.userName = userName;
        this.mainId = mainId;
        this.mainName = mainName;
        this.terminal = terminal;
        this.eventType = eventType;
        this.targetObj = targetObj;
    }

    /**
     * Outcome of the operation.
     */
    public enum AuditResult {
        SUCCESS, PARTIAL_SUCCESS, FAILURE
    }

    /**
     * Severity of the record.
     */
    public enum LogSeverity {
        INFO, WARNING, RISK
    }

    /**
     * Kind of event recorded.
     */
    public enum LogEventType {
        OPERATION
    }

    public AuditResult getResult() {
        return result;
    }

    public void setResult(AuditResult result) {
        this.result = result;
    }

    public LogSeverity getSeverity() {
        return severity;
    }

    public void setSeverity(LogSeverity severity) {
        this.severity = severity;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMainId() {
        return mainId;
    }

    public void setMainId(String mainId) {
        this.mainId = mainId;
    }

    public String getMainName() {
        return mainName;
    }

    public void setMainName(String mainName) {
        this.mainName = mainName;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getTargetObj() {
        return targetObj;
    }

    public void setTargetObj(String targetObj) {
        this.targetObj = targetObj;
    }
}
