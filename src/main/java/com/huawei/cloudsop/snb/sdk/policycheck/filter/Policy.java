package com.huawei.cloudsop.snb.sdk.policycheck.filter;

import java.util.List;

/**
 * One rule of the policy rules file, e.g.
 * {"method": "GET", "uriPattern": "/v1/{projectId}/items", "isAuth": true, "roles": ["admin"]}.
 * A rule without "isAuth" is checked; empty roles allow every role.
 */
public class Policy {
    private String method;

    private String uriPattern;

    private boolean isAuth = true;

    private List<String> roles;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUriPattern() {
        return uriPattern;
    }

    public void setUriPattern(String uriPattern) {
        this.uriPattern = uriPattern;
    }

    public boolean getIsAuth() {
        return isAuth;
    }

    public void setIsAuth(boolean isAuth) {
        this.isAuth = isAuth;
    }

    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }
}
