/*
 * Stand-in for the platform's FilePathAnonyUtil: hides the folders of a path before it is logged.
 */
package com.huawei.bsp.util;

/**
 * Paths fit for logs.
 */
public final class FilePathAnonyUtil {
    private static final String HIDDEN = "***";

    private FilePathAnonyUtil() {
    }

    /**
     * Keeps the last name of the path and the {@code keep} folders above it, and puts "***" for the
     * folders before them: ("/opt/app/conf/a.xml", 1) gives "***" + "/conf/a.xml".
     *
     * @param path file path
     * @param keep number of parent folders left visible
     * @return the path with its leading folders hidden
     */
    public static String anony(String path, int keep) {
        if (path == null || path.isEmpty()) {
            return path;
        }
        String trimmed = path.replaceAll("[/\\\\]+$", "");
        int cut = trimmed.length();
        for (int i = 0; i <= Math.max(keep, 0); i++) {
            cut = Math.max(trimmed.lastIndexOf('/', cut - 1), trimmed.lastIndexOf('\\', cut - 1));
            if (cut <= 0) {
                return path;
            }
        }
        return HIDDEN + trimmed.substring(cut);
    }
}
