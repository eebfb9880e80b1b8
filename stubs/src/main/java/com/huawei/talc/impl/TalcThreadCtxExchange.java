/*
 * Stand-in for the platform's tracing TalcThreadCtxExchange: the trace context of a thread.
 */
package com.huawei.talc.impl;

/**
 * The trace context a request carries on its thread.
 */
public class TalcThreadCtxExchange {
    private final String traceID;

    public TalcThreadCtxExchange(String traceID) {
        this.traceID = traceID;
    }

    public String getTraceID() {
        return traceID;
    }
}
