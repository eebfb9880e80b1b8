/*
 * Holds the id and name of a domain as a Serializable bean. The fixed serialVersionUID keeps
 * serialized forms compatible as long as the fields stay the same.
 */
package com.huawei.cloudsop.snb.sdk.tokenvalidate.filter;

import java.io.Serializable;

/**
 * The domain of a token's user or project.
 */
public class DomainData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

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
}
