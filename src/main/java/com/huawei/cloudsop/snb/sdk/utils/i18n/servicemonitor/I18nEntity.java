package com.huawei.cloudsop.snb.sdk.utils.i18n.servicemonitor;

/**
 * One translation: a dotted key and its text in one language.
 */
public class I18nEntity {
    private String key;

    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
