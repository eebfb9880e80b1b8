package com.huawei.cloudsop.snb.sdk.utils.http;

import java.util.HashMap;
import java.util.Map;

/**
 * The target of a request: its ip, its port and extended properties that the clients fill in
 * (for example "httpCode" after a request).
 */
public class Node {
    private String ip;

    private String port;

    private Map<String, String> extProperties = new HashMap<>();

    public Node() {

    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public Map<String, String> getExtProperties() {
        return extProperties;
    }

    public void setExtProperties(Map<String, String> extProperties) {
        this.extProperties = extProperties;
    }

    /**
     * Adds or replaces one extended property.
     *
     * @param key property name
     * @param value property value
     */
    public void putExtPropertie(String key, String value) {
        this.extProperties.put(key, value);
    }
}
