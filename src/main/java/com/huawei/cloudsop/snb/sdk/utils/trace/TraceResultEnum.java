/*
 * Outcome of a traced call; each constant carries the string code that TraceUtil writes under the
 * key result.
 */
package com.huawei.cloudsop.snb.sdk.utils.trace;

/**
 * 日志跟踪接口调用结果
 */
public enum TraceResultEnum {

    /** 成功 */
    SUCCESS("0"),
    /** 失败 */
    ERROR("1");

    private String code;

    private TraceResultEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }



}
