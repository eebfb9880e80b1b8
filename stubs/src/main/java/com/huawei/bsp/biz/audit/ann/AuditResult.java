/*
 * Stand-in for the platform's audit AuditResult: the outcome an audit log records.
 */
package com.huawei.bsp.biz.audit.ann;

/**
 * Outcome of an audited operation.
 */
public enum AuditResult {
    SUCCESSFUL, FAILURE
}
