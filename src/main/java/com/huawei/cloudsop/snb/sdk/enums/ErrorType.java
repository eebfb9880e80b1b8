package com.huawei.cloudsop.snb.sdk.enums;

/**
 * Error types, the same ones LogFormatBuilder writes as "error type".
 */
public enum ErrorType {
    PARAMETER_INVALID("PARAMETER_INVALID"),
    INTERNAL_EXCEPTION("INTERNAL_EXCEPTION"),
    THIRD_SYS_EXCEPTION("THIRD_SYS_EXCEPTION"),
    DB_EXCEPTION("DB_EXCEPTION");

    private String type;

    ErrorType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
