package com.huawei.cloudsop.snb.sdk.diagnosis.log;

/**
 * Kind of a recorded call: synchronous, an asynchronous request, or a query of an asynchronous
 * request.
 */
public enum RequestType {
    SYNC_REQUEST("SYNC_REQUEST"),
    ASYNC_REQUEST("ASYNC_REQUEST"),
    ASYNC_QUERY("ASYNC_QUERY");

    private String name;

    RequestType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
