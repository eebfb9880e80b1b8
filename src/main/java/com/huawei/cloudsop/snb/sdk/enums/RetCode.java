/*
 * Operation result codes, each holding a fixed integer that getCode returns, running from SUCCESS
 * (0) to NOT_AUTH (9) in declaration order.
 */
package com.huawei.cloudsop.snb.sdk.enums;

public enum RetCode {
    SUCCESS(0), ERROR_PARAMETER(1), SEND_ASYN_REQUEST(2), SUCCESS_WITH_WARN(3), FAILED_FOR_DEPENDS_ERROR(4), FAILED_FOR_INNER_ERROR(5), BATCH_OPER_FAILED_FOR_DEPENDS_ERROR(6), BATCH_OPER_FAILED_FOR_INNER_ERROR(7), SERVICE_ABILITY_REACH_MAX(8), NOT_AUTH(9);

    private int code;

    RetCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
};
