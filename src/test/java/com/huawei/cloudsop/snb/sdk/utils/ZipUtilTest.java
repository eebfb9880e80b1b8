/*
 * Checks ZipUtil's gzip round trip for strings, its zipping of a folder and its unzipping of
 * archives from a path or a stream. The cases cover nested folders, a file that is not an archive,
 * and an entry whose name points outside the target.
 */
package com.huawei.cloudsop.snb.sdk.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilTest {
    @TempDir
    Path dir;

    @Test
    void gzipStringRoundTrip() throws IOException {
        // Repeated text with multi-byte characters checks that the round trip keeps every
        // character intact.
        String text = "héllo 世界 ".repeat(50);
        String compressed = ZipUtil.compressStr(text);
        assertEquals(text, ZipUtil.uncompressStr(compressed));
        // Null compresses to null, an empty string uncompresses to empty, and text that is not
        // gzip data throws IOException.
        assertNull(ZipUtil.compressStr(null));
        assertEquals("", ZipUtil.uncompressStr(""));
        assertThrows(IOException.class, () -> ZipUtil.uncompressStr("not gzip"));
    }

    @Test
    void zipFolderAndUnzip() throws IOException {
        Path src = Files.createDirectories(dir.resolve("src/sub"));
        Files.writeString(dir.resolve("src/a.txt"), "A");
        Files.writeString(src.resolve("b.txt"), "B");
        String zip = dir.resolve("out/src.zip").toString();
        // The folder out does not exist yet, so zip has to create it.
        ZipUtil.zip(dir.resolve("src").toString(), zip);

        // Entries are stored relative to src, so a.txt and sub/b.txt land directly under x, with
        // the nested folder recreated.
        ZipUtil.unZip(zip, dir.resolve("x") + "/");
        assertEquals("A", Files.readString(dir.resolve("x/a.txt")));
        assertEquals("B", Files.readString(dir.resolve("x/sub/b.txt")));
        // The one-argument form extracts beside the archive, into its own folder out.
        ZipUtil.unZip(zip);
        assertEquals("B", Files.readString(dir.resolve("out/sub/b.txt")));
    }

    @Test
    void badArgumentsAndNonZipNames() throws IOException {
        // A missing or blank source folder, and a missing archive, each throw IOException.
        assertThrows(IOException.class, () -> ZipUtil.zip(dir.resolve("none").toString(), dir + "/a.zip"));
        assertThrows(IOException.class, () -> ZipUtil.zip(" ", dir + "/a.zip"));
        assertThrows(IOException.class, () -> ZipUtil.unZip(dir + "/none.zip"));
        Files.writeString(dir.resolve("a.txt"), "A");
        // A .txt file given as the archive is neither extracted nor reported as an error, and the
        // target folder is not even created.
        ZipUtil.unZip(dir + "/a.txt", dir + "/x/");
        assertFalse(Files.exists(dir.resolve("x")));
    }

    @Test
    void entryInAFolderWithoutAFolderEntry() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            // The archive has no entry for the folder sub, so unZip must create the parent folder
            // itself.
            out.putNextEntry(new ZipEntry("sub/b.txt"));
            out.write("B".getBytes(StandardCharsets.UTF_8));
        }
        ZipUtil.unZip(new BufferedInputStream(new ByteArrayInputStream(bytes.toByteArray())), dir.resolve("t") + "/");
        assertEquals("B", Files.readString(dir.resolve("t/sub/b.txt")));
    }

    @Test
    void entryEscapingTheTargetIsRefused() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            // The entry ../evil.txt would resolve outside t; unZip throws with this message, and
            // the test checks that no such file was written.
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.write("E".getBytes(StandardCharsets.UTF_8));
        }
        BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        IOException e = assertThrows(IOException.class, () -> ZipUtil.unZip(in, dir.resolve("t") + "/"));
        assertEquals("Illegal file path!", e.getMessage());
        assertFalse(Files.exists(dir.resolve("evil.txt")));
    }
}
