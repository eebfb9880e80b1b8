/*
 * Maps a {"token": {...}} document by its single "token" property onto TokenInfo.
 */
package com.huawei.cloudsop.snb.sdk.tokenvalidate.filter;

/**
 * A decoded token document: {"token": {...}}.
 */
public class AuthResponse {
    private TokenInfo token;

    public TokenInfo getToken() {
        return token;
    }

    public void setToken(TokenInfo token) {
        this.token = token;
    }
}
