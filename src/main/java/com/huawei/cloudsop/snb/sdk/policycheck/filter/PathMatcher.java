/*
 * Decides whether a request path matches a URI pattern. It splits both on a separator and requires
 * the same number of segments, and every segment must match exactly unless the pattern segment is
 * written as {name}, which accepts any value.
 */
package com.huawei.cloudsop.snb.sdk.policycheck.filter;

import org.apache.commons.lang3.StringUtils;

public class PathMatcher {
    private static final String DEFAULT_PATH_SEPARATOR = "/"; //路径分割
    private String pathSeparator;

    public PathMatcher() {
        this.pathSeparator = DEFAULT_PATH_SEPARATOR;
    }

    public PathMatcher(String pathSeparator) {
        this.pathSeparator = pathSeparator;
    }


    public boolean match(String pattern, String path) {
        return doMatch(pattern, path);
    }

    protected boolean doMatch(String pattern, String path) {
        if (StringUtils.equals(pattern, path)) {
            return true;
        }

        if (StringUtils.isEmpty(pattern) || StringUtils.isEmpty(path)) {
            return false;
        }

        // Both strings must agree on starting with the separator, so a leading empty segment
        // appears in both or in neither.
        if (path.startsWith(this.pathSeparator) != pattern.startsWith(this.pathSeparator)) {
            return false;
        }

        // split treats the separator as a regular expression and drops trailing empty strings, so
        // "/a/" and "/a" give the same segments. Example: "/system/{projectId}/getting" and
        // "/system/abc/getting" both give four segments and match.
        String[] pattDirs = pattern.split(pathSeparator);
        String[] pathDirs = path.split(pathSeparator);

        //路径分割后,但路径中有{xx}需要单独处理
        //pattern的目录段数与被请求的路径必需相等
        if (pattDirs.length != pathDirs.length) {
            return false;
        }

        for (int i = 0; i < pattDirs.length; i++) {
            String pattStr = pattDirs[i];
            String pathStr = pathDirs[i];

            //{xx}直接当是通配,跳过该段
            if (pattStr.startsWith("{") && pattStr.endsWith("}")) {
                continue;
            }

            //路径段不相等，直接返回为假
            if (!pattStr.equals(pathStr)) {
                return false;
            }
        }

        return true;
    }
}
