/*
 * Builds and logs diagnosis records for one traced operation. The constructor takes the trace id,
 * business type, source and tenant from the thread's header map in DiaLogThreadCache and stamps a
 * start time. recordOperNormal and recordOperException choose a task type and a method name and
 * pass them to createRecord. createRecord checks the trace switch and the ids, truncates the
 * request and response bodies, assembles a BizSeqTemp and a BizInfo, and hands them to
 * DiagLogUtil. After each record that passes the checks, startTime moves to that record's end
 * time, so successive records on one instance cover consecutive intervals.
 */
package com.huawei.cloudsop.snb.sdk.diagnosis.log;

import com.huawei.cloudsop.snb.sdk.constant.OpsConstant;
import com.huawei.cloudsop.snb.sdk.constant.TaskType;
import com.huawei.cloudsop.snb.sdk.diagnosis.IOperation;
import com.huawei.cloudsop.snb.sdk.diagnosis.util.CommonUtil;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections4.MapUtils;
import org.springframework.util.StringUtils;

/**
 * OperationUtil :拼装业务实体并输出诊断日志
 * 
 * 
 */
public class OperationUtil implements IOperation {
    private static final OCLogger LOGGER = OCLoggerFactory.getLogger(OperationUtil.class);

    private static final String CREATE = "create";

    private static final String UPDATE = "update";

    /**
     * Set by the constructor and moved forward by createRecord; it stays null if the header map
     * was empty at construction.
     */
    private String startTime = null;

    private String restUrl = null;

    // 统一ID 为 业务流水号
    private String bizSeqId = null;

    // 业务类型
    private String bizType = null;

    // 业务启动来源
    private String bizStartSource = null;

    // 客户租户ID
    private String bizUserId = null;

    // 客户租户名
    private String bizUserName = null;

    // trace开关，默认为false
    private String traceEnabled = "false";

    // 调用方服务名
    private String caller = "DefaultService";

    // 是否为诊断点
    private int isDecisionPoint = 0;

    /**
     * 构造操作日志的Util
     */
    public OperationUtil() {
        // On an empty map the constructor returns early, which leaves bizSeqId, bizType and
        // startTime null and caller at its default.
        Map<String, String> headerMap = DiaLogThreadCache.getDiagHeaderMap();
        if (MapUtils.isEmpty(headerMap)) {
            LOGGER.error("ThreadLocal has no chainheader, please check if init from context");
            return;
        }
        init(headerMap);
        caller = CommonUtil.getAppName();
        startTime = CommonUtil.getCurrentTimeString();
    }

    /**
     * 构造操作日志的Util
     * 
     * @param isDecisionPoint
     *            是否是诊断点，0代表不是，1代表接口型诊断点，2代表任务型诊断点
     */
    public OperationUtil(int isDecisionPoint) {
        // The no-argument constructor runs first, so the header-derived fields are set before the
        // decision-point value.
        this();
        setIsDecisionPoint(isDecisionPoint);
    }

    @Override
    public void setIsDecisionPoint(int isDecisionPoint) {
        // 简单的参数校验
        if (0 <= isDecisionPoint && isDecisionPoint <= 2) {
            // For example, 1 is stored as given, while -1 or 3 falls through and becomes 2.
            this.isDecisionPoint = isDecisionPoint;
            return;
        }
        // 非法值按任务型诊断点处理
        this.isDecisionPoint = 2;
    }

    /**
     * 记录正常执行情况下的业务实体
     * 
     * @param callInfo
     *            调用的接口信息
     */
    @Override
    public void recordOperNormal(RestCallInfo callInfo) {
        LOGGER.info("recordOperNormal, bizSeqId is {}", bizSeqId);
        TaskType taskType;
        // Request types are compared by name: ASYNC_REQUEST yields INTERIM and every other type
        // yields FINAL.
        if (callInfo.getRequestType().getName().equals(RequestType.ASYNC_REQUEST.getName())) {
            taskType = TaskType.INTERIM;
        } else {
            taskType = TaskType.FINAL;
        }

        // The normal path uses the status held in callInfo. The method is "update" for ASYNC_QUERY
        // and "create" for any other request type.
        createRecord(callInfo.getOpStatus(), taskType, callInfo,
                callInfo.getRequestType().getName().equals(RequestType.ASYNC_QUERY.getName()) ? UPDATE : CREATE);
    }

    /**
     * 记录异常执行情况下的业务实体
     * 
     * @param callInfo
     *            调用的接口信息
     * @param status
     *            int
     */
    @Override
    public void recordOperException(RestCallInfo callInfo, int status) {
        LOGGER.info("recordOperException, bizSeqId is {}", bizSeqId);
        TaskType taskType;
        // The exception path always yields FINAL, whatever the request type, and uses the status
        // passed in by the caller.
        taskType = TaskType.FINAL;
        createRecord(status, taskType, callInfo,
                callInfo.getRequestType().getName().equals(RequestType.ASYNC_QUERY.getName()) ? UPDATE : CREATE);
    }

    /**
     * 创建一条操作信息记录
     * 
     * @param status
     *            返回结果
     * @param taskType
     *            任务类型
     * @param callInfo
     *            restcall信息
     * @param method
     *            方法名
     */
    void createRecord(int status, TaskType taskType, RestCallInfo callInfo, String method) {
        Object methodTmp = callInfo.getMethod();
        // Combines the method and the URL; for example, method GET with URL /v1/jobs gives "GET
        // /v1/jobs". A null method gives a null restUrl, which is also stored as bizCompId.
        restUrl = (methodTmp == null) ? null : methodTmp.toString() + " " + callInfo.getUrl();
        // The trace switch is recomputed from config for every record, replacing the value init
        // derived from the headers.
        traceEnabled = String.valueOf(OperationUtilConfig.isEnabled(restUrl, bizUserId, bizType));

        // Only the exact string "true" lets the record through.
        if (!CommonUtil.isValidString(traceEnabled) || !("true".equals(traceEnabled))) {
            LOGGER.info("Tracing disabled, so not print diag log");
            return;
        }

        if (!CommonUtil.isValidString(bizSeqId)) {
            LOGGER.warn("Invalid bizSeqId, no record created");
            return;
        }

        // 结束时间
        String endTime = CommonUtil.getCurrentTimeString();
        // A null or empty job id is recorded as an empty string.
        String jobId = StringUtils.isEmpty(callInfo.getJobId()) ? "" : callInfo.getJobId();

        // 支持未定义的非法情况
        int statusTemp = (status < 0) ? OpsConstant.INVAILD : status;

        // 输入 输出
        String reqInput = callInfo.getReqData();
        String rspOutput = callInfo.getRspData();

        // Bodies are truncated only when valid, so null stays null.
        if (CommonUtil.isValidString(reqInput)) {
            reqInput = truncateInputOutput(reqInput, OpsConstant.MAX_LENGTH);
        }

        if (CommonUtil.isValidString(rspOutput)) {
            rspOutput = truncateInputOutput(rspOutput, OpsConstant.MAX_LENGTH);
        }
        // 创建可选实体
        BizSeqTemp bizSeqTemp = new BizSeqTemp(bizSeqId, restUrl, jobId, null, startTime, endTime, statusTemp,
                callInfo.getResultStatus(), callInfo.getResultDesc(), reqInput, rspOutput, taskType.getType(), caller,
                method, callInfo.getAdditionalProperties(), isDecisionPoint, callInfo.getCallee());

        // Node identity comes from properties. If the instance id, node IP or node name is
        // invalid, the record is dropped without a log line and startTime is not advanced.
        BizInfo bizInfoConfig = OperationUtilConfig.getBizInfoFromProperties();
        // 创建主实体
        BizInfo bizInfo = BizInfo.custom().setBizSeqId(bizSeqId).setBizType(bizType).setBizStartSource(bizStartSource)
                .setUserId(bizUserId).setUserName(bizUserName).setInstanceId(bizInfoConfig.getInstanceId())
                .setNodeName(bizInfoConfig.getNodeName()).setNodeIp(bizInfoConfig.getNodeIp()).build();
        if (!CommonUtil.isValidString(bizInfo.getInstanceId()) || !CommonUtil.isValidString(bizInfo.getNodeIp())
                || !CommonUtil.isValidString(bizInfo.getNodeName())) {
            return;
        }

        DiagLogUtil.logDiagRecord(bizSeqTemp, bizInfo);
        // This runs whenever the node checks pass, even if DiagLogUtil's own switch was off and
        // nothing was written.
        startTime = endTime;
    }

    /**
     * 初始化
     * 
     * @param headerMap
     *            headerMap
     */
    private void init(Map<String, String> headerMap) {
        // 如果从线程池里带下两个threadlocal，注意开辟的子线程里一定要设置headerMap,不然没有traceId和traceBizType
        String traceBizEnabled;
        String traceBizSeqId;
        String traceBusinessType;
        String traceSource;
        if (MapUtils.isEmpty(headerMap)) {
            LOGGER.warn("headerMap is null, traceEnabled is {}", traceEnabled);
            return;
        }

        // 租户ID可能会从header的多种字段带下来，做了兼容处理
        String tenantId = StringUtils.isEmpty(headerMap.get("x-user-id"))
                ? headerMap.get("O-User-Id") : headerMap.get("x-user-id");
        if (StringUtils.isEmpty(tenantId)) {
            tenantId = StringUtils.isEmpty(headerMap.get("O-Tenant-Id"))
                    ? headerMap.get("X-Tenant-Id")
                    : headerMap.get("O-Tenant-Id");
        }

        // 从http头中读取业务类型和来源
        traceBusinessType = headerMap.get("x-trace-business");
        traceSource = headerMap.get("x-trace-source");
        bizType = traceBusinessType;
        bizStartSource = traceSource;
        bizUserId = tenantId;
        bizUserName = headerMap.get("Tenant-Name");

        // 从http头中提取traceId
        traceBizSeqId = headerMap.get("x-trace-bizid");
        // trace开关，业务类型和来源有效时以配置为准
        traceBizEnabled = headerMap.get("x-trace-enabled");
        // 业务类型和来源均有效时，补全traceId并从配置读取trace开关
        if (CommonUtil.isValidString(traceBusinessType) && CommonUtil.isValidString(traceSource)) {
            // When both the type and the source are present, a missing id becomes a dash-less
            // random UUID and the x-trace-enabled header is replaced by the config value. restUrl
            // is still null at construction, so isEnabled gets a null URL here.
            traceBizSeqId = CommonUtil.isValidString(traceBizSeqId) ? traceBizSeqId
                    : UUID.randomUUID().toString().replaceAll("-", "");
            traceBizEnabled = String.valueOf(OperationUtilConfig.isEnabled(restUrl, tenantId, traceBusinessType));
        }
        bizSeqId = traceBizSeqId;
        traceEnabled = traceBizEnabled;
    }

    /**
     * 如果输入输出长度大于指定值，则进行截断
     * 
     * @param original
     *            原始值
     * @param specified
     *            指定长度限制
     * @return String
     */
    private String truncateInputOutput(String original, int specified) {
        String result = null;
        // 如果大于指定长度，则取前specified个字符，然后加上省略号
        if (original.length() > specified) {
            // For example, with a limit of 5, "abcdefg" becomes "abcde......", while strings at or
            // under the limit come back unchanged.
            result = original.substring(0, specified);
            result = result + "......";
        } else {
            // 若不大于指定长度，则直接返回
            return original;
        }
        return result;
    }
}
