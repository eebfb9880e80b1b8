/*
 * Stand-in for the platform token helper's TokenMapObj: the user an OM token stands for.
 */
package com.huawei.cloudsop.common.tokenhelper.token;

/**
 * Content of an OM token.
 */
public class TokenMapObj {
    private String userId;

    private String userName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
