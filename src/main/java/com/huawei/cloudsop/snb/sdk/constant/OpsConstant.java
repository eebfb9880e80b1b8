/*
 * Keys, markers and limits for operation tracing, several of whose keys start with x-trace. The
 * status values here are strings, unlike the integer HTTP codes in Constant.
 */
package com.huawei.cloudsop.snb.sdk.constant;

public interface OpsConstant {

    /**
     * 0b01111111 is 127, the same value as MAX_TINYINT.
     */
    int INVAILD = 0b01111111;
    int SUCCESS = 0;

    String SUCCESS_STATUS = "200";
    String FAILED_STATUS = "500";

    String BIZ_ID = "x-trace-bizid";
    String BIZ_ID_PREFIX = "ops:";
    String BIZ_TYPE = "x-trace-business";
    String DEFAULT_TENANT_NAME = "-";
    String BIZ_SOURCE = "x-trace-source";
    String BIZ_USER = "x-user-id";
    String O_BIZ_USER = "O-User-Id";
    String O_TENANT_ID = "O-Tenant-Id";
    String TENANT_NAME = "Tenant-Name";
    String X_TENANT_ID = "X-Tenant-Id";
    String TRACE_ID = "x-trace-id";
    String BIZ_START_API = "bizStart";
    String BIZ_SUB = "bizSub";
    String TRACE_ENABLED = "x-trace-enabled";
    String JOB_ID_USED = "x-trace-jobidused";
    String BOUND_FILE_ID = "x-trace-boundfilename";
    String IS_BOUND_REQUEST = "x-trace-isboundrequest";
    String TRACE_PREFIX = "x-trace";

    String ELLIPSIS = "......";
    int MAX_LENGTH = 500;

    /**
     * These three values form a three-state flag: 0 for false, 1 for true and 2 for not yet
     * decided.
     */
    int DECISION_POINT_NOT_SET = 2;
    int DECISION_POINT_TRUE = 1;
    int DECISION_POINT_FALSE = 0;

    int MAX_TINYINT = 127;
}
