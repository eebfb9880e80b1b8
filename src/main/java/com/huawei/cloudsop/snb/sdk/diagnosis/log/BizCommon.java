/*
 * Holds the seven text fields of a business-diagnosis record, with plain getters and setters and
 * no checks. Every field, the times included, is kept as a String, so no date format is imposed
 * here.
 */
package com.huawei.cloudsop.snb.sdk.diagnosis.log;

/**
 * Fields shared by the diagnosis entities BizInfo and BizSeqTemp.
 */
public class BizCommon {
    private String bizSeqId;

    private String bizType;

    private String nodeIp;

    /**
     * Free text; this class neither parses it nor checks that it comes before endTime.
     */
    private String startTime;

    private String endTime;

    /**
     * Kept as given; the class puts no set of allowed values on it.
     */
    private String resultStatus;

    private String resultDesc;

    public BizCommon() {

    }

    /**
     * Sets five of the seven fields. bizType and nodeIp stay null until their setters are called.
     */
    public BizCommon(String bizSeqId, String startTime, String endTime, String resultStatus, String resultDesc) {
        this.bizSeqId = bizSeqId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.resultStatus = resultStatus;
        this.resultDesc = resultDesc;
    }

    public String getBizSeqId() {
        return bizSeqId;
    }

    public void setBizSeqId(String bizSeqId) {
        this.bizSeqId = bizSeqId;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getNodeIp() {
        return nodeIp;
    }

    public void setNodeIp(String nodeIp) {
        this.nodeIp = nodeIp;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }
}
