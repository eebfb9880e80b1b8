/*
 * Sends security log entries to the platform audit service and reports whether each one was
 * stored. securityLog serialises an AuditLogMo to JSON and POSTs it through
 * RestfulInteractiveUtilProxy. It then checks the outcome in three stages: transport exceptions,
 * request success, and a "-1" body. The private helpers map an AuditLogMo's result and level onto
 * the AuditItem model's enums.
 */
package com.huawei.cloudsop.snb.sdk.utils.log;

import com.huawei.bsp.biz.trail.AuditItem;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.snb.sdk.utils.JsonUtil;
import com.huawei.cloudsop.snb.sdk.utils.http.RequestType;
import com.huawei.cloudsop.snb.sdk.utils.http.RestfulInteractiveUtilProxy;
import com.huawei.cloudsop.snb.sdk.utils.trace.TraceResultEnum;
import com.huawei.cloudsop.snb.sdk.utils.trace.TraceUtil;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 操作日志工具类
 */
public class AuditLogUtils {
    private static final String URL_SECURITY_LOG = "/rest/plat/audit/v1/seculogs";

    private static final Logger LOGGER = LoggerFactory.getLogger(AuditLogUtils.class);

    private static volatile boolean logFileInit = false;

    private static final String BAD_RESPONSE = "-1";

    private static final int TALC_DEFAULT_RETURN_CODE = 100;

    public static boolean securityLog(AuditLogMo logMo) {
        RestfulResponse resp = null;
        try {
            // Both the JSON marshalling and the POST happen in this one call. An IOException
            // therefore means serialisation failed and a ServiceException means sending failed,
            // and each returns false without any trace entry.
            resp = RestfulInteractiveUtilProxy.interactInIR(URL_SECURITY_LOG, RequestType.POST,
                    JsonUtil.marshal(logMo));
        } catch (IOException e) {
            // 序列化JSON报错
            LOGGER.error("serilize log fail");
            return false;
        } catch (ServiceException e) {
            // 存储日志报错
            LOGGER.error(URL_SECURITY_LOG + "send fail" + e);
            return false;
        }
        if (!RestfulInteractiveUtilProxy.requestSucceed(resp)) {
            LOGGER.error("Record log request failed. {}", RestfulInteractiveUtilProxy.getResponseMsg(resp));
            // Only this failure path adds a trace record, with code 100, on top of the error log.
            TraceUtil.appendStringCode(TraceResultEnum.ERROR, String.valueOf(TALC_DEFAULT_RETURN_CODE),
                    "Log response is empty or null");
            return false;
        }
        // A request can succeed and still return "-1" in its body, which the service uses to
        // signal rejection, so this check is separate from requestSucceed.
        if (BAD_RESPONSE.equals(resp.getResponseContent())) {
            LOGGER.error("Operation log call returns -1");
            return false;
        }
        return true;
    }

    private static AuditItem getAuditItemByAuditLogMo(AuditLogMo logMo) {
        AuditItem.AuditResult result = getLogResult(logMo.getResult());
        AuditItem.LogSeverity severity = getLogSeverity(logMo.getLevel());
        String operation = logMo.getOperation();
        String detail = logMo.getDetail();
        String uId = logMo.getUserId();
        // The user ID fills both the ID and name slots, and the main ID and main name are left
        // empty.
        String uName = logMo.getUserId();
        String mainId = "";
        String mainName = "";
        String eventType = AuditItem.LogEventType.OPERATION.toString();
        String targetObj = logMo.getTargetObj();
        String terminal = logMo.getTerminal();
        return new AuditItem(result, severity, operation, detail, uId, uName, mainId, mainName, terminal, eventType,
                targetObj);
    }

    /**
     * SUCCESSFUL and PARTIAL_SUCCESS map directly, and every other value maps to FAILURE.
     */
    private static AuditItem.AuditResult getLogResult(AuditLogMo.ResultEnum result) {
        switch (result) {
            case SUCCESSFUL:
                return AuditItem.AuditResult.SUCCESS;
            case PARTIAL_SUCCESS:
                return AuditItem.AuditResult.PARTIAL_SUCCESS;
            default:
                return AuditItem.AuditResult.FAILURE;
        }
    }

    /**
     * MINOR has no matching case and falls to INFO. A null level throws before any case is tried.
     */
    private static AuditItem.LogSeverity getLogSeverity(AuditLogMo.LevelEnum level) {
        switch (level) {
            case WARNING:
                return AuditItem.LogSeverity.WARNING;
            case RISK:
                return AuditItem.LogSeverity.RISK;
            default:
                return AuditItem.LogSeverity.INFO;
        }
    }
}
