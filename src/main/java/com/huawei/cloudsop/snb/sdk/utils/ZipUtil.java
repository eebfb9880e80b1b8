/*
 * Gzips strings into a byte-preserving text form and back, writes a file or directory tree into a
 * zip archive, and extracts zip archives to disk. compressStr and uncompressStr work as a pair:
 * UTF-8 text is gzipped and carried as ISO-8859-1 chars, one char per byte. Archiving goes from
 * the public zip, through an overload that opens the output stream, into a recursive walk that
 * writes an entry for each file and directory it reaches. The extraction overloads check names and
 * existence and then feed the stream overload. That overload asks getFileStream for each entry's
 * output file, which rejects any path outside the save directory, and it caps both the number of
 * file entries and the total bytes written.
 */
package com.huawei.cloudsop.snb.sdk.utils;

import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class ZipUtil {
    private static final OCLogger LOG = OCLoggerFactory.getLogger(ZipUtil.class);
    /**
     * Chunk size for reading decompressed bytes in uncompressStr.
     */
    private static final int BUF_SIZE_FOR_STRING_OP = 2048;
    /**
     * Read chunk and output buffer size during extraction, and also the headroom added to the
     * running total before the size check.
     */
    private static final int BUFFER_SIZE = 10240;
    /**
     * Cap on the bytes written across all entries of one extraction, not per entry; it equals 30 ×
     * 1024³ bytes.
     */
    private static final long MAX_FILE_SIZE = 32212254720L;

    /**
     * Most file entries one extraction may write; directory entries are not counted.
     */
    private static final int MAX_FILE_NUMBER = 1024;

    /**
     * Null and empty input come back unchanged; otherwise the text's UTF-8 bytes are gzipped.
     */
    public static String compressStr(String text) throws IOException {
        String compressedStr = "";
        ByteArrayOutputStream out = null;
        GZIPOutputStream gzip = null;
        try {
            if (text == null || text.length() == 0) {
                compressedStr = text;
            } else {
                out = new ByteArrayOutputStream();
                gzip = new GZIPOutputStream(out);
                gzip.write(text.getBytes("utf-8"));
                // Flush the remaining compressed data and trailer before reading the buffer
                gzip.finish();
                // ISO-8859-1 maps each byte value 0–255 to exactly one char, so uncompressStr can
                // turn this string back into the same gzip bytes.
                compressedStr = out.toString("ISO-8859-1");
            }
            return compressedStr;
        } finally {
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (IOException e) {
                    LOG.error(e.getMessage(), e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LOG.error("ByteArrayOutputStream close failed.");
                }
            }
        }
    }

    /**
     * Reverses compressStr, so the string must be a gzip stream carried as ISO-8859-1 chars. Null
     * or empty input is returned as is, and input that is not gzip makes GZIPInputStream throw an
     * IOException.
     */
    public static String uncompressStr(String str) throws IOException {
        if (str != null && str.length() != 0) {
            ByteArrayOutputStream out = null;
            ByteArrayInputStream in = null;
            GZIPInputStream ginzip = null;
            try {
                out = new ByteArrayOutputStream();
                in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
                ginzip = new GZIPInputStream(in);
                byte[] tempBuffer = new byte[BUF_SIZE_FOR_STRING_OP];
                int count = ginzip.read(tempBuffer);
                while (count >= 0) {
                    out.write(tempBuffer, 0, count);
                    count = ginzip.read(tempBuffer);
                }
                // Decodes the gathered bytes as UTF-8, matching how compressStr encoded them.
                return out.toString("utf-8");
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        LOG.error(e.getMessage(), e);
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        LOG.error(e.getMessage(), e);
                    }
                }
                if (ginzip != null) {
                    try {
                        ginzip.close();
                    } catch (IOException e) {
                        LOG.error(e.getMessage(), e);
                    }
                }
            }
        } else {
            return str;
        }
    }

    /**
     * Archives a file or a whole directory tree into zipFileName; blank arguments or a missing
     * input throw IOException before any output file is created.
     */
    public static void zip(String inputFileName, String zipFileName) throws IOException {
        LOG.info("Info: zip file - inputFile = {}, zipFile = {}", inputFileName, zipFileName);
        if (StringUtils.isBlank(inputFileName) || StringUtils.isBlank(zipFileName)) {
            throw new IOException("param is null!");
        }
        File inputFile = new File(inputFileName);
        if (!inputFile.exists()) {
            LOG.error("Error: zip file - inputFile not exists!");
            throw new IOException("inputFile not exists!");
        }
        zip(inputFile, zipFileName);
    }

    private static void zip(File inputFile, String zipFileName) throws IOException {
        ZipOutputStream out = null;
        try {
            // FileUtils.openOutputStream creates missing parent directories and truncates an
            // existing file at that path.
            out = new ZipOutputStream(FileUtils.openOutputStream(new File(zipFileName)));
            zip(out, inputFile, "");
        } finally {
            if (null != out) {
                try {
                    // Closing is when ZipOutputStream writes the archive's central directory; an
                    // IOException here is logged, not thrown.
                    out.close();
                } catch (IOException e) {
                    LOG.error("Failed to zip file.");
                }
            }
        }
    }

    /**
     * Recursive step: base is the entry prefix, empty at the top and ending in '/' below it. For a
     * directory holding a.txt and sub/b.txt, the entries are one named by base, then "a.txt",
     * "sub/" and "sub/b.txt"; the top directory's own name is not part of any entry name.
     */
    private static void zip(ZipOutputStream out, File inputFile, String base) throws IOException {
        FileInputStream in = null;
        try {
            if (inputFile.isDirectory()) {
                File[] fileArr = inputFile.listFiles();
                // listFiles returns null when the directory cannot be read; then neither an entry
                // for it nor its children are written.
                if (null == fileArr) {
                    return;
                }
                out.putNextEntry(new ZipEntry(base));
                StringBuilder builder = new StringBuilder(base);
                for (File aFile : fileArr) {
                    if (aFile.isFile()) {
                        zip(out, aFile, base);
                    } else {
                        // Resets the builder to base each time so sibling directory names don't
                        // pile up: with base "x/", a child "sub" gives "x/sub/".
                        builder.setLength(base.length());
                        builder.append(aFile.getName()).append('/');
                        zip(out, aFile, builder.toString());
                    }
                }
                return;
            }
            // A file becomes one entry named base plus its name, so zipping a single file gives an
            // entry of just its name.
            out.putNextEntry(new ZipEntry(base + inputFile.getName()));
            in = new FileInputStream(inputFile);
            int nextByte = in.read();
            while (-1 != nextByte) {
                out.write(nextByte);
                nextByte = in.read();
            }
            out.flush();
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
            } catch (IOException e) {
                LOG.error("Error: zip file - IOException", e);
            }
        }
    }

    /**
     * Extracts next to the archive, into its parent directory with "/" appended, because the
     * two-argument unZip needs savePath to end in a separator. Only names ending in ".zip", in any
     * case, are extracted; any other name is logged and the call returns without an exception.
     */
    public static void unZip(String path) throws IOException {
        if (StringUtils.isBlank(path)) {
            LOG.error("Error: unZip file - path is null!");
            throw new IOException("path is null!");
        } else if (!path.toLowerCase(Locale.US).endsWith(".zip")) {
            LOG.error("Error: unZip file - not a zip file name = {}", path);
        } else {
            File zipFile = new File(path);
            if (!zipFile.exists()) {
                LOG.error("Error: unZip file - inputFile not exists!");
                throw new IOException("zipFile not exists!");
            }
            unZip(path, zipFile.getAbsoluteFile().getParent() + "/");
        }
    }

    /**
     * Accepts names ending in ".zip" or ".jar" in any case; other names are only logged, and the
     * call returns. savePath is joined to entry names by plain string concatenation, so it must
     * end in a separator.
     */
    public static void unZip(String zipFilePath, String savePath) throws IOException {
        if (StringUtils.isBlank(zipFilePath) || StringUtils.isBlank(savePath)) {
            LOG.error("Error: unZip file - path is null!");
            throw new IOException("path is null!");
        } else if (!zipFilePath.toLowerCase(Locale.US).endsWith(".zip") && !zipFilePath.toLowerCase(Locale.US).endsWith(".jar")) {
            LOG.error("Error: unZip file - not a zip file name = {}", zipFilePath);
        } else {
            File zipFile = new File(zipFilePath);
            if (!zipFile.exists()) {
                LOG.error("Error: unZip file - inputFile not exists!");
                throw new IOException("zipFile not exists!");
            }
            BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(zipFilePath));
            try {
                unZip(inputStream, savePath);
            } catch (IOException e) {
                LOG.error("Failed to unzip the file");
                // Rethrown after logging so callers still see the failure; the finally closes the
                // stream either way.
                throw e;
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LOG.error("Failed to close the inputStream");
                }
            }
        }
    }

    /**
     * Reads entries one at a time and writes each file under savePath, creating the save directory
     * first if it is missing. The given stream is closed in the finally block, so callers must not
     * use it afterwards.
     */
    public static void unZip(BufferedInputStream bufferedInputStream, String savePath) throws IOException {
        if (null == bufferedInputStream || StringUtils.isBlank(savePath)) {
            LOG.error("Error: unZip file - bufferedInputStream or path is null!");
            throw new IOException("bufferedInputStream or path is null!");
        }
        checkDir(savePath);
        FileOutputStream fos = null;
        ZipInputStream zis = null;
        BufferedOutputStream bos = null;
        int entries = 0;
        long totalFileSize = 0;
        try {
            zis = new ZipInputStream(bufferedInputStream);
            ZipEntry entry = zis.getNextEntry();
            while (null != entry) {
                // Null means this entry has nothing to write (blank name, "/" or a directory), so
                // the loop moves on without counting it.
                fos = getFileStream(entry.getName(), savePath);
                if (null == fos) {
                    entry = zis.getNextEntry();
                } else {
                    entries++;
                    // totalSize runs one BUFFER_SIZE ahead of the bytes written, so the loop stops
                    // before a further chunk could push the total past MAX_FILE_SIZE. Example:
                    // with 32212250000 bytes already written, totalSize starts at 32212260240,
                    // above the cap, so nothing of this entry is written; unless the entry is
                    // empty, count is not -1 and the entry is rejected as too big.
                    long totalSize = totalFileSize + BUFFER_SIZE;
                    bos = new BufferedOutputStream(fos, BUFFER_SIZE);
                    byte[] data = new byte[BUFFER_SIZE];
                    int count = zis.read(data, 0, BUFFER_SIZE);
                    while (totalSize <= MAX_FILE_SIZE && -1 != count) {
                        bos.write(data, 0, count);
                        // totalFileSize carries over between entries, which makes the cap a limit
                        // on the whole extraction.
                        totalFileSize += count;
                        totalSize += count;
                        count = zis.read(data, 0, BUFFER_SIZE);
                    }
                    closeOutputStream(bos);
                    closeOutputStream(fos);
                    // Only file entries count toward this limit, and the check runs after the
                    // entry has been written. A last read left unwritten means the cap cut the entry.
                    if (entries > MAX_FILE_NUMBER) {
                        // Example: the 1025th file entry is fully written before this throws, and
                        // files already extracted stay on disk.
                        throw new IOException("Too many files to unzip!");
                    } else if (-1 != count) {
                        throw new IOException("File being unzipped is too big!");
                    } else {
                        entry = zis.getNextEntry();
                    }
                }
            }
        } finally {
            // These closes also run after an exception partway through an entry; any IOException
            // here is logged, not thrown.
            closeStream(bos);
            closeStream(fos);
            closeStream(zis);
            closeStream(bufferedInputStream);
        }
    }

    /**
     * Maps an entry name to an open output file under savePath, or returns null when the entry has
     * no data to write. With savePath "/data/out/", "a/b.txt" resolves to /data/out/a/b.txt and
     * passes, while "../x" resolves to /data/x and throws. If savePath lacks the trailing
     * separator, "out" plus "a.txt" becomes "outa.txt", which also fails the check.
     */
    private static FileOutputStream getFileStream(String filename, String savePath) throws IOException {
        FileOutputStream fileOutputStream = null;
        if (!StringUtils.isBlank(filename) && !"/".equals(filename)) {
            String pathName = savePath + filename;
            // Reject entries that would be extracted outside of the save directory
            String basePath = new File(savePath).getCanonicalPath();
            String targetPath = new File(pathName).getCanonicalPath();
            if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
                LOG.error("Error: unZip file - Illegal file path: {}", filename);
                throw new IOException("Illegal file path!");
            }
            // Directory entries end in "/": the directory is created and null is returned, so no
            // bytes are read for them.
            if (filename.endsWith("/")) {
                checkDir(pathName);
                return null;
            }
            File file = FileUtils.getFile(pathName);
            // An archive need not hold entries for the folders of its files.
            FileUtils.forceMkdirParent(file);
            if (null == file || (!file.exists() && !file.createNewFile())) {
                LOG.error("Error: unZip file - Failed to create file: {}", filename);
                throw new IOException("Failed to create file!");
            }
            // Opens without append, so an existing file at that path is overwritten.
            fileOutputStream = FileUtils.openOutputStream(file);
        }
        return fileOutputStream;
    }

    /**
     * Unlike closeStream, any failure here propagates to the caller.
     */
    private static void closeOutputStream(OutputStream outputStream) throws IOException {
        outputStream.flush();
        outputStream.close();
    }

    /**
     * Creates the directory and any missing parents; a path that already exists is accepted as it
     * is.
     */
    private static void checkDir(String savePath) throws IOException {
        File pathDirectory = FileUtils.getFile(savePath);
        if (null == pathDirectory) {
            throw new IOException("Can't make directory!");
        } else if (!pathDirectory.exists() && !pathDirectory.mkdirs()) {
            throw new IOException("Can't make directory!");
        }
    }

    /**
     * Close that tolerates null and logs an IOException instead of throwing, for use in finally
     * blocks.
     */
    private static void closeStream(Closeable stream) {
        try {
            if (null != stream) {
                stream.close();
            }
        } catch (IOException e) {
            LOG.error("Error: zip file - IOException", e);
        }
    }
}
