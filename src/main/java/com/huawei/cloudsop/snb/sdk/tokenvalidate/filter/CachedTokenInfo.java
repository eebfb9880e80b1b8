/*
 * Plain serializable holder for a token's identifiers, issue and expiry times, project, user and
 * roles; setters store values as given with no checks, and the role list is kept by reference.
 */
package com.huawei.cloudsop.snb.sdk.tokenvalidate.filter;

import java.io.Serializable;
import java.util.List;

public class CachedTokenInfo implements Serializable {
    /**
     * Deserialization compares this value with the one in the stream, so changing it makes
     * previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 7310744674315256301L;

    private String tokenId;

    private String switchId;

    private long expireTime;

    private long issueTime;

    /**
     * Java serialization of this object only succeeds if the project, user and role objects held
     * here are themselves serializable.
     */
    private ProjectData project;

    private TokenInfo.User user;

    private List<RoleData> roles;

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getSwitchId() {
        return switchId;
    }

    public void setSwitchId(String switchId) {
        this.switchId = switchId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getIssueTime() {
        return issueTime;
    }

    public void setIssueTime(long issueTime) {
        this.issueTime = issueTime;
    }

    public ProjectData getProject() {
        return project;
    }

    public void setProject(ProjectData project) {
        this.project = project;
    }

    public TokenInfo.User getUser() {
        return user;
    }

    public void setUser(TokenInfo.User user) {
        this.user = user;
    }

    public List<RoleData> getRoles() {
        return roles;
    }

    public void setRoles(List<RoleData> roles) {
        this.roles = roles;
    }

}
