/*
 * extractException shortens an exception's stack trace in place and returns the same object. By
 * default it keeps the top 5 and bottom 5 frames; with a count n it keeps n at each end. A trace
 * already within that limit is left as it is, a null argument gives null, and a value that is not
 * an exception comes back unchanged. getServiceException builds a ServiceException that holds one
 * description, one reason and one advice argument. Without a code it uses HTTP 500.
 */
package com.huawei.cloudsop.snb.sdk.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.util.Arrays;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class ExceptionUtilTest {
    @Test
    void longTracesKeepTheirTopAndBottomFrames() {
        Exception e = new Exception("x");
        // Thirty frames whose line numbers 0–29 tell them apart in the asserts.
        StackTraceElement[] f = IntStream.range(0, 30).mapToObj(i -> new StackTraceElement("C", "m", "C.java", i))
            .toArray(StackTraceElement[]::new);
        e.setStackTrace(f);
        assertSame(e, ExceptionUtil.extractException(e));
        assertArrayEquals(new StackTraceElement[] {f[0], f[1], f[2], f[3], f[4], f[25], f[26], f[27], f[28], f[29]},
            e.getStackTrace());
        // Count 2 trims the 10 frames to f0, f1, f28, f29; count 3 then finds 4 ≤ 3 + 3 and leaves
        // those four as they are.
        ExceptionUtil.extractException(e, 2);
        ExceptionUtil.extractException(e, 3);
        assertArrayEquals(new StackTraceElement[] {f[0], f[1], f[28], f[29]}, e.getStackTrace());
        assertNull(ExceptionUtil.extractException(null));
        // A plain string is returned as given.
        assertEquals("text", ExceptionUtil.extractException("text", 0));
    }

    @Test
    void serviceExceptionsCarryOneArgumentEach() {
        assertEquals("E1 404 [d] [r] [a]", text(ExceptionUtil.getServiceException("E1", 404, "d", "r", "a")));
        // Without an explicit code, the HTTP code comes out as 500.
        assertEquals("E2 500 [d2] [r2] [a2]", text(ExceptionUtil.getServiceException("E2", "d2", "r2", "a2")));
    }

    private static String text(ServiceException e) {
        return e.getId() + " " + e.getHttpCode() + " " + Arrays.toString(e.getExceptionArgs().getDescArgs()) + " "
            + Arrays.toString(e.getExceptionArgs().getReasonArgs()) + " "
            + Arrays.toString(e.getExceptionArgs().getAdviceArgs());
    }
}
