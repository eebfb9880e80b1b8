package com.huawei.cloudsop.snb.sdk.utils.trace;

/**
 * 日志跟踪业务处理结果
 */
public enum BusinessResultEnum {

    /** 成功 */
    SUCCESS("0"),
    /** 失败 */
    ERROR("1");

    /**
     * Written as the "resultCode" trace field by TraceUtil.
     */
    private String code;

    private BusinessResultEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }
}
