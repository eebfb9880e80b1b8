/*
 * Checks how SqlUtil's three escape methods rewrite text bound for SQL, and that blank, empty or
 * null input gives an empty string.
 */
package com.huawei.cloudsop.snb.sdk.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SqlUtilTest {
    @Test
    void escapeValueDoublesQuotes() {
        assertEquals("O''Neil", SqlUtil.escapeValue("O'Neil"));
        assertEquals("", SqlUtil.escapeValue("  "));
    }

    @Test
    void escapeFieldValueEscapesLikeWildcards() {
        // The backslash becomes two backslashes, _ and % each gain a backslash, and the quote is
        // doubled.
        assertEquals("a\\\\\\_\\%''", SqlUtil.escapeFieldValue("a\\_%'"));
        assertEquals("", SqlUtil.escapeFieldValue(null));
    }

    @Test
    void escapeColumnValueDropsSpaces() {
        assertEquals("a''or1=1", SqlUtil.escapeColumnValue("a' or 1=1"));
        assertEquals("", SqlUtil.escapeColumnValue(""));
    }
}
