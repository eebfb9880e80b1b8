/*
 * Holds one role's id and name as a Serializable bean. Because it has only these two properties,
 * its JSON form carries just the keys id and name.
 */
package com.huawei.cloudsop.snb.sdk.tokenvalidate.filter;

import java.io.Serializable;

/**
 * One role of a token; written as {"id":...,"name":...} into X-Iam-Roles.
 */
public class RoleData implements Serializable {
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
