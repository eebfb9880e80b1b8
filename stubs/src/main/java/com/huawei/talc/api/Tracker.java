/*
 * Stand-in for the platform's tracing Tracker: collects the extra fields of the current trace.
 */
package com.huawei.talc.api;

import com.huawei.talc.impl.TalcMgr;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The trace record of one thread.
 */
public class Tracker {
    private static final Logger LOG = LoggerFactory.getLogger(Tracker.class);

    private final Map<String, Object> extInfo = new LinkedHashMap<>();

    /**
     * Records a field of the trace and logs it with the thread's trace id.
     *
     * @param key field name
     * @param value field value
     */
    public void appendExtInfo(String key, Object value) {
        extInfo.put(key, value);
        String traceId = TalcMgr.getInstance().getThreadLocal().get().getTraceID();
        String text = (value instanceof Object[]) ? Arrays.deepToString((Object[]) value) : String.valueOf(value);
        LOG.info("trace {} ext {}={}", traceId, key, text);
    }

    /**
     * @return the fields recorded so far, in order
     */
    public Map<String, Object> getExtInfo() {
        return new LinkedHashMap<>(extInfo);
    }
}
