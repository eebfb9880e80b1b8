/*
 * Escapes strings for embedding in SQL text; each method returns "" for null, empty or
 * whitespace-only input.
 */
package com.huawei.cloudsop.snb.sdk.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * sql数据合法性
 *
 */
public abstract class SqlUtil {


    /**
     * mysql数据合法性校验
     * @param fieldValue 字段值
     * @return 字符集过滤结果
     */
    public static String escapeValue(String fieldValue) {
        if (StringUtils.isBlank(fieldValue)) {
            return "";
        }
        // Doubling quotes keeps a value inside a single-quoted literal: O'Brien becomes O''Brien.
        return fieldValue.replace("'", "''");
    }

    /**
     * 关键符号转义，用于数据库查询条件字段的转义
     * @param fieldValue 字段值
     * @return 返回转义的内容
     */
    public static String escapeFieldValue(String fieldValue) {
        if (StringUtils.isBlank(fieldValue)) {
            return "";
        }
        // Backslashes are doubled first so that the backslashes added for _ and % are not doubled
        // again; a_b% becomes a\_b\%.
        fieldValue = fieldValue.replace("\\","\\\\");
        fieldValue = fieldValue.replace("_","\\_");
        fieldValue = fieldValue.replace("%","\\%");
        fieldValue = fieldValue.replace("'","''");
        return fieldValue;
    }

    /**
     * 常量值判断转义，防止sql注入
     * @param collValue 字段值
     * @return 返回转义的内容
     */
    public static String escapeColumnValue(String collValue) {
        if (StringUtils.isBlank(collValue)) {
            return "";
        }
        String value = collValue.replace("'", "''");
        // All spaces are also removed, so "a b'c" becomes "ab''c".
        value = value.replace(" ","");
        return value;
    }
}
