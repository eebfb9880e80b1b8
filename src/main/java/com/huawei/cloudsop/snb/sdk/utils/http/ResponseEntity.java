package com.huawei.cloudsop.snb.sdk.utils.http;

import java.util.Map;

/**
 * The answer of a Protocol client. retCode holds a RetCode name; content is the body text, or a
 * map for the EMPTY client.
 */
public class ResponseEntity {
    private String retCode;

    private int httpCode;

    private Object content;

    private Map<String, String> header;

    private String errorMsg;

    public ResponseEntity() {

    }

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
