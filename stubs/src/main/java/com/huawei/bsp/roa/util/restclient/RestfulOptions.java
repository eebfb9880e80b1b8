/*
 * Stand-in for the platform's ROA RestfulOptions: the target host and port of one call.
 */
package com.huawei.bsp.roa.util.restclient;

/**
 * Target of a call. A blank host or a port of 0 or less falls back to the IR_ADDRESS setting.
 */
public class RestfulOptions {
    private String host;

    private int port;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
