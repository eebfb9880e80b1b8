package com.huawei.cloudsop.snb.sdk.diagnosis.log;

import java.util.Map;

/**
 * 诊断的可选实体
 * 
 * 
 */
public class BizSeqTemp extends BizCommon {
    /**
     * bizCompId
     */
    private String bizCompId;

    /**
     * jobId
     */
    private String jobId;

    /**
     * 区域id
     */
    private String regionId;

    /**
     * opStatus
     */
    private int opStatus;

    /**
     * input
     */
    private String input;

    /**
     * output
     */
    private String output;

    /**
     * 任务类型
     */
    private String taskType;

    /**
     * 调用者的服务名
     */
    private String caller;

    /**
     * 被调者的服务名
     */
    private String callee;

    /**
     * 操作方法
     */
    private String method;

    /**
     * 是否是诊断点 0代表不是，1代表接口型诊断点，2代表任务型诊断点
     */
    private int isDecisionPoint;

    /**
     * 特殊属性字段
     */
    private Map<String, String> additionalProperties;

    /**
     * BizSeqTemp
     * 
     * @param bizSeqId
     *            String
     * @param bizCompId
     *            String
     * @param jobId
     *            String
     * @param regionId
     *            String
     * @param startTime
     *            String
     * @param endTime
     *            String
     * @param opStatus
     *            int
     * @param resultStatus
     *            String
     * @param resultDesc
     *            String
     * @param input
     *            String
     * @param output
     *            String
     * @param taskType
     *            String
     * @param caller
     *            String
     * @param method
     *            String
     * @param additionalProperties
     *            Map
     * @param isDecisionPoint
     *            int
     * @param callee
     *            String
     */
    public BizSeqTemp(String bizSeqId, String bizCompId, String jobId, String regionId, String startTime,
            String endTime, int opStatus, String resultStatus, String resultDesc, String input, String output,
            String taskType, String caller, String method, Map<String, String> additionalProperties,
            int isDecisionPoint, String callee) {
        // Same as the sixteen-argument constructor, plus callee. OperationUtil.createRecord uses
        // this one and passes the callee from RestCallInfo.
        this(bizSeqId, bizCompId, jobId, regionId, startTime, endTime, opStatus, resultStatus, resultDesc, input, output,
                taskType, caller, method, additionalProperties, isDecisionPoint);
        this.callee = callee;
    }

    /**
     * BizSeqTemp
     * 
     * @param bizSeqId
     *            String
     * @param bizCompId
     *            String
     * @param jobId
     *            String
     * @param regionId
     *            String
     * @param startTime
     *            String
     * @param endTime
     *            String
     * @param opStatus
     *            int
     * @param resultStatus
     *            String
     * @param resultDesc
     *            String
     * @param input
     *            String
     * @param output
     *            String
     * @param taskType
     *            String
     * @param caller
     *            String
     * @param method
     *            String
     * @param additionalProperties
     *            Map
     * @param isDecisionPoint
     *            int
     */
    public BizSeqTemp(String bizSeqId, String bizCompId, String jobId, String regionId, String startTime,
            String endTime, int opStatus, String resultStatus, String resultDesc, String input, String output,
            String taskType, String caller, String method, Map<String, String> additionalProperties,
            int isDecisionPoint) {
        // bizSeqId, the start and end times and the result fields are kept by BizCommon. The rest
        // are this class's own.
        super(bizSeqId, startTime, endTime, resultStatus, resultDesc);
        this.bizCompId = bizCompId;
        this.jobId = jobId;
        this.regionId = regionId;
        // OperationUtil passes 127 here in place of any negative status.
        this.opStatus = opStatus;
        this.input = input;
        this.output = output;
        // OperationUtil stores TaskType.getType() here: INTERIM for a normal ASYNC_REQUEST, FINAL
        // for everything else.
        this.taskType = taskType;
        this.caller = caller;
        this.method = method;
        // The map is stored as given, not copied. Later changes by the caller show up in this
        // record.
        this.additionalProperties = additionalProperties;
        // No range check here. OperationUtil.setIsDecisionPoint is where values outside 0 to 2 are
        // mapped to 2.
        this.isDecisionPoint = isDecisionPoint;
    }

    /**
     * BizSeqTemp
     */
    public BizSeqTemp() {
        // Leaves strings and the map null and opStatus and isDecisionPoint at 0, meaning not a
        // decision point.
        super();
    }

    /**
     * getIsDecisionPoint
     * 
     * @return int
     */
    public int getIsDecisionPoint() {
        return isDecisionPoint;
    }

    /**
     * setIsDecisionPoint
     * 
     * @param isDecisionPoint
     *            int
     */
    public void setIsDecisionPoint(int isDecisionPoint) {
        // Accepts any int. The 0, 1 and 2 meaning holds only for values that come through
        // OperationUtil.
        this.isDecisionPoint = isDecisionPoint;
    }

    /**
     * getAdditionalProperties
     * 
     * @return Map
     */
    public Map<String, String> getAdditionalProperties() {
        return additionalProperties;
    }

    /**
     * setAdditionalProperties
     * 
     * @param additionalProperties
     *            Map
     */
    public void setAdditionalProperties(Map<String, String> additionalProperties) {
        this.additionalProperties = additionalProperties;
    }

    /**
     * getCaller
     * 
     * @return String
     */
    public String getCaller() {
        return caller;
    }

    /**
     * setCaller
     * 
     * @param caller
     *            String
     */
    public void setCaller(String caller) {
        this.caller = caller;
    }

    /**
     * getBizCompId
     * 
     * @return String
     */
    public String getBizCompId() {
        return bizCompId;
    }

    /**
     * setBizCompId
     * 
     * @param bizCompId
     *            String
     */
    public void setBizCompId(String bizCompId) {
        this.bizCompId = bizCompId;
    }

    /**
     * getJobId
     * 
     * @return String
     */
    public String getJobId() {
        return jobId;
    }

    /**
     * setJobId
     * 
     * @param jobId
     *            String
     */
    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    /**
     * getRegionId
     * 
     * @return String
     */
    public String getRegionId() {
        return regionId;
    }

    /**
     * setRegionId
     * 
     * @param regionId
     *            String
     */
    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    /**
     * getOpStatus
     * 
     * @return int
     */
    public int getOpStatus() {
        return opStatus;
    }

    /**
     * setOpStatus
     * 
     * @param opStatus
     *            int
     */
    public void setOpStatus(int opStatus) {
        this.opStatus = opStatus;
    }

    /**
     * getInput
     * 
     * @return String
     */
    public String getInput() {
        return input;
    }

    /**
     * setInput
     * 
     * @param input
     *            String
     */
    public void setInput(String input) {
        this.input = input;
    }

    /**
     * getOutput
     * 
     * @return String
     */
    public String getOutput() {
        return output;
    }

    /**
     * setOutput
     * 
     * @param output
     *            String
     */
    public void setOutput(String output) {
        this.output = output;
    }

    /**
     * getTaskType
     * 
     * @return String
     */
    public String getTaskType() {
        return taskType;
    }

    /**
     * setTaskType
     * 
     * @param taskType
     *            String
     */
    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    /**
     * getMethod
     * 
     * @return String
     */
    public String getMethod() {
        return method;
    }

    /**
     * setMethod
     * 
     * @param method
     *            String
     */
    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * getCallee
     * 
     * @return String
     */
    public String getCallee() {
        return callee;
    }

    /**
     * setCallee
     * 
     * @param callee
     *            String
     */
    public void setCallee(String callee) {
        this.callee = callee;
    }

    @Override
    public String toString() {
        // As in BizInfo, BizCommon fields such as bizSeqId and the times are not printed.
        return "BizSeqTemp [bizCompId=" + bizCompId + ", jobId=" + jobId + ", regionId=" + regionId + ", opStatus="
                + opStatus + ", input=" + input + ", output=" + output + ", taskType=" + taskType + ", caller=" + caller
                + ", callee=" + callee + ", method=" + method + ", isDecisionPoint=" + isDecisionPoint
                + ", additionalProperties=" + additionalProperties + "]";
    }
}
