/*
 * Shared HTTP header names for token, user, project, domain and role values.
 */
package com.huawei.cloudsop.snb.sdk.tokenvalidate.filter;

public interface HeaderConstant {
    String KEY_X_PROJECT_ID = "X-Project-ID";
    String KEY_X_TOKEN_DOMAIN_ID = "X-Token-Domain-ID";
    String KEY_X_IAM_ROLES = "X-Iam-Roles";
    String KEY_X_AUTH_TOKEN = "X-Auth-Token";
    String KEY_X_USER_ID = "X-User-ID";
}
