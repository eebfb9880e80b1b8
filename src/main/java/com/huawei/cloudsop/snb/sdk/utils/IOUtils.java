package com.huawei.cloudsop.snb.sdk.utils;

import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import java.io.Closeable;
import java.io.IOException;

/**
 * Quiet closing of resources.
 */
public final class IOUtils {
    private static final OCLogger LOG = OCLoggerFactory.getLogger(IOUtils.class);

    private IOUtils() {

    }

    /**
     * Closes the resource; null is ignored and a failure is logged, not thrown.
     *
     * @param closeable resource to close
     */
    public static void close(Closeable closeable) {
        if (null == closeable) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            LOG.error("close resource failed: {}", e.getMessage());
        }
    }
}
