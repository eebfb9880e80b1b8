/*
 * Holds the decoded content of a token: the user with its domain, the scoped project, the list of
 * roles, and the expiry and issue times as unparsed text. User is nested here and, like
 * ProjectData and RoleData, is Serializable. Every field is a plain property, null until its
 * setter runs.
 */
package com.huawei.cloudsop.snb.sdk.tokenvalidate.filter;

import java.io.Serializable;
import java.util.List;

/**
 * The content of a decoded token: user, project, roles and its issue and expiry times (text as in
 * the token's "issued_at" and "expires_at").
 */
public class TokenInfo {
    private User user;

    private ProjectData project;

    /**
     * The list is stored as passed, not copied, so later changes to the caller's list show here.
     */
    private List<RoleData> roles;

    /**
     * Kept as raw text; nothing in this class parses or compares it with the clock, so expiry is
     * not checked here.
     */
    private String expiresAt;

    private String issuedAt;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ProjectData getProject() {
        return project;
    }

    public void setProject(ProjectData project) {
        this.project = project;
    }

    public List<RoleData> getRoles() {
        return roles;
    }

    public void setRoles(List<RoleData> roles) {
        this.roles = roles;
    }

    public String getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(String expiresAt) {
        this.expiresAt = expiresAt;
    }

    public String getIssuedAt() {
        return issuedAt;
    }

    public void setIssuedAt(String issuedAt) {
        this.issuedAt = issuedAt;
    }

    /**
     * The user a token was issued to.
     */
    public static class User implements Serializable {
        private static final long serialVersionUID = 1L;

        private String id;

        private String name;

        /**
         * The user's own domain, held apart from the project's domain in ProjectData.
         */
        private DomainData domain;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public DomainData getDomain() {
            return domain;
        }

        public void setDomain(DomainData domain) {
            this.domain = domain;
        }
    }
}
