/*
 * Holds a project's id and name and the domain it belongs to, nested as a DomainData. Because
 * DomainData is Serializable too, a ProjectData with its domain can be serialized whole.
 */
package com.huawei.cloudsop.snb.sdk.tokenvalidate.filter;

import java.io.Serializable;

/**
 * The project a token is scoped to.
 */
public class ProjectData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    /**
     * Null until set; nothing here fills it from id or name.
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
