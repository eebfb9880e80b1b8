/*
 * Decides from JSON rules whether a request may pass, keyed by HTTP method and URI pattern.
 * loadRules must run before enforce, and it fills two static collections that every call shares.
 * enforce maps the request path to the first loaded pattern that matches and has a rule for its
 * method, then allows the request if that rule needs no auth, lists no roles, or names a role
 * found in the X-Iam-Roles header.
 */
package com.huawei.cloudsop.snb.sdk.policycheck.filter;

import com.huawei.cloudsop.snb.sdk.utils.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicyValidator {
    private static final Logger LOGGER = LoggerFactory.getLogger(PolicyValidator.class);
    //进行鉴权的映射
    private static Map<String, Policy> policysMap = new HashMap<>();
    /**
     * Keeps the load order, which decides which pattern wins when several match.
     */
    private static List<String> uriPatternPaths = new ArrayList<>();

    public static void loadRules(String filePath) throws IOException {
        //加载规则
        File file = new File(filePath);
        if (file.exists()) {
            String content = FileUtils.readFileToString(file, "UTF-8");
            List<Policy> policyList = JsonUtil.parseArray(content, Policy.class);
            if (CollectionUtils.isNotEmpty(policyList)) {
                for (Policy policy : policyList) {
                    uriPatternPaths.add(policy.getUriPattern());
                    // A later rule with the same method and pattern replaces the earlier entry in
                    // the map.
                    policysMap.put(String.format(Locale.ROOT, "%s:%s", policy.getMethod().toLowerCase(Locale.US), policy.getUriPattern()), policy);
                }
            }
        } else {
            LOGGER.error("the file {} is not exists,please check.", filePath);
        }
    }

    /**
     * 根据规则判断当前请求是否需要放行
     */
    public static boolean enforce(HttpServletRequest httpRequest) {
        String method = httpRequest.getMethod(); //请求的方法
        String pathInfo = httpRequest.getPathInfo();
        // The method is passed in so that a pattern matching only under another method is skipped
        // in favour of a later one.
        pathInfo = parseUriPath(method, pathInfo);
        if (StringUtils.isEmpty(pathInfo)) {
            return false;
        }

        //全部转成小写
        String key = String.format(Locale.ROOT, "%s:%s", method.toLowerCase(Locale.US), pathInfo);

        if (policysMap.containsKey(key)) {
            Policy policy = policysMap.get(key);
            //不进行鉴权
            if (!policy.getIsAuth()) {
                return true;
            }

            //进行鉴权
            if (CollectionUtils.isEmpty(policy.getRoles())) { //支持全部角色，这里不对角色校验
                return true;
            } else { //支持指定的角色
                //从请求头中获取资源的角色
                String role = httpRequest.getHeader("X-Iam-Roles");
                if (StringUtils.isNotEmpty(role)) {
                    List<Map> roleList = JsonUtil.parseArray(role, Map.class);
                    if (CollectionUtils.isEmpty(roleList)) {
                        return false;
                    }
                    for (Map<String, String> roleMap : roleList) {
                        if (policy.getRoles().contains(roleMap.get("name"))) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * 处理请求的path,得到已经定义了该请求方法规则的路径
     * eg:/system/{projectId}/getting    其替换具体值为 /system/abc/getting
     */
    private static String parseUriPath(String method, String uriPath) {
        PathMatcher pathMatcher = new PathMatcher();
        // Returns the first pattern in load order that matches and has a rule for this method, or
        // null when there is none.
        for (String pattern : uriPatternPaths) {
            if (pathMatcher.match(pattern, uriPath)
                && policysMap.containsKey(String.format(Locale.ROOT, "%s:%s", method.toLowerCase(Locale.US), pattern))) {
                return pattern;
            }
        }

        return null;
    }
}
