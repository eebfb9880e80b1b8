/*
 * Stand-in for the platform's biz HttpUtil: the user and remote address of a request. The user id
 * is the X-User-ID attribute (set by the SDK's token filter) or else the X-User-Id header; the
 * user name is the X-User-Name header.
 */
package com.huawei.bsp.biz.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Request helpers; each gives null for a null request.
 */
public final class HttpUtil {
    private HttpUtil() {
    }

    public static String getUserId(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        Object attribute = request.getAttribute("X-User-ID");
        return attribute != null ? attribute.toString() : request.getHeader("X-User-Id");
    }

    public static String getUserName(HttpServletRequest request) {
        return request == null ? null : request.getHeader("X-User-Name");
    }

    public static String getRemoteAddr(HttpServletRequest request) {
        return request == null ? null : request.getRemoteAddr();
    }
}
