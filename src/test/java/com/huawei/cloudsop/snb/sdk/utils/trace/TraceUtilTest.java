/*
 * Checks which entries TraceUtil puts in the current tracker's ext info. result is "0" for SUCCESS
 * and "1" for ERROR; resultCode and resultDesc come from the arguments, and a ServiceException
 * adds its reason and advice descriptions. Null or blank parts add nothing.
 */
package com.huawei.cloudsop.snb.sdk.utils.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.snb.sdk.utils.ExceptionUtil;
import com.huawei.talc.api.TrackerFactory;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/**
 * What TraceUtil hands to the thread's tracker; each case runs on a fresh thread, so a fresh tracker.
 */
class TraceUtilTest {
    @Test
    void resultsReachTheTracker() throws Exception {
        assertEquals(Map.of("result", "0", "resultCode", "1", "resultDesc", "done"),
            traced(() -> TraceUtil.append(TraceResultEnum.SUCCESS, BusinessResultEnum.ERROR, "done")));
        assertEquals(Map.of("result", "1", "resultCode", "E9", "resultDesc", "m"),
            traced(() -> TraceUtil.appendStringCode(TraceResultEnum.ERROR, "E9", "m")));
    }

    @Test
    void missingPartsAddNothing() throws Exception {
        // A blank description is left out, just like null arguments.
        assertEquals(Map.of(), traced(() -> TraceUtil.append(null, null, " ")));
        // A null exception still records result "1".
        assertEquals(Map.of("result", "1"), traced(() -> TraceUtil.append((ServiceException) null)));
        assertEquals(Map.of("result", "1"), traced(() -> TraceUtil.appendStringCode(TraceResultEnum.ERROR, " ", "")));
        assertEquals(Map.of("resultCode", "E9"), traced(() -> TraceUtil.appendStringCode(null, "E9", null)));
    }

    @Test
    void serviceExceptionsAreTracedAsErrors() throws Exception {
        Map<String, Object> full = traced(() -> TraceUtil.append(ExceptionUtil.getServiceException("E1", "d", "r", "a")));
        // String arrays are turned into lists because arrays compare by identity in equals.
        full.replaceAll((k, v) -> (v instanceof String[]) ? Arrays.asList((String[]) v) : v);
        assertEquals(Map.of("result", "1", "resultCode", "E1", "resultDesc", Arrays.asList("d"),
            "reasonDesc", Arrays.asList("r"), "adviceDesc", Arrays.asList("a")), full);
        assertEquals(Map.of("result", "1", "resultCode", "E2"),
            traced(() -> TraceUtil.append(new ServiceException("E2", 400, null))));
    }

    /**
     * Reads the tracker on the same new thread after the action; join makes the stored map visible
     * here, and if the action throws, nothing is stored, so null is returned.
     */
    private static Map<String, Object> traced(Runnable action) throws Exception {
        AtomicReference<Map<String, Object>> seen = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            action.run();
            seen.set(TrackerFactory.getCurrentTracker().getExtInfo());
        });
        thread.start();
        thread.join();
        return seen.get();
    }
}
