package com.huawei.cloudsop.snb.sdk.utils.http;

/**
 * One subject alternative name of a certificate: its value and its GeneralName type (2 DNS, 7 IP).
 */
public class SubjectName {
    private final String value;

    private final int type;

    public SubjectName(String value, int type) {
        this.value = value;
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return value + "(" + type + ")";
    }
}
