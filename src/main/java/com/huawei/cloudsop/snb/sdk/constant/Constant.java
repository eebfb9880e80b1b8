/*
 * Shared constants for the SDK: HTTP status numbers, audit and tracing keys, HTTP method names,
 * general return codes, header names and values, token header keys, sizes, date patterns and
 * tenant headers. As interface fields they are implicitly public static final, so any class can
 * read them qualified or implement the interface to use them unqualified.
 */
package com.huawei.cloudsop.snb.sdk.constant;

public interface Constant {
    int HTTP_OK = 200;
    int HTTP_CREATED = 201;
    int HTTP_ACCEPTED = 202;
    int HTTP_NOCONTENT = 204;

    int HTTP_BAD_REQUEST = 400;
    int HTTP_UNAUTHORIZED = 401;
    int HTTP_FORBIDDEN = 403;
    int HTTP_NOTFOUND = 404;
    int HTTP_FORBIDDEN_METHOD = 405;
    int HTTP_CONFLICT = 409;

    int HTTP_INNERERROR = 500;
    int HTTP_BAD_GATEWAY = 502;
    int HTTP_SERVICE_UNAVAILABLE = 503;
    int HTTP_GATEWAY_TIMEOUT = 504;
    int HTTP_ERROR_GATEWAY = 505;

//    操作审计相关属性key
    String AUDIT_OPERATION = "com.huawei.nfvo.common.authOperation";
    String AUDIT_AUTH_FAILURE = "com.huawei.nfvo.common.authFailure";
    String AUDIT_TARGET_OBJECT = "com.huawei.nfvo.common.authTargetObj";
    String AUDIT_TARGET_SOURCE = "com.huawei.nfvo.common.authTargetSrc";

//    trace跟踪头部key
    String X_TRACE_ID = "x-trace-id";
    String X_PARENT_ID = "x-parent-id";
    String X_SPAN_ID = "x-span-id";
    String X_SAMPLING = "x-sampling";

    String TRACE_ID = "traceId:";
    /**
     * The characters are ASCII and full-width punctuation side by side, for example ',' next to
     * '，' and '?' next to '？'.
     */
    String SPECIAL_SYMBOL = ",，。.!！？?:：";
    String COMMA = ",";

//    http方法全称
    String POST = "post";
    String PUT = "put";
    String GET ="get";
    String DELETE = "delete";
    String ASYNCPOST = "asyncPost";
    String ASYNCGET = "asyncGet";
    String ASYNCDELETE = "asyncDelete";
    String ASYNCPUT = "asyncPut";

    String OPS_JOB_ID = "iesOperationJobId";
    String OPS_JOB_ID_KEY = "iesOperationJobIdKey";

//    通用返回码
    int OK_CODE = 1;
    int ERROR_CODE = -1;
    int PARTIAL_OK_CODE = 2;
    int PARTIAL_FAIL_CODE = -2;
    String REST_IES_SUCCESS = "00000000";

//     公共返回体内的key
    String RET_CODE = "retCode";
    String RET_MSG = "msg";
    String RET_DATA = "data";

//    通用协议
    String HTTPS = "https";
    String HTTP = "http";
    String HTTPS_PREFIX = "https://";
    String HTTP_PREFIX = "http://";
    //    公共header
    String CONTENT_TYPE = "Content-Type";
    String STREAM_CONTENT_TYPE = "application/octet-stream";
    String APPLICATION = "application/json";
    String APPLICATION_WITH_CHARSET = "application/json;charset=UTF-8";
    String UTF_8 = "utf-8";
    String ANONYMOUS = "Anonymous";
    String CERTIFICATE = "Certificate";

//    不同认证META中保存的token信息key
    String OM_TOKEN = "x-user-token";
    String IAM_TOKEN = "X-Auth-Token";
    String SIA_TOKEN = "x-access-token";
    String ACCESS_SESSION = "accessSession";
    /**
     * This is a format template: String.format(ROARAND, value) gives "?roarand=" followed by
     * value, ready to append as a query string.
     */
    String ROARAND = "?roarand=%s";

//    数字
    int ZERO = 0;
    int ONE = 1;
    int MICRO_SIZE = 7;
    int DEFAULT_SIZE = 10;
    int TINY_SIZE = 16;
    int SMALL_SIZE = 32;
    int SECONDARY_SIZE = 64;
    int BIG_SIZE = 128;
    int LARGE_SIZE = 256;
    int HUGE_SIZE = 1024;
//日志部分关键字
    String ADD = "add";
    String UPDATE = "update";
    String RESPONSE_CONTENT = "responseContent";
    String STATUS_CODE = "statusCode";
//时间相关
        String DATE_FORMATE = "yyyy-MM-dd HH:mm:ss";
        /**
         * 'T' and 'Z' are quoted, so both are printed literally, and the formatter's time zone,
         * such as UTC_FORMATE, decides whether the time is really UTC.
         */
        String DATE_UTC_FORMATE = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        /**
         * The 00:00:00 part holds no pattern letters and is copied as text, so any date formats as
         * that day at midnight.
         */
        String DATE_DAY_FORMATE = "yyyy-MM-dd 00:00:00";
        String UTC_FORMATE = "UTC";

/*鉴权相关*/
        String X_TENANT_ID = "X-Tenant-Id";
        String X_USER_ID= "X-User-Id";
        String X_USER_NAME = "X-User-Name";
        String X_DOMAIN_NAME = "X-Domain-Name";
        String DEFAULT_APP_NAME = "DefaultService";

        String SENSITIVE_INFO_MASK = "******";

}
