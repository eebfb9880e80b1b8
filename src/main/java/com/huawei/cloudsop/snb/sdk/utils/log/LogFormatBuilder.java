/*
 * Builds single-line error log messages in a fixed comma-separated key:value layout. Each public
 * builder writes a category prefix and an error type tag, then its own identifying fields. It
 * finishes by calling buildFormat, which appends error code, error message and the current
 * thread's TALC trace ID. The suffix is always appended, so every message ends in the same three
 * fields whatever its category. The int-code overloads convert the code with String.valueOf before
 * that shared step.
 */
package com.huawei.cloudsop.snb.sdk.utils.log;

import com.huawei.talc.impl.TalcMgr;
import com.huawei.talc.impl.TalcThreadCtxExchange;

import java.text.Normalizer;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>Title: LogFormatBuilder.java</p>
 * <p>Description: 用于产生符合格式的日志信息</p>
 */
public abstract class LogFormatBuilder {

    /**
     * 构建参数错误类型的日志
     */
    public static String buildParamError(String paramName, String paramValue, String errCode, String errMsg) {
        // Identifying fields are concatenated as is, so a null paramName or paramValue appears as
        // the text "null", not a space.
        StringBuilder buildResult = new StringBuilder();
        buildResult.append("Parameter check error,error type:PARAMETER_INVALID");
        buildResult.append(",param name:" + paramName);
        buildResult.append(",value:" + paramValue);
        buildFormat(buildResult, errCode, errMsg);
        return buildResult.toString();
    }

    /**
     * 构建内部错误类型的日志
     */
    public static String buildInternalError(String opName, String errCode, String errMsg) {
        StringBuilder buildResult = new StringBuilder();
        buildResult.append("Internal server error,error type:INTERNAL_EXCEPTION");
        buildResult.append(",opname:" + opName);
        buildFormat(buildResult, errCode, errMsg);
        return buildResult.toString();
    }

    /**
     * 构建第三方软件错误的日志
     */
    public static String buildThirdSoftwareError(String softwareName, String errCode, String errMsg) {
        StringBuilder buildResult = new StringBuilder();
        buildResult.append("Third-party software error,error type:INTERNAL_EXCEPTION");
        buildResult.append(",software name:" + softwareName);
        buildFormat(buildResult, errCode, errMsg);
        return buildResult.toString();
    }

    /**
     * 构建服务调用错误的日志
     */
    public static String buildServiceHandleError(String serviceName, String url, int errCode, String errMsg) {
        StringBuilder buildResult = new StringBuilder();
        buildResult.append("Service handle error,error type:INTERNAL_EXCEPTION");
        buildResult.append(",service name:" + serviceName);
        // NFKC normalisation folds compatibility characters, such as full-width letters, to their
        // standard forms before the URL is logged. A null or empty URL skips normalisation, so
        // null is logged as "null".
        String urlTemp = StringUtils.isNotEmpty(url) ? Normalizer.normalize(url, Normalizer.Form.NFKC) : url;
        buildResult.append(",URL:" + urlTemp);
        // An int code can never be empty, so the space placeholder in buildFormat only applies to
        // the String-code builders.
        String errorCode = String.valueOf(errCode);
        buildFormat(buildResult, errorCode, errMsg);
        return buildResult.toString();
    }

    /**
     * 构建调用第三方系统错误类型的日志
     */
    public static String buildThirdSystemHandleError(String systemId, String systemName, String errCode, String errMsg) {
        StringBuilder buildResult = new StringBuilder();
        buildResult.append("Third-party system handle error,error type:THIRD_SYS_EXCEPTION");
        buildResult.append(",system id:" + systemId);
        buildResult.append(",system name:" + systemName);
        buildFormat(buildResult, errCode, errMsg);
        return buildResult.toString();
    }

    /**
     * 构建调用第三方系统错误类型的日志
     */
    public static String buildThirdSystemHandleError(String systemId, String systemName, int errCode, String errMsg) {
        StringBuilder buildResult = new StringBuilder();
        buildResult.append("Third-party system handle error,error type:THIRD_SYS_EXCEPTION");
        buildResult.append(",system id:" + systemId);
        buildResult.append(",system name:" + systemName);
        String errorCode = String.valueOf(errCode);
        buildFormat(buildResult, errorCode, errMsg);
        return buildResult.toString();
    }

    /**
     * 构建调用时数据库错误类型的日志
     */
    public static String buildDBHandlerError(String dbName, int errCode, String errMsg) {
        StringBuilder buildResult = new StringBuilder();
        buildResult.append("DB handle error,error type:DB_EXCEPTION");
        buildResult.append(",DB name:" + dbName);
        String errorCode = String.valueOf(errCode);
        buildFormat(buildResult, errorCode, errMsg);
        return buildResult.toString();
    }

    /**
     * 生成通用格式的后缀
     */
    private static void buildFormat(StringBuilder buildResult, String errCode, String errMsg) {
        // Null or empty code and message become a single space, so the key is never followed by
        // nothing. For example, buildDBHandlerError("db1", 500, null) yields "DB handle
        // error,error type:DB_EXCEPTION,DB name:db1,error code:500,error message: ,traceID:...".
        String errCodeTemp = StringUtils.isEmpty(errCode) ? " " : errCode;
        buildResult.append(",error code:" + errCodeTemp);
        String errMsgTemp = StringUtils.isEmpty(errMsg) ? " " : errMsg;
        buildResult.append(",error message:" + errMsgTemp);
        // A thread without a TALC thread context (ctx is null) gets the empty trace ID.
        TalcThreadCtxExchange ctx = (TalcThreadCtxExchange) TalcMgr.getInstance().getThreadLocal().get();
        String traceId = (ctx == null) ? "" : String.valueOf(ctx.getTraceID());
        // An empty trace ID is replaced the same way, giving ",traceID: ".
        traceId = StringUtils.isEmpty(traceId) ? " " : traceId;
        buildResult.append(",traceID:" + traceId);
    }
}
