/*
 * Integer return codes from 0 to 7, with OK at 0; Response uses a separate RetCode enum, not this
 * interface.
 */
package com.huawei.cloudsop.snb.sdk.constant;

public interface RetCode {
    int OK = 0;
    int PARAM_INVALID = 1;
    int ACCEPT = 2;
    int WARN = 3;
    int SUBSERVICE_ERROR = 4;
    int INNER_ERROR = 5;
    int BATCH_SUBSERVICE_ERROR = 6;
    int BATCH_INNER_ERROR = 7;
}
