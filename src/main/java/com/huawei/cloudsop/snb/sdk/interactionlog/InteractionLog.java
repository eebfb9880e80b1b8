/*
 * Writes request and response traffic to the log as fixed blocks of lines, each tagged with
 * strings built once at construction from an optional bracketed filter and an interaction name.
 * Request entry points either read the method, URL and chosen headers from a servlet context or
 * take them directly, and they all end in printRequest. Response entry points take a
 * RestfulResponse, raw JSON text or parsed content, and they all end in printPlainResponse. Along
 * the way, headers and params are masked by MaskSensitiveValueUtil using the key lists in
 * SensitiveKeys, or serialized as plain JSON when no keys apply. Static helpers also build a URL
 * query string and merge body, path and query params into one JSONObject.
 */
package com.huawei.cloudsop.snb.sdk.interactionlog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.snb.sdk.utils.log.LogFormatBuilder;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class InteractionLog {
    private static final OCLogger LOG = OCLoggerFactory.getLogger(InteractionLog.class);
    /**
     * Stays empty unless a non-empty filter is given; it then becomes "[filter]: " and starts
     * every logged line.
     */
    private String logFilter = "";
    private String interactionName = "*";
    //all of the below are built from logFilter and interactionName in init().
    private String requestStart;
    private String responseStart;
    private String logPrefix;
    private String responseNull;

    public InteractionLog() {
        // The no-argument and one-argument forms use the filter "InteractionDetail"; "*" is the
        // default name.
        this("InteractionDetail", "*");
    }

    public InteractionLog(String interactionName) {
        this("InteractionDetail", interactionName);
    }

    public InteractionLog(String logFilter, String interactionName) {
        if (StringUtils.isNotEmpty(logFilter)) {
            this.logFilter = "[" + logFilter + "]: ";
        }
        //once interactionName is not empty or null, it's value will be set in parameter;
        // otherwise it stays "*", as with the no-argument constructor
        if (StringUtils.isNotEmpty(interactionName)) {
            this.interactionName = interactionName;
        }
        // Must run after both fields are settled, because the derived strings are fixed from then
        // on. Example: filter "InteractionDetail" and name "Login" give requestStart
        // "[InteractionDetail]: ----- Login Request -----" and logPrefix "[InteractionDetail]:
        // Login".
        init();
    }

    private void init() {
        requestStart = logFilter + "----- " + interactionName + " Request -----";
        responseStart = logFilter + "----- " + interactionName + " Response -----";
        logPrefix = logFilter + interactionName;
        responseNull = logPrefix + " Response : NULL";
    }

    public void printReceivedRequest(HttpContext context, List<String> headerKeys, JSONObject params, SensitiveKeys sensitiveKeys) {
        // Without a context or servlet request, the block is still logged with null method, URL
        // and headers, and the params still appear.
        if (null != context && null != context.getHttpServletRequest()) {
            Map<String, String> headers = new HashMap<>();
            if (CollectionUtils.isNotEmpty(headerKeys)) {
                for (String headerKey : headerKeys) {
                    // Only the listed headers are captured; a header absent from the request is
                    // stored with a null value.
                    headers.put(headerKey, context.getHttpServletRequest().getHeader(headerKey));
                }
            }
            String method = context.getHttpServletRequest().getMethod();
            StringBuffer urlBuffer = context.getHttpServletRequest().getRequestURL();
            // The servlet request URL does not include the query string.
            String url = urlBuffer == null ? null : urlBuffer.toString();
            printRequest(method, url, headers, params, sensitiveKeys);
        } else {
            printRequest(null, null, null, params, sensitiveKeys);
        }
    }

    public void printRequest(String method, String url, Map headers, Map params, SensitiveKeys sensitiveKeys) {
        printRequest(method, url, headers, (JSONObject) JSON.toJSON(params), sensitiveKeys);
    }

    public void printRequest(String method, String url, Map headers, JSONObject params, SensitiveKeys sensitiveKeys) {
        String headersStr = "";
        String paramsStr = "";
        if (headers != null) {
            // Masking happens only when the inHeaders list is non-empty; otherwise the map is
            // serialized as is. Null headers log as an empty string.
            headersStr = sensitiveKeys != null && CollectionUtils.isNotEmpty(sensitiveKeys.getInHeaders())
                    ? MaskSensitiveValueUtil.maskKeys(headers, sensitiveKeys.getInHeaders()) : JSON.toJSONString(headers);
        }
        if (params != null) {
            paramsStr = sensitiveKeys != null && CollectionUtils.isNotEmpty(sensitiveKeys.getInParams())
                    ? MaskSensitiveValueUtil.maskKeys(params, sensitiveKeys.getInParams()) : JSON.toJSONString(params);
        }

        LOG.info(requestStart);
        // StringUtils.upperCase returns null for a null method, so a request without context logs
        // "null null" here.
        LOG.info(logPrefix + " Request Url: " + StringUtils.upperCase(method) + " " + url);
        LOG.info(logPrefix + " Request Headers: " + headersStr);
        LOG.info(logPrefix + " Request Params: " + paramsStr);
    }

    public void printReceivedResponse(RestfulResponse response, SensitiveKeys sensitiveKeys) {
        // A null response logs a single NULL line and no Response header block.
        if (response == null) {
            LOG.info(responseNull);
            return;
        }

        int status = response.getStatus();
        Map headers = response.getRespHeaderMap();
        String content = response.getResponseContent();
        printReceivedResponse(status, headers, content, sensitiveKeys);
    }


    public void printReceivedResponse(int status, Map headers, String jsonContent, SensitiveKeys sensitiveKeys) {
        // Starts as an empty object, so when parsing fails the response is still printed, with
        // this empty object as its content.
        JSONObject contentJson = new JSONObject();
        try {
            contentJson = JSONObject.parseObject(jsonContent);
        } catch (JSONException e) {
            String msg = LogFormatBuilder.buildInternalError("parseContent",
                    "printReceivedResponse.parseResponseContent.JSONException", "catch JSONException, abort body params.");
            LOG.error("function = printReceivedResponse, msg = {}", msg);
        }

        printResponse(status, headers, contentJson, sensitiveKeys);
    }

    public void printReceivedPlainResponse(RestfulResponse response) {
        if (response == null) {
            LOG.info(responseNull);
            return;
        }

        int status = response.getStatus();
        Map headers = response.getRespHeaderMap();
        String content = response.getResponseContent();
        printPlainResponse(status, JSON.toJSONString(headers), content);
    }

    public void printResponse(int status, Map headers, JSONObject respContent, SensitiveKeys sensitiveKeys) {
        String plainContentStr = "";
        if (respContent != null) {
            // Body content is masked with the inParams keys; the inHeaders keys are passed on and
            // applied later to the headers.
            boolean existSensitiveKeysInParams = sensitiveKeys != null && CollectionUtils.isNotEmpty(sensitiveKeys.getInParams());
            plainContentStr = existSensitiveKeysInParams
                    ? MaskSensitiveValueUtil.maskKeys(respContent, sensitiveKeys.getInParams()) : JSON.toJSONString(respContent);
        }
        // A null SensitiveKeys gives a null list, which leaves the headers unmasked downstream.
        List<String> sensitiveKeysInHeaders = sensitiveKeys == null ? null : sensitiveKeys.getInHeaders();

        printResponseWithPlainContent(status, headers, plainContentStr, sensitiveKeysInHeaders);
    }

    public void printResponseWithPlainContent(int status, Map headers, String plainContentStr, List<String> sensitiveKeysInHeaders) {
        String plainHeadersStr = "";
        if (headers != null) {
            boolean existSensitiveKeysInHeaders = CollectionUtils.isNotEmpty(sensitiveKeysInHeaders);
            plainHeadersStr = existSensitiveKeysInHeaders
                    ? MaskSensitiveValueUtil.maskKeys(headers, sensitiveKeysInHeaders) : JSON.toJSONString(headers);
        }

        printPlainResponse(status, plainHeadersStr, plainContentStr);
    }

    /**
     * Logs the strings verbatim, so callers must mask them before calling.
     */
    public void printPlainResponse(int status, String headersStr, String content) {
        LOG.info(responseStart);
        LOG.info(logPrefix + " Response Status: " + status);
        LOG.info(logPrefix + " Response Headers: " + headersStr);
        LOG.info(logPrefix + " Response Content: " + content);
    }


    /**
     * 将query参数附带到原始url中.
     *
     * @param url           原始的url,query参数没有附带到url中
     * @param restParametes 原始的restful请求参数封装
     * @return 经过传入query参数拼接的url
     */
    public static String appendQueryParamsToUrl(String url, RestfulParametes restParametes) {
        // The param map of the request supplies the query parameters.
        Map<String, String> queryParams = restParametes.getParamMap();
        return appendQueryParamsToUrl(url, queryParams);
    }

    /**
     * 将query参数附带到原始url中.
     *
     * @param url         原始的url,query参数没有附带到url中
     * @param queryParams 请求url需要附带的query参数
     * @return 经过传入query参数拼接的url
     */
    public static String appendQueryParamsToUrl(String url, Map<String, String> queryParams) {
        // The url must be non-null; keys and values are appended as they are.
        StringBuilder urlBuilder = new StringBuilder(url);
        if (MapUtils.isNotEmpty(queryParams)) {
            urlBuilder.append("?");
            Iterator<Map.Entry<String, String>> entries = queryParams.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, String> entry = entries.next();
                urlBuilder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            String tmpUrl = urlBuilder.toString();
            // Drops the trailing "&". Example: "/v1/items" with {a=1, b=2} builds
            // "/v1/items?a=1&b=2&" and returns "/v1/items?a=1&b=2"; the pair order follows the
            // map's iteration order.
            return tmpUrl.substring(0, tmpUrl.length() - 1);
        } else {
            return urlBuilder.toString();
        }
    }

    /**
     * 适用于将请求中body参数rawData与pathParams和queryParams合并成params
     *
     * @param restParametes 原始的restful请求参数封装
     * @param pathParams    请求url中解析出的path参数
     * @return 合并body参数rawData与pathParams和queryParams的所有参数
     */
    public static JSONObject combineParams(RestfulParametes restParametes, Map pathParams) {
        return combineParams(restParametes.getRawData(), pathParams, restParametes.getParamMap());
    }

    /**
     * 适用于将请求中body参数rawData与pathParams和queryParams合并成params
     *
     * @param body        请求中携带的body参数, json字符串
     * @param pathParams  请求url中解析出的path参数
     * @param queryParams 请求url中携带的query参数
     * @return 合并body参数rawData与pathParams和queryParams的所有参数
     */
    public static JSONObject combineParams(String body, Map pathParams, Map queryParams) {
        // The later putAll calls overwrite earlier ones, so on a shared key the query value beats
        // the path value, which beats the body value.
        JSONObject params = new JSONObject();
        try {
            if (StringUtils.isNotEmpty(body)) {
                params = JSONObject.parseObject(body);
            }
        } catch (JSONException e) {
            // A malformed body is discarded and params stays the empty object, so only the path
            // and query values are returned.
            String msg = LogFormatBuilder.buildInternalError("combineParams",
                    "combineParams.parseBodyParam.JSONException", "catch JSONException, abort body params.");
            LOG.error("function = combineParams, msg = {}", msg);
        }
        if (MapUtils.isNotEmpty(pathParams)) {
            params.putAll(pathParams);
        }
        if (MapUtils.isNotEmpty(queryParams)) {
            params.putAll(queryParams);
        }
        return params;
    }
}
