/*
 * Exercises FileUtil against files it creates in a JUnit temporary folder and against a test
 * resource. It writes text, then reads it back as lines and as raw bytes, and checks the results
 * for names that have no file behind them or are blank. It also checks path splitting by an
 * expected part count and the listing of a folder's files. Each test builds its own files in dir,
 * so no test depends on another's output.
 */
package com.huawei.cloudsop.snb.sdk.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {
    /**
     * getFileAsString ends each line it reads, the last one included, with the platform separator,
     * so expected text is built with SEP rather than with \n.
     */
    private static final String SEP = System.lineSeparator();

    @TempDir
    Path dir;

    @Test
    void saveAndReadBack() throws IOException {
        // The parent folder new does not exist yet, so save has to create it or the read-back
        // below would fail.
        String path = dir.resolve("new/a.txt").toString();
        FileUtil.save(path, "é\nb");
        assertEquals("é" + SEP + "b" + SEP, FileUtil.getFileAsString(path));
        // The raw bytes match the UTF-8 form of the input exactly, so save wrote é as two bytes
        // and kept the bare \n without converting it or adding a final line end.
        assertArrayEquals("é\nb".getBytes(StandardCharsets.UTF_8), FileUtil.getFileAsByte(path));
        // The three-argument form names the charset; saving empty text truncates the file, so the
        // read gives an empty string rather than a lone separator.
        FileUtil.save(path, "", "UTF-8");
        assertEquals("", FileUtil.getFileAsString(path));
        // Null content is reported as IOException, not as NullPointerException.
        assertThrows(IOException.class, () -> FileUtil.save(path, null));
    }

    @Test
    void readsFromTheClasspathWhenNoSuchFile() throws IOException {
        // FileUtilTest.txt is not in the temporary folder, so this name is served from the test
        // resources, where it holds the lines one and two.
        try (InputStream in = FileUtil.getFileAsStream("FileUtilTest.txt")) {
            assertEquals("one" + SEP + "two" + SEP, FileUtil.getFileAsString(in));
        }
        assertArrayEquals("one\ntwo\n".getBytes(StandardCharsets.UTF_8), FileUtil.getFileAsByte("FileUtilTest.txt"));
        // é is a single byte in ISO-8859-1; passing that charset name decodes the byte back to é.
        InputStream latin = new ByteArrayInputStream("é".getBytes(StandardCharsets.ISO_8859_1));
        assertEquals("é" + SEP, FileUtil.getFileAsString(latin, "ISO-8859-1"));
    }

    @Test
    void missingFiles() throws IOException {
        String none = dir.resolve("none.txt").toString();
        // A path to nothing gives a null stream rather than an exception, and so does a blank
        // name.
        assertNull(FileUtil.getFileAsStream(none));
        assertNull(FileUtil.getFileAsStream(" "));
        // Each read handles a missing source its own way: a missing file throws as a string, an
        // empty name reads as an empty string, and a missing file reads as an empty byte array.
        assertThrows(IOException.class, () -> FileUtil.getFileAsString(none));
        assertEquals("", FileUtil.getFileAsString(""));
        assertArrayEquals(new byte[0], FileUtil.getFileAsByte(none));
        // The cast selects the InputStream overload; a null stream is reported as IOException.
        assertThrows(IOException.class, () -> FileUtil.getFileAsString((InputStream) null));
    }

    @Test
    void splitPath() {
        // With an expected count of 4, the leading slash yields an empty first part, so /a/b/c
        // gives four parts; a/b/c gives only three, and the result is then an empty array, as it
        // is for a blank path.
        assertArrayEquals(new String[] {"", "a", "b", "c"}, FileUtil.splitPath("/a/b/c", 4));
        assertArrayEquals(new String[0], FileUtil.splitPath("a/b/c", 4));
        assertArrayEquals(new String[0], FileUtil.splitPath(" ", 0));
    }

    @Test
    void listFiles() throws IOException {
        Files.writeString(dir.resolve("a.txt"), "A");
        // A folder that holds one file lists exactly that file.
        assertArrayEquals(new File[] {dir.resolve("a.txt").toFile()}, FileUtil.getFiles(dir.toString()));
        // A path naming a plain file, a path naming nothing and an empty folder each give an empty
        // array, not null.
        assertArrayEquals(new File[0], FileUtil.getFiles(dir.resolve("a.txt").toString()));
        assertArrayEquals(new File[0], FileUtil.getFiles(dir.resolve("none").toString()));
        assertArrayEquals(new File[0], FileUtil.getFiles(Files.createDirectory(dir.resolve("empty")).toString()));
    }
}
