/*
 * Mutable record of one REST call for logging: tenant, URL, method, callee, job id, request type,
 * status code, result text, payloads and extra trace entries. The constructors cover the full
 * form, the form without callee, an empty form, and two forms that take the status from a RetCode.
 * requestType starts as SYNC_REQUEST and opStatus as 0 unless a constructor or setter changes
 * them.
 */
package com.huawei.cloudsop.snb.sdk.diagnosis.log;

import com.huawei.cloudsop.snb.sdk.enums.RetCode;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点类
 */
public class RestCallInfo
{
    private String jobId;
    private String tenantName;
    private String url;
    /**
     * Typed Object, so it is stored and returned exactly as the caller gave it.
     */
    private Object method;
    private String callee;
    /**
     * Default for the constructors that take no type; the six-argument constructor overwrites it,
     * even with null.
     */
    private RequestType requestType = RequestType.SYNC_REQUEST;
    /**
     * 0 unless taken from RetCode.getCode or set later.
     */
    private int opStatus;
    private String resultDesc;
    private String resultStatus;
    /**
     * Starts empty and non-null; addAdditionalInfos writes into whichever map is held at the time.
     */
    private Map<String, String> additionalProperties = new HashMap<>();
    private String reqData;
    private String rspData;
    
    public RestCallInfo(String tenantName, String url, Object method, String callee,
                        String jobId, RequestType requestType)
    {
        this.tenantName = tenantName;
        this.url = url;
        this.method = method;
        this.jobId = jobId;
        this.requestType = requestType;
        this.callee = callee;
        // 默认为0
        this.opStatus = 0;
    }

    public RestCallInfo(String tenantName, String url, Object method, String jobId, RequestType requestType)
    {
        // callee stays null in this form.
        this(tenantName, url, method, null, jobId, requestType);
    }

    public RestCallInfo()
    {
        requestType = RequestType.SYNC_REQUEST;
        // 默认为0
        this.opStatus = 0;
    }

    /**
     * 构造器，该构造器表示一次url请求的结果，当请求失败时，描述该详细信息
     *
     * @param url    root url
     * @param method 被调用的method
     * @param ret    请求返回的code和desc
     */
    public RestCallInfo(String url, Object method, RetCode ret)
    {
        requestType = RequestType.SYNC_REQUEST;
        // ret must be non-null; only its code is kept here, not its description.
        this.opStatus = ret.getCode();
        this.url = url;
        this.method = method;
    }

    /**
     * 构造器，如果出错，则记录该出错信息
     *
     * @param url    root url
     * @param method 被调用的method
     * @param ret    请求返回的code和desc
     * @param callee 被调用方
     */
    public RestCallInfo(String url, Object method, RetCode ret, String callee)
    {
        requestType = RequestType.SYNC_REQUEST;
        this.opStatus = ret.getCode();
        this.url = url;
        this.method = method;
        this.callee = callee;
    }

    /**
     * 向日志添加附加信息
     */
    public void addAdditionalInfos(String boundFileName, String isBoundRequest)
    {
        // Adds or overwrites these two entries and keeps any other entries already in the map.
        this.additionalProperties.put("x-trace-boundfilename",
                boundFileName);
        this.additionalProperties.put("x-trace-isboundrequest",
                isBoundRequest);
    }

    /**
     * 向日志添加boundfileName
     */
    public void setBoundFileName(String boundFileName)
    {
        // Replaces the whole map, so an earlier isboundrequest entry, or a map given to
        // setAdditionalProperties, is no longer held here.
        Map<String, String> additionalInfos = new HashMap<>();
        additionalInfos.put("x-trace-boundfilename", boundFileName);
        this.additionalProperties = additionalInfos;
    }

    public String getTenantName()
    {
        return tenantName;
    }

    public void setTenantName(String tenantName)
    {
        this.tenantName = tenantName;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public Object getMethod()
    {
        return method;
    }

    public void setMethod(Object method)
    {
        this.method = method;
    }

    public String getCallee()
    {
        return callee;
    }

    public void setCallee(String callee)
    {
        this.callee = callee;
    }

    public String getJobId()
    {
        return jobId;
    }

    public void setJobId(String jobId)
    {
        this.jobId = jobId;
    }

    public RequestType getRequestType()
    {
        return requestType;
    }

    public void setRequestType(RequestType requestType)
    {
        this.requestType = requestType;
    }

    public String getResultDesc()
    {
        return resultDesc;
    }

    public void setResultDesc(String resultDesc)
    {
        this.resultDesc = resultDesc;
    }

    public String getResultStatus()
    {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus)
    {
        this.resultStatus = resultStatus;
    }

    public String getReqData()
    {
        return reqData;
    }

    public void setReqData(String reqData)
    {
        this.reqData = reqData;
    }

    public String getRspData()
    {
        return rspData;
    }

    public void setRspData(String rspData)
    {
        this.rspData = rspData;
    }

    public int getOpStatus()
    {
        return opStatus;
    }

    public void setOpStatus(int opStatus)
    {
        this.opStatus = opStatus;
    }

    public Map<String, String> getAdditionalProperties()
    {
        // Returns the held map itself, so changes made by the caller show up in this object.
        return additionalProperties;
    }

    public void setAdditionalProperties(Map<String, String> additionalProperties)
    {
        // Keeps the given reference rather than a copy.
        this.additionalProperties = additionalProperties;
    }
}
