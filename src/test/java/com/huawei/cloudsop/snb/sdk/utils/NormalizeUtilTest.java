/*
 * Checks NormalizeUtil's cleaning of URLs, files and text: dot segments collapse, files come back
 * in canonical form, and full-width and ligature characters become plain ones.
 */
package com.huawei.cloudsop.snb.sdk.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NormalizeUtilTest {
    @Test
    void normalizeURL() {
        // Dot segments collapse while the query stays, and a space is left as it is, not
        // percent-encoded.
        assertEquals("http://h/a/c?q=1", NormalizeUtil.normalizeURL("http://h/a/./b/../c?q=1"));
        assertEquals("http://h/a b", NormalizeUtil.normalizeURL("http://h/a b"));
    }

    @Test
    void normalizeFiles(@TempDir Path dir) throws Exception {
        // The expected file is compared in canonical form so that a temporary path behind a
        // symbolic link still matches.
        File expected = dir.toFile().getCanonicalFile();
        assertEquals(expected, NormalizeUtil.normalizeFile(new File(dir.toFile(), "x/..")));
        assertEquals(expected, NormalizeUtil.nomalizeFilePath(dir + "/./x/.."));
        // Null or empty input gives null.
        assertNull(NormalizeUtil.normalizeFile(null));
        assertNull(NormalizeUtil.nomalizeFilePath(""));
    }

    @Test
    void normalizeString() {
        assertEquals("A1fi", NormalizeUtil.normalizeString("Ａ１ﬁ"));
        assertNull(NormalizeUtil.normalizeString(null));
    }
}
