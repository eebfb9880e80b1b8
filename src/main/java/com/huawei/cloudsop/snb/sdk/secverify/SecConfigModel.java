/*
 * Holds one named configuration entry for JSON binding: its list of values, an integer risk level
 * and a description, with unknown JSON properties ignored when reading.
 */
package com.huawei.cloudsop.snb.sdk.secverify;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SecConfigModel {

    public SecConfigModel() {
        super();
    }

    /**
     * Keeps the given list by reference, so later changes to that list show through getConfig.
     */
    public SecConfigModel(List<String> config, int riskLevel, String description) {
        this.config = config;
        this.riskLevel = riskLevel;
        this.description = description;
    }

    @JsonProperty("config")
    List<String> config;

    /**
     * Stays 0 when never set, including when the JSON being read omits riskLevel.
     */
    @JsonProperty("riskLevel")
    int riskLevel;

    @JsonProperty("description")
    String description;

    public List<String> getConfig() {
        return config;
    }

    public int getRiskLevel() {
        return riskLevel;
    }

    public String getDescription() {
        return description;
    }

    @JsonProperty("config")
    public void setConfig(List<String> config) {
        this.config = config;
    }

    @JsonProperty("riskLevel")
    public void setRiskLevel(int riskLevel) {
        this.riskLevel = riskLevel;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

}
