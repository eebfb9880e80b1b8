package com.huawei.cloudsop.snb.sdk.utils.http;

/**
 * Three-state outcome. RUNNING means the work is unfinished, so it counts as neither success nor
 * error.
 */
public enum RetCode
{
    /** 成功 **/
    SUCCESS,
    /** 错误 **/
    ERROR,
    /** 执行中 **/
    RUNNING,
}
