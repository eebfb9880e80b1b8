package com.huawei.cloudsop.snb.sdk.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * URL address helpers.
 */
public final class IPUtil {
    private static final String SCHEME_SEPARATOR = "://";

    private IPUtil() {

    }

    /**
     * Returns the scheme and host of a URL without port, path or user info, for example
     * "https://10.1.1.1:8443/a" gives "https://10.1.1.1" and "https://[::1]:8443" gives
     * "https://[::1]"; "" when the URL has no scheme or no host.
     *
     * @param url the URL
     * @return scheme://host, or ""
     */
    public static String extractUrlBeforePort(String url) {
        if (StringUtils.isBlank(url)) {
            return "";
        }
        int schemeEnd = url.indexOf(SCHEME_SEPARATOR);
        if (schemeEnd <= 0) {
            return "";
        }
        int start = schemeEnd + SCHEME_SEPARATOR.length();
        int end = start;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        String authority = url.substring(start, end);
        authority = authority.substring(authority.lastIndexOf('@') + 1);
        String host;
        if (authority.startsWith("[")) {
            int close = authority.indexOf(']');
            if (close < 0) {
                return "";
            }
            host = authority.substring(0, close + 1);
        } else {
            int colon = authority.indexOf(':');
            host = colon >= 0 ? authority.substring(0, colon) : authority;
        }
        if (host.isEmpty()) {
            return "";
        }
        return url.substring(0, start) + host;
    }
}
