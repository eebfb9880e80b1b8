/*
 * Gathers shared numeric literals, HTTP header names, the "body" and "header" key strings, the
 * UTF-8 charset name and short error-message texts into one interface. Fields in an interface are
 * implicitly public static final, so any class can read them as Constant.NAME, and a class that
 * implements the interface can use them without the prefix. Each numeric constant's name spells
 * out its value, so INT_65535 is 0xFFFF and INT_0XF is 15. MAX_INT, 4294967295, is declared as a
 * long because it is larger than Integer.MAX_VALUE (2147483647) and would not fit in an int.
 * ERROR_RES_MD5_FILE is the string "-1", not a number, so it can only be compared against string
 * results.
 */
package com.huawei.cloudsop.snb.sdk.utils.constant;

/**
 * 常量
 * 
 */
public interface Constant
{
    /** 0 */
    public static final int INT_0 = 0;

    /** 1 */
    public static final int INT_1 = 1;

    /** 2 */
    public static final int INT_2 = 2;

    /** 3 */
    public static final int INT_3 = 3;

    /** 4 */
    public static final int INT_4 = 4;

    /** 5 */
    public static final int INT_5 = 5;

    /** 6 */
    public static final int INT_6 = 6;

    /** 7 */
    public static final int INT_7 = 7;

    /** 8 */
    public static final int INT_8 = 8;

    /** 9 */
    public static final int INT_9 = 9;

    /** 10 */
    public static final int INT_10 = 10;

    /** 12 */
    public static final int INT_12 = 12;

    /** 20 */
    public static final int INT_20 = 20;

    /** 24 */
    public static final int INT_24 = 24;

    /** 30 */
    public static final int INT_30 = 30;

    /** 40 */
    public static final int INT_40 = 40;

    /** 50 */
    public static final int INT_50 = 50;

    /** 10000 */
    public static final int INT_10000 = 10000;

    /** 0xFFFF */
    public static final int INT_65535 = 65535;

    /** 4294967295L */
    public static final long MAX_INT = 4294967295L;

    /** 0xEF */
    public static final int INT_0XEF = 239;

    /** 0xBB */
    public static final int INT_0XBB = 187;

    /** 0xBF */
    public static final int INT_0XBF = 191;

    /** 0xf */
    public static final int INT_0XF = 15;

    /** 16 */
    public static final int INT_16 = 16;

    /** 32 */
    public static final int INT_32 = 32;

    /** 64 */
    public static final int INT_64 = 64;

    /** 128 */
    public static final int INT_128 = 128;

    /** 100 */
    public static final int INT_100 = 100;

    /** 200 */
    public static final int INT_200 = 200;

    /** 400 */
    public static final int INT_400 = 400;

    /** 500 */
    public static final int INT_500 = 500;

    /** 1000 */
    public static final int INT_1000 = 1000;

    /** 1024 */
    public static final int INT_1024 = 1024;

    /** 3600 */
    public static final int INT_3600 = 3600;

    /** 30000 */
    public static final int INT_30000 = 30000;

    /** Response */
    public static final String RESPONSE = "Response";

    /** X_AUTH_TOKEN */
    public static final String X_AUTH_TOKEN = "X-Auth-Token";

    /** X-Tools-User */
    public static final String X_TOOLS_USER = "X-Tools-User";

    /** X-Tools-PWD */
    public static final String X_TOOLS_PWD = "X-Tools-PWD";

    /** ERROR_RES_MD5_FILE */
    public static final String ERROR_RES_MD5_FILE = "-1";

    /** BODY */
    public static final String BODY = "body";

    /** HEADER */
    public static final String HEADER = "header";

    /** UTF8 */
    public static final String UTF8 = "UTF-8";

    /** UNKNOWN_HOST */
    public static final String UNKNOWN_HOST = "unknown host";

    /** CONNECT_TIMEOUT */
    public static final String CONNECT_TIMEOUT = "connect timeout";

    /** CERT_ERROR */
    public static final String CERT_ERROR = "Cert is not found";

    /**
     * Message text for an expired certificate, like the other error strings above it; the value is
     * the literal wording, so any code that matches on this text depends on it staying exactly the
     * same.
     */
    public static final String CERT_EXPIRED = "certificate expired";

}
