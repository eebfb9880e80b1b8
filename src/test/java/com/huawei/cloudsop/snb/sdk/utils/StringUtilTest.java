/*
 * Checks StringUtil's blank tests, integer checks, comma splitting, URL encoding, line-feed
 * escaping and its containsBadStr check on JSON text.
 */
package com.huawei.cloudsop.snb.sdk.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class StringUtilTest {
    @Test
    void validStrings() {
        assertTrue(StringUtil.isValidString("a"));
        assertFalse(StringUtil.isValidString(" "));
        assertFalse(StringUtil.isValidString(null));
        // As these cases show, isValidAnyString needs every argument to be non-blank and accepts
        // an empty argument list, while isValidAllString needs just one and rejects an empty list.
        assertTrue(StringUtil.isValidAnyString("a", "b"));
        assertFalse(StringUtil.isValidAnyString("a", " "));
        assertTrue(StringUtil.isValidAnyString());
        assertTrue(StringUtil.isValidAllString(null, "b"));
        assertFalse(StringUtil.isValidAllString(null, ""));
        assertFalse(StringUtil.isValidAllString());
    }

    @Test
    void validIntegers() {
        // No trace context is set: the error log of a bad number must not stop the check.
        assertTrue(StringUtil.isValidInteger("-12"));
        // A leading blank, a value above Integer.MAX_VALUE and empty text are each rejected.
        assertFalse(StringUtil.isValidInteger(" 12"));
        assertFalse(StringUtil.isValidInteger("2147483648"));
        assertFalse(StringUtil.isValidInteger(""));
    }

    @Test
    void splitEncodeAndEscape() {
        // Empty pieces are dropped, but the blank in front of b is kept.
        assertEquals(List.of("a", " b"), StringUtil.splitStringIntoListByComma("a,, b,"));
        assertTrue(StringUtil.splitStringIntoListByComma(null).isEmpty());
        // A space becomes +, and the slash and the UTF-8 bytes of é are percent-encoded.
        assertEquals("a+b%2Fc%C3%A9", StringUtil.urlEncoder("a b/cé"));
        assertNull(StringUtil.urlEncoder(null));
        assertEquals("a\\r\\nb", StringUtil.escapeLinefeed("a\r\nb"));
        // Blank text is returned unchanged, its line feed included.
        assertEquals(" \n", StringUtil.escapeLinefeed(" \n"));
        // A value that is not a String gives the default.
        assertEquals("d", StringUtil.getStringOrDefault(1, "d"));
        assertEquals("s", StringUtil.getStringOrDefault("s", "d"));
    }

    @Test
    void containsBadStr() {
        // Text that does not parse as JSON counts as bad; so does a value holding }: or a
        // full-width ］ followed by a space and a colon, and the check still catches it when the
        // JSON spans several lines.
        assertFalse(StringUtil.containsBadStr("{\"k\":\"v\"}", 0));
        assertTrue(StringUtil.containsBadStr("not json", 0));
        assertTrue(StringUtil.containsBadStr("{\"k\":\"}:\"}", 0));
        assertTrue(StringUtil.containsBadStr("{\"k\":\"］ :\"}", 0));
        assertTrue(StringUtil.containsBadStr("{\n  \"k\": \"}:\"\n}", 0));
    }
}
