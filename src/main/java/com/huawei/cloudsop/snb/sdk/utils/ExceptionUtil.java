/*
 * Helpers for exceptions: extractException trims a Throwable's stack trace in place to its top and
 * bottom frames, and getServiceException builds a ServiceException whose description, reason and
 * advice each go in as a one-element argument array, with status 500 unless one is given.
 */
package com.huawei.cloudsop.snb.sdk.utils;

import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import org.springframework.http.HttpStatus;

public class ExceptionUtil {

    private static final OCLogger LOG = OCLoggerFactory.getLogger(FileUtil.class);

    private static final int MAX_EXCEPTION_DEEP = 5;

    /**
     * 优化异常栈长度
     *
     * @param exception
     *            异常信息
     * @param <T>
     *            异常类型
     * @return 异常信息
     */
    public static <T> T extractException(T exception) {
        // The default depth of 5 keeps at most ten frames.
        return extractException(exception, MAX_EXCEPTION_DEEP);
    }

    /**
     * 优化异常栈长度
     *
     * @param exception
     *            异常信息
     * @param deep
     *            表示异常在顶部显示几个，底部显示几个
     * @param <T>
     *            异常类型
     * @return 异常信息
     */
    public static <T> T extractException(T exception, int deep) {
        if (null == exception) {
            LOG.error("exception is null");
            return null;
        }

        if (!(exception instanceof Throwable)) {
            LOG.error("exception is a sub class of Throwable!");
            return exception;
        }

        StackTraceElement[] stackTrace = ((Throwable) exception).getStackTrace();

        // Traces of at most 2 * deep frames are left as they are; deep must not be negative, since
        // a negative size would fail the array allocation below.
        if (stackTrace.length <= deep * 2) {
            return exception;
        }

        StackTraceElement[] newStackTrace = new StackTraceElement[deep * 2];

        // Each pass copies frame i from the top and its mirror from the bottom, so with deep 5 and
        // 30 frames the result holds frames 0 to 4 followed by 25 to 29.
        for (int i = 0; i < newStackTrace.length / 2; i++) {
            newStackTrace[i] = stackTrace[i];
            newStackTrace[newStackTrace.length - i - 1] = stackTrace[stackTrace.length - i - 1];
        }

        ((Throwable) exception).setStackTrace(newStackTrace);
        // The same object is returned, now carrying the shortened trace.
        return exception;
    }


    public static ServiceException getServiceException(String code, int status, String desc, String reason, String advice) {
        ExceptionArgs exceptionArgs = new ExceptionArgs();
        exceptionArgs.setAdviceArgs(new String[]{advice});
        exceptionArgs.setDescArgs(new String[]{desc});
        exceptionArgs.setReasonArgs(new String[]{reason});
        return new ServiceException(code, status, exceptionArgs);
    }

    public static ServiceException getServiceException(String code, String desc, String reason, String advice) {
        ExceptionArgs exceptionArgs = new ExceptionArgs();
        exceptionArgs.setAdviceArgs(new String[] {advice});
        exceptionArgs.setDescArgs(new String[] {desc});
        exceptionArgs.setReasonArgs(new String[] {reason});
        // Same as the overload above, with the HTTP status fixed at 500.
        return new ServiceException(code, HttpStatus.INTERNAL_SERVER_ERROR.value(), exceptionArgs);
    }
}
