/*
 * Stateless static helpers for the diagnosis SDK. They test strings, produce and format
 * timestamps, and look up this process's IP and deployment name through the deploy utilities. They
 * also collect custom trace headers from a servlet request or a header map, and resolve the
 * requesting user from the x-user-token header. Finally, they build fixed log directories under
 * opt/oss/OpsAnalyzer with the platform separator. The methods do not depend on each other, and
 * they share only the logger.
 */
package com.huawei.cloudsop.snb.sdk.diagnosis.util;

import com.huawei.bsp.deploy.model.IpPortPair;
import com.huawei.bsp.deploy.util.AppVersionUtil;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.common.tokenhelper.exception.AuthServiceException;
import com.huawei.cloudsop.common.tokenhelper.token.CommonTokenManager;
import com.huawei.cloudsop.common.tokenhelper.token.TokenMapObj;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class CommonUtil {
    private static final OCLogger LOGGER = OCLoggerFactory.getLogger(CommonUtil.class);

    /**
     * Returns false for null, empty, or whitespace-only input; for example "  " gives false, while
     * " a " gives true.
     */
    public static boolean isValidString(String string) {
        if (null == string) {
            return false;
        }
        if (0 == string.trim().length()) {
            return false;
        }
        return true;
    }

    /**
     * Epoch milliseconds as a decimal string, which getCurrentTimeWithTimeZone can parse back.
     */
    public static String getCurrentTimeString() {
        return Long.toString(System.currentTimeMillis());
    }

    /**
     * 按系统默认时区格式化时间戳，时间戳无法解析时取当前时间
     *
     * @param timestampString String
     * @return String
     */
    public static String getCurrentTimeWithTimeZone(String timestampString) {
        // Input that is null or not numeric throws NumberFormatException and falls back to the
        // current time instead of failing.
        long timestamp = 0L;
        try {
            timestamp = Long.parseLong(timestampString);
        } catch (NumberFormatException e) {
            timestamp = System.currentTimeMillis();
            LOGGER.info("function=getCurrentTimeWithTimeZone,msg={}", e.getMessage());
        }
        Date date = new Timestamp(timestamp);
        // Uses the JVM default time zone with a numeric offset; for example 0 under UTC+8 gives
        // 1970-01-01T08:00:00.000+0800. A new formatter is made on each call because
        // SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(date);
    }

    public static String getLocalIp() {
        String processName = AppVersionUtil.getProcessName();
        IpPortPair ipPortPair = AppVersionUtil.getInstance().getProcessIRAddress(processName);
        // Gives an empty string when no address is registered for this process name.
        return (ipPortPair == null) ?  "" : ipPortPair.getIp();
    }

    /**
     * 获取部署名称，取第一个"-"之前的部分
     *
     * @return 部署名称
     */
    public static String getAppName() {
        String appName = "DefaultService";
        appName = DefaultEnvUtil.getAppName();
        if (StringUtils.isNotBlank(appName)) {
            // Keeps the text before the first dash; "order-service-1" becomes "order". When there
            // is no dash, or the dash is at index 0, the whole name stays, so "-abc" is returned
            // unchanged.
            int index = appName.indexOf("-");
            index = index > 0 ? index : appName.length();
            appName = appName.substring(0, index);
        }
        return appName;
    }

    /**
     * Copies only custom trace headers: the name must start with x-trace, ignoring case, and must
     * not be one of the listed standard trace headers. For example, X-Trace-Tenant is kept and
     * X-Trace-Id is dropped.
     */
    public static Map<String, String> encapProperties(HttpServletRequest request) {
        Enumeration<String> headerNames = request.getHeaderNames();
        Map<String, String> customHeaderMap = new HashMap<>(10);
        while (headerNames.hasMoreElements()) {
            String headName = headerNames.nextElement();
            if (StringUtils.startsWithIgnoreCase(headName, "x-trace")) {
                if ("x-trace-bizid".equalsIgnoreCase(headName) || "x-trace-business".equalsIgnoreCase(headName)
                    || "x-trace-source".equalsIgnoreCase(headName)
                    || "x-trace-enabled".equalsIgnoreCase(headName) || "x-user-id".equalsIgnoreCase(headName)
                    || "x-trace-id".equalsIgnoreCase(headName)) {
                    continue;
                }
            } else {
                continue;
            }
            // For a header with several values, getHeader returns only the first one.
            String headValue = request.getHeader(headName);
            customHeaderMap.put(headName, headValue);
        }
        return customHeaderMap;
    }

    /**
     * Applies the same x-trace filter as the request overload to an existing map; a null key fails
     * the prefix test and is skipped, and kept names keep their original case.
     */
    public static Map<String, String> encapProperties(Map<String, String> headerMap) {
        Map<String, String> customHeaderMap = new HashMap<>(10);
        Iterator<Map.Entry<String, String>> iterator = headerMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String headName = entry.getKey();
            if (StringUtils.startsWithIgnoreCase(headName, "x-trace")) {
                if ("x-trace-bizid".equalsIgnoreCase(headName) || "x-trace-business".equalsIgnoreCase(headName)
                    || "x-trace-source".equalsIgnoreCase(headName)
                    || "x-trace-enabled".equalsIgnoreCase(headName) || "x-user-id".equalsIgnoreCase(headName)
                    || "x-trace-id".equalsIgnoreCase(headName)) {
                    continue;
                }
            } else {
                continue;
            }
            String headValue = entry.getValue();
            customHeaderMap.put(headName, headValue);
        }
        return customHeaderMap;
    }

    /**
     * Decrypts the x-user-token header to find the user name. It returns an empty string when
     * decryption yields no token object, and "defaultUserName" when token handling throws
     * AuthServiceException. The context and its request must not be null.
     */
    public static String getCreator(HttpContext context) {
        String creator = "";
        HttpServletRequest httpRequest = context.getHttpServletRequest();
        String omTokenStr = httpRequest.getHeader("x-user-token");
        try {
            TokenMapObj omToken = CommonTokenManager.getInstanse().decryptOMToken(omTokenStr);
            if (null == omToken) {
                LOGGER.error("omToken is null");
                return creator;
            }
            creator = omToken.getUserName();
        } catch (AuthServiceException e) {
            creator = "defaultUserName";
            LOGGER.info("function=getCreator,msg=AuthServiceException");
        }
        return creator;
    }

    public static String getDiagnosisLogBasePath() {
        StringBuilder basePathBuilder = new StringBuilder();
        // On Unix-like systems this produces "/opt/oss/OpsAnalyzer/", with a trailing separator so
        // file names can be appended directly.
        basePathBuilder.append(File.separator)
                            .append("opt")
                            .append(File.separator)
                            .append("oss")
                            .append(File.separator)
                            .append("OpsAnalyzer")
                            .append(File.separator);
        return basePathBuilder.toString();
    }

    public static String getOperationutilLogBasePath() {
        StringBuilder basePathBuilder = new StringBuilder();
        // Produces the operationutil subdirectory of the diagnosis base path, such as
        // "/opt/oss/OpsAnalyzer/operationutil/".
        basePathBuilder.append(File.separator)
                            .append("opt")
                            .append(File.separator)
                            .append("oss")
                            .append(File.separator)
                            .append("OpsAnalyzer")
                            .append(File.separator)
                            .append("operationutil")
                            .append(File.separator);
        return basePathBuilder.toString();
    }

    public static String getOperationutilLogPath() {
        StringBuilder basePathBuilder = new StringBuilder();
        // The result holds a %s segment, so callers must fill it with String.format before use;
        // for example, formatting with "svc" gives ".../operationutil/log/svc/".
        basePathBuilder.append(File.separator)
                            .append("opt")
                            .append(File.separator)
                            .append("oss")
                            .append(File.separator)
                            .append("OpsAnalyzer")
                            .append(File.separator)
                            .append("operationutil")
                            .append(File.separator)
                            .append("log")
                            .append(File.separator)
                            .append("%s")
                            .append(File.separator);
        return basePathBuilder.toString();
    }

    public static String getMessageLogBasePath() {
        StringBuilder basePathBuilder = new StringBuilder();
        // Produces the boundLog directory under operationutil, such as
        // "/opt/oss/OpsAnalyzer/operationutil/boundLog/".
        basePathBuilder.append(File.separator)
                            .append("opt")
                            .append(File.separator)
                            .append("oss")
                            .append(File.separator)
                            .append("OpsAnalyzer")
                            .append(File.separator)
                            .append("operationutil")
                            .append(File.separator)
                            .append("boundLog")
                            .append(File.separator);
        return basePathBuilder.toString();
    }
};
