/*
 * Stand-in for the platform's audit SecurityLog: a user's operation that matters for security.
 */
package com.huawei.bsp.biz.audit.model;

/**
 * Security log, an operation log sent to the security log service.
 */
public class SecurityLog extends OperationLog {
}
