/*
 * Pairs a long time with a message text as a bean. It has a no-argument constructor and a setter
 * for each field so that JSON can be mapped onto it.
 */
package com.huawei.cloudsop.snb.sdk.diagnosis.log;

/**
 * A health record of the diagnosis log, written as JSON.
 */
public class HealthStatus {
    /**
     * The unit is not fixed by this class; an unset value reads 0.
     */
    private long time;

    private String message;

    public HealthStatus() {

    }

    public HealthStatus(long time, String message) {
        this.time = time;
        this.message = message;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
