/*
 * Stand-in for the platform's audit OperationLog: an audit log of a user's operation.
 */
package com.huawei.bsp.biz.audit.model;

import com.huawei.bsp.biz.audit.ann.AuditResult;
import com.huawei.bsp.biz.audit.ann.LogSeverity;

/**
 * Operation log: who did it, from which terminal, on which target.
 */
public class OperationLog extends AuditLog {
    private String userName;

    private String terminal;

    private String target;

    public OperationLog() {
    }

    public OperationLog(String operation, LogSeverity severity, String userName, String source, String terminal,
        String target, AuditResult result) {
        super(operation, severity, result, source);
        this.userName = userName;
        this.terminal = terminal;
        this.target = target;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
