/*
 * Carries one security configuration record mapped to and from JSON: a map of named configuration
 * items and a free-text detail, with unknown JSON properties ignored when reading.
 */
package com.huawei.cloudsop.snb.sdk.secverify;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SecConfigElement {
    /**
     * Security configuration items, keyed by configuration name.
     */
    @JsonProperty("exValue")
    Map<String, SecConfigModel> exValue;

    /**
     * Text detail of the security configuration item.
     */
    @JsonProperty("detail")
    String detail;

    public SecConfigElement() {
        super();
    }

    /**
     * Returns the stored map itself, so removing entries through it changes this element; it is
     * null if never set.
     */
    public Map<String, SecConfigModel> getExValue() {
        return exValue;
    }

    public String getDetail() {
        return detail;
    }

    @JsonProperty("exValue")
    public void setExValue(Map<String, SecConfigModel> exValue) {
        this.exValue = exValue;
    }

    @JsonProperty("detail")
    public void setDetail(String detail) {
        this.detail = detail;
    }
}
