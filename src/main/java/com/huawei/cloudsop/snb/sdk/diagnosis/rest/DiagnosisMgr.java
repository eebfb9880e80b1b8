/*
 * Records the outcome of outside calls with the per-thread diagnostic recorder that
 * DiaLogThreadCache holds. Success overloads build or fill a RestCallInfo and end in
 * operNormalFinished(RestCallInfo), which calls recordOperNormal. Failure overloads fill status
 * and description and then call recordOperException. Every path stops quietly when the current
 * thread has no OperationUtil, so nothing is recorded until that thread's recorder has been set
 * up. The Response-based success overload fills callInfo before that check, so callInfo is changed
 * even when nothing gets recorded.
 */
package com.huawei.cloudsop.snb.sdk.diagnosis.rest;

import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.snb.sdk.bean.ErrorData;
import com.huawei.cloudsop.snb.sdk.bean.Response;
import com.huawei.cloudsop.snb.sdk.constant.OpsConstant;
import com.huawei.cloudsop.snb.sdk.diagnosis.log.DiaLogThreadCache;
import com.huawei.cloudsop.snb.sdk.diagnosis.log.OperationUtil;
import com.huawei.cloudsop.snb.sdk.diagnosis.log.RestCallInfo;
import com.huawei.cloudsop.snb.sdk.enums.RetCode;
import com.huawei.cloudsop.snb.sdk.utils.JsonUtil;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * 客户端的埋点类
 * 带rsp及是否有响应body参数的方法，解析rsp.error给出具体的错误原因及错误码
 */
public class DiagnosisMgr {
    /**
     * Result descriptions used when the Response carries no error entry, or when that entry has an
     * empty message.
     */
    private static final String DEFAULT_SUCCESS = "invoke success.";
    private static final String DEFAULT_FAILURE = "invoke failure, please see log for detail.";

    /**
     * All success paths finish here; without a thread-bound OperationUtil the call info is
     * dropped.
     */
    public static void operNormalFinished(RestCallInfo callInfo) {
        OperationUtil operUtil = DiaLogThreadCache.getDiagOperationUtil();
        if (null == operUtil) {
            return;
        }
        operUtil.recordOperNormal(callInfo);
    }

    /**
     * 记录操做的公共日志
     *
     * @param otherSysUri 表述操做的uri或者命令描述
     */
    public static void operNormalFinished(String otherSysUri, Object args, String resultData) {
        // Plain-result success: the caller's result string is stored as is, and the result status
        // and description stay whatever RestCallInfo sets by default.
        RestCallInfo callInfo = new RestCallInfo(otherSysUri, args, RetCode.SUCCESS);
        callInfo.setRspData(resultData);
        operNormalFinished(callInfo);
    }

    public static void operNormalFinished(String otherSysUri, Object args, Response rsp, boolean hasData) {
        RestCallInfo callInfo = new RestCallInfo(otherSysUri, args, RetCode.SUCCESS);
        operNormalFinished(callInfo, rsp, hasData);
    }

    public static void operNormalFinished(RestCallInfo callInfo, Response rsp, boolean hasData) {
        // Only the first error entry is used; a null or empty error list counts as success. The
        // rsp argument must not be null.
        final ErrorData errorData = CollectionUtils.isEmpty(rsp.getError()) ? null : rsp.getError().get(0);
        if (null == errorData) {
            callInfo.setResultStatus(OpsConstant.SUCCESS_STATUS);
            callInfo.setResultDesc(DEFAULT_SUCCESS);
        } else {
            callInfo.setResultStatus(errorData.getErrorCode());
            callInfo.setResultDesc(StringUtils.isEmpty(errorData.getErrorMessage()) ? DEFAULT_SUCCESS
                : errorData.getErrorMessage());
        }
        // When hasData is set, response data is serialized to JSON, so callers without a body can
        // skip serializing.
        if (hasData) {
            callInfo.setRspData(JsonUtil.getJson(rsp.getData()));
        }
        // The operation status comes from the Response's own return code, separate from the error
        // code set above.
        callInfo.setOpStatus(rsp.getReturnCode());
        operNormalFinished(callInfo);
    }

    public static void exceptionProcess(RestCallInfo callInfo, Response rsp, boolean hasData) {
        OperationUtil operUtil = DiaLogThreadCache.getDiagOperationUtil();
        if (null == operUtil) {
            return;
        }

        // Same error-entry selection as the success path, but with FAILED_STATUS and the failure
        // text as fallbacks.
        final ErrorData errorData = CollectionUtils.isEmpty(rsp.getError()) ? null : rsp.getError().get(0);
        if (null == errorData) {
            callInfo.setResultStatus(OpsConstant.FAILED_STATUS);
            callInfo.setResultDesc(DEFAULT_FAILURE);
        } else {
            callInfo.setResultStatus(errorData.getErrorCode());
            callInfo.setResultDesc(StringUtils.isEmpty(errorData.getErrorMessage()) ? DEFAULT_FAILURE
                : errorData.getErrorMessage());
        }
        if (hasData) {
            callInfo.setRspData(JsonUtil.getJson(rsp.getData()));
        }
        // The response return code is passed on as the status of the failed operation.
        operUtil.recordOperException(callInfo, rsp.getReturnCode());
    }

    /**
     * 异常流程操作
     */
    public static void exceptionProcess(String otherSysUri, Object args, Response rsp, boolean hasData) {
        // The call info starts as FAILED_FOR_INNER_ERROR before the response's error details
        // overwrite the result fields.
        RestCallInfo callInfo = new RestCallInfo(otherSysUri, args, RetCode.FAILED_FOR_INNER_ERROR);
        exceptionProcess(callInfo, rsp, hasData);
    }

    /**
     * 异常流程操作
     */
    public static void exceptionProcess(RestCallInfo callInfo, ServiceException srvEx) {
        OperationUtil operUtil = DiaLogThreadCache.getDiagOperationUtil();
        if (null == operUtil) {
            return;
        }

        // The exception id serves as the error code.
        callInfo.setResultStatus(srvEx.getId());
        // 当前错误信息描述在ExceptionArgs.descArgs中, errorCode在ServiceException.id中
        final ExceptionArgs exArgs = srvEx.getExceptionArgs();
        callInfo.setResultDesc(
            (exArgs == null || exArgs.getDescArgs() == null) ? DEFAULT_FAILURE : exArgs.getDescArgs()[0]);
        // Uses whatever operation status callInfo already holds, because a ServiceException
        // provides no return code.
        operUtil.recordOperException(callInfo, callInfo.getOpStatus());
    }

    /**
     * 异常流程操作
     */
    public static void exceptionProcess(RestCallInfo callInfo, String resultStatus, String resultDesc) {
        OperationUtil operUtil = DiaLogThreadCache.getDiagOperationUtil();
        if (null == operUtil) {
            return;
        }

        // The caller supplies the status and text, so no Response is needed, for example when
        // checking a parameter fails locally.
        callInfo.setResultStatus(resultStatus);
        callInfo.setResultDesc(resultDesc);
        operUtil.recordOperException(callInfo, callInfo.getOpStatus());
    }
}
