package com.huawei.cloudsop.snb.sdk.utils.http;

import java.util.List;
import java.util.Map;

import org.apache.hc.core5.http.NameValuePair;

/**
 * One request handed to a Protocol client: URL, request type, headers, and a body given either as
 * raw content or as name-value pairs, plus the node it targets.
 */
public class RequestEntity {
    private String url;

    private RequestType reqType;

    private Map<String, String> header;

    private String content;

    private List<NameValuePair> nameValuePairs;

    private Node node;

    public RequestEntity() {

    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public RequestType getReqType() {
        return reqType;
    }

    public void setReqType(RequestType reqType) {
        this.reqType = reqType;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<NameValuePair> getNameValuePairs() {
        return nameValuePairs;
    }

    public void setNameValuePairs(List<NameValuePair> nameValuePairs) {
        this.nameValuePairs = nameValuePairs;
    }

    public Node getNode() {
        return node;
    }

    public void setNode(Node node) {
        this.node = node;
    }
}
