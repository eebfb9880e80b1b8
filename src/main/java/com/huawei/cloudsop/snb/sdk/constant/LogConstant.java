/*
 * Log message identifiers and text templates for operation logs. Each code joins a severity prefix
 * to a five-digit number, for example OP_INFO_KEY_WORD + "10000" gives "OPS_INFO_10000". Because
 * both parts are literals, the result is still a compile-time constant.
 */
package com.huawei.cloudsop.snb.sdk.constant;

public interface LogConstant {
    String PERIOD_LOG_NAME = "period";
    String OP_FREFIX = "OPS";
    String OP_DELIMITER = "_";
    String OP_ERROR_KEY_WORD = "OPS_ERROR_";
    String OP_WARN_KEY_WORD = "OPS_WARN_";
    String OP_INFO_KEY_WORD = "OPS_INFO_";
    String ENTER = "enters into";
    String RETURN = "returns from";
    /**
     * The template has five %s slots, and the fourth fits ENTER or RETURN, so filling that slot
     * with ENTER reads "enters into api" followed by the fifth value.
     */
    String API_FOMATTED_LOG = "[%s] %s | user: %s | %s api %s";
// Common Info        1xxxx
    String COMMON_INFO = OP_INFO_KEY_WORD + "10000";
    String CALLING_INFO = OP_INFO_KEY_WORD + "10001";
// Tracing Info    101xx
    String TRACING_DISABLED = OP_INFO_KEY_WORD + "10100";
    String BEFORE_REST = OP_INFO_KEY_WORD + "10101";

// Api Info        102xx
    String ENTER_API_CODE = OP_INFO_KEY_WORD + "10200";
    String RETURN_API_CODE = OP_INFO_KEY_WORD + "10201";
    String ASYNC_RETURN_CODE = OP_INFO_KEY_WORD + "10202";

    /**
     * 10203 and 10204 continue the 102xx range even though they are placed after the
     * ASYNC_RETURN_CODE group.
     */
    String REFRESH_COFIG = OP_INFO_KEY_WORD + "10203";
    String SET_HEADER = OP_INFO_KEY_WORD + "10204";

// Common Warn
    String COMMON_WARN = OP_WARN_KEY_WORD + "10300";
    String NOTIFY_WARN = OP_WARN_KEY_WORD + "10301";

// Common Error
    String REST_CLIENT_INIT_FAIL = OP_ERROR_KEY_WORD + "10400";
    String REST_SEND_TIMEOUT_MAN = OP_ERROR_KEY_WORD + "10401";
    String REST_SEND_ERROR_MAN = OP_ERROR_KEY_WORD + "10402";
    String REST_SEND_ERROR = OP_ERROR_KEY_WORD + "10403";
    String REST_RET_ERROR = OP_ERROR_KEY_WORD + "10404";

    String COMMON_ERROR = OP_ERROR_KEY_WORD + "10500";
    String INVALID_JOBID = OP_ERROR_KEY_WORD + "10501";
    String INVALID_BIZSEQID = OP_ERROR_KEY_WORD + "10502";
    String HTTPCONTEXT_BAD_VERSION = OP_ERROR_KEY_WORD + "10503";
    String ASYNC_ERROR = OP_ERROR_KEY_WORD + "10504";
    String INVALID_REQUEST = OP_ERROR_KEY_WORD + "10505";
    String JSON_ERROR = OP_ERROR_KEY_WORD + "10506";
    String IO_ERROR = OP_ERROR_KEY_WORD + "10507";
    String AVAILABILITY_ERROR = OP_ERROR_KEY_WORD + "10508";
    String BIZ_LOGIC_HEALTH_ERROR = OP_ERROR_KEY_WORD + "10509";
    String CONFIG_HEALTH_ERROR = OP_ERROR_KEY_WORD + "10510";
    String INVALID_TRIGGERID = OP_ERROR_KEY_WORD + "10511";
    String INVALID_HTTPCONTEXT = OP_ERROR_KEY_WORD + "10512";

    String DIAG_KEY_WORD = "ies.operationutil.log.diag";
}
