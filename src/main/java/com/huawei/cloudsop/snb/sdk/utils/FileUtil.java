/*
 * Static file helpers that look a name up on the file system first and then through the context
 * class loader, and read the result as a stream, text or bytes; they also write text to a path and
 * split or list paths. getFileAsString and getFileAsByte both go through getFileAsStream, so they
 * share its lookup order and its null result for a name found in neither place. Several methods
 * log a failure and return an empty or null result instead of throwing.
 */
package com.huawei.cloudsop.snb.sdk.utils;

import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;
import org.apache.commons.lang3.StringUtils;

/**
 * 文件读取辅助类
 *
 */
public abstract class FileUtil {
    private static final OCLogger LOG = OCLoggerFactory.getLogger(FileUtil.class);

    /**
     * Ends every line read back as text, so line endings in the result follow the platform running
     * the code rather than the file.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * 获取路径
     *
     * @param file 文件
     * @return String 路径
     * @throws IOException
     *             getFile IOException
     */
    public static String getPath(File file) throws IOException {
        // The canonical form resolves relative segments such as .. and symbolic links, which is
        // why it may throw IOException.
        return file.getCanonicalPath();
    }

    /**
     * 把文件内容读为输入流
     *
     * @param filename 文件名称
     * @return InputStream 文件流
     * @throws IOException
     *             getFileAsStream IOException
     */
    public static InputStream getFileAsStream(String filename) throws IOException {
        // A blank name returns null rather than throwing, so callers must check for null.
        if (StringUtils.isBlank(filename)) {
            LOG.error("Error: getFileAsStream - params is null!");
            return null;
        }

        File file = FileUtils.getFile(filename);
        if (null == file) {
            LOG.error("Error: unZip file - Failed to create file: {}", filename);
            throw new IOException("Failed to get file!");
        }
        // A file on disk takes priority over a class path resource of the same name.
        if (file.exists()) {
            return new BufferedInputStream(FileUtils.openInputStream(file));
        } else {
            // 文件系统中不存在时从类路径加载
            URL url = Thread.currentThread().getContextClassLoader().getResource(filename);
            if (url == null) {
                LOG.error("url is null!");
                return null;
            }
            // The resource stream is returned unbuffered, unlike the file branch; the caller owns
            // and must close either stream.
            return url.openStream();
        }
    }

    /**
     * 把文件内容读为字符串
     *
     * @param filename
     *            String
     * @return String
     * @throws IOException
     *             getFileAsString IOException
     */
    public static String getFileAsString(String filename) throws IOException {
        if (StringUtils.isBlank(filename)) {
            LOG.error("Error: getFileAsString - params is null!");
            return "";
        }

        BufferedReader br = null;
        InputStreamReader isr = null;
        InputStream ips = null;
        LineIterator lineItr = null;

        try {
            // getFileAsStream returns null when the name is found neither on disk nor on the class
            // path; that case becomes an IOException here.
            ips = getFileAsStream(filename);
            if (null == ips) {
                throw new IOException("Can't load file!");
            }

            isr = new InputStreamReader(ips, "utf-8");
            br = new BufferedReader(isr);
            lineItr = new LineIterator(br);
            StringBuilder content = new StringBuilder();
            // LineIterator drops each line terminator and the platform separator is appended
            // instead, so on Linux a\r\nb becomes a\nb\n, with a trailing separator even when the
            // file had none.
            while (lineItr.hasNext()) {
                content.append(lineItr.next()).append(LINE_SEPARATOR);
            }
            return content.toString();
        } finally {
            IOUtils.close(ips);
            IOUtils.close(isr);
            IOUtils.close(br);
            IOUtils.close(lineItr);
        }
    }

    /**
     * 把流读为字符串,默认使用UTF-8
     * 
     * @param stream
     * @return
     * @throws IOException
     */
    public static String getFileAsString(InputStream stream) throws IOException {
        return getFileAsString(stream, "UTF-8");
    }

    /**
     * 把流读为字符串
     * 
     * @param stream
     * @param charset
     * @return
     * @throws IOException
     */
    public static String getFileAsString(InputStream stream, String charset) throws IOException {
        // Unlike the filename overloads, a null stream throws instead of returning an empty
        // result.
        if (null == stream) {
            LOG.error("stream is null!");
            throw new IOException("stream is null!");
        }

        BufferedReader br = null;
        LineIterator lineItr = null;

        try {
            br = new BufferedReader(new InputStreamReader(stream, charset));
            StringBuilder content = new StringBuilder();
            lineItr = new LineIterator(br);
            while (lineItr.hasNext()) {
                content.append(lineItr.next()).append(LINE_SEPARATOR);
            }
            return content.toString();

        } finally {
            IOUtils.close(br);
            IOUtils.close(lineItr);
        }
    }

    /**
     * 把文件内容读为字符数组
     *
     * @param filename
     *            String
     * @return byte[]
     */
    public static byte[] getFileAsByte(String filename) {
        // A blank name, a missing file and a read error all yield an empty array, so an empty
        // result cannot be told apart from an empty file.
        if (StringUtils.isBlank(filename)) {
            LOG.error("Error: getFileAsByte - params is null!");
            return new byte[0];
        }

        InputStream content = null;
        ByteArrayOutputStream bytestream = null;
        int ch;
        try {
            content = getFileAsStream(filename);
            if (null == content) {
                LOG.error("Error: getFileAsByte - can not load file, name = {}", filename);
                return new byte[0];
            }
            bytestream = new ByteArrayOutputStream();
            while ((ch = content.read()) != -1) {
                bytestream.write(ch);
            }
            return bytestream.toByteArray();
        } catch (FileNotFoundException e) {
            LOG.error("Error: getFileAsByte catch exception. file not found.");
        } catch (IOException e) {
            LOG.error("Error: getFileAsByte " + e.getMessage(), e);
        } finally {
            IOUtils.close(bytestream);
            IOUtils.close(content);
        }
        return new byte[0];
    }

    /**
     * 保存文件内容
     *
     * @param filePath
     *            String
     * @param fileContent
     *            String
     * @throws IOException
     *             FAIL
     */
    public static void save(String filePath, String fileContent) throws IOException {
        save(filePath, fileContent, "UTF-8");
    }

    /**
     * 保存文件内容
     *
     * @param filePath
     *            String
     * @param fileContent
     *            String
     * @param encode
     *            String
     * @throws IOException
     *             FAIL
     */
    public static void save(String filePath, String fileContent, String encode) throws IOException {
        // An empty string is allowed as content and writes an empty file, but a blank path or
        // encoding throws.
        if (StringUtils.isBlank(filePath) || null == fileContent || StringUtils.isBlank(encode)) {
            LOG.error("Error: save - params is null!");
            throw new IOException("params is null!");
        }

        OutputStreamWriter osw = null;
        BufferedWriter bufWriter = null;
        FileOutputStream fos = null;

        try {
            File file = new File(filePath);
            // Missing parent directories are created first so that creating and opening the file
            // does not fail on them.
            FileUtils.forceMkdirParent(file);
            if (!file.exists()) {
                // A false result is only logged; openOutputStream below still creates or opens the
                // file.
                if (!file.createNewFile()) {
                    LOG.error("Error: save - createNewFile return false!");
                }
            }
            // The stream starts at offset zero and replaces any earlier content rather than
            // appending.
            fos = FileUtils.openOutputStream(file);
            osw = new OutputStreamWriter(fos, encode);
            bufWriter = new BufferedWriter(osw);
            bufWriter.write(fileContent);
            bufWriter.flush();
        } finally {
            IOUtils.close(osw);
            IOUtils.close(bufWriter);
            IOUtils.close(fos);
        }
    }

    /**
     * 获取当前根路径
     *
     * @return
     * @throws IOException
     */
    public static String getCurrentPath() throws IOException {
        // An empty path resolves to the working directory of the process.
        File f = new File("");
        return getPath(f);
    }

    /**
     * 拆分路径，返回路径数组
     *
     * @param path
     * @param pathDepth
     * @return
     */
    public static String[] splitPath(String path, int pathDepth) {
        if (StringUtils.isBlank(path)) {
            LOG.error("path is blank!");
            return new String[0];
        }

        // Prefixing a backslash makes the separator a literal in the regular expression: on
        // Windows the pattern matches one backslash, on Unix it is an escaped slash. On Unix a/b/c
        // gives a, b and c, while a leading slash adds an empty first element.
        String[] pathArr = path.split('\\' + File.separator);
        // pathDepth is a minimum element count; fewer elements give an empty array rather than a
        // shorter one.
        if (pathArr.length < pathDepth) {
            LOG.error("Input path was not correct, path = {}", path);
            return new String[0];
        }
        return pathArr;
    }

    public static File[] getFiles(String path) {
        File file = new File(path);

        if (!file.exists() || !file.isDirectory()) {
            LOG.error("Input path was not a exists directory, path = {}", path);
            return new File[0];
        }
        File[] files = file.listFiles();
        // listFiles returns null on an I/O error; that and an empty directory both give an empty
        // array, so the result is never null.
        if (null == files || files.length == 0) {
            LOG.error("Input path has no files, path = {}", path);
            return new File[0];
        }
        return files;
    }
}
