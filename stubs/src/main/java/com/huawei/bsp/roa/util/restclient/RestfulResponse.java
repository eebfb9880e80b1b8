/*
 * Stand-in for the platform's ROA RestfulResponse: status, body and headers of an HTTP answer.
 */
package com.huawei.bsp.roa.util.restclient;

import java.util.Map;

/**
 * HTTP answer of a {@link Restful} call.
 */
public class RestfulResponse {
    private int status;

    private String responseContent;

    private Map<String, String> respHeaderMap;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getResponseContent() {
        return responseContent;
    }

    public void setResponseContent(String responseContent) {
        this.responseContent = responseContent;
    }

    public Map<String, String> getRespHeaderMap() {
        return respHeaderMap;
    }

    public void setRespHeaderMap(Map<String, String> respHeaderMap) {
        this.respHeaderMap = respHeaderMap;
    }
}
