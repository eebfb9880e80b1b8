/*
 * Stand-in for the platform's ROA RestfulParametes: headers, query parameters and raw body of
 * one call.
 */
package com.huawei.bsp.roa.util.restclient;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters. The header map and the context headers are both sent, the header map
 * winning on a shared name; the parameter map is sent as the query string.
 */
public class RestfulParametes {
    private Map<String, String> headerMap;

    private Map<String, String> paramMap;

    private String rawData;

    private final Map<String, String> httpContextHeaders = new LinkedHashMap<>();

    public Map<String, String> getHeaderMap() {
        return headerMap;
    }

    public void setHeaderMap(Map<String, String> headerMap) {
        this.headerMap = headerMap;
    }

    public Map<String, String> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, String> paramMap) {
        this.paramMap = paramMap;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    /**
     * Adds a header kept apart from the header map, so a later setHeaderMap does not drop it.
     *
     * @param key header name
     * @param value header value
     */
    public void putHttpContextHeader(String key, String value) {
        httpContextHeaders.put(key, value);
    }

    Map<String, String> getHttpContextHeaders() {
        return httpContextHeaders;
    }
}
