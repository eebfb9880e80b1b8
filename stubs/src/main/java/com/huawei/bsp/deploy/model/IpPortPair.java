/*
 * Stand-in for the platform's deploy IpPortPair: an address of a process.
 */
package com.huawei.bsp.deploy.model;

/**
 * An IP address and a port.
 */
public class IpPortPair {
    private final String ip;

    private final int port;

    public IpPortPair(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return ip + ":" + port;
    }
}
