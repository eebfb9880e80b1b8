/*
 * Captures log4j events by logger name with LogCapture and checks OCLogger's formatting, level
 * gating and throwable handling. It also checks that the factory keeps one logger per name, with a
 * separate security logger. Finally it checks that LogFormatBuilder error texts end with the trace
 * ID held in TalcMgr's thread local.
 */
package com.huawei.cloudsop.snb.sdk.utils.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.cloudsop.snb.sdk.testutil.LogCapture;
import com.huawei.talc.impl.TalcMgr;
import com.huawei.talc.impl.TalcThreadCtxExchange;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.junit.jupiter.api.Test;

class OCLoggerTest {
    /**
     * Both the logger name and the capture target, so the events captured are exactly this
     * logger's.
     */
    private static final String NAME = OCLoggerTest.class.getName();

    @Test
    void writesFormattedMessagesAtEachLevel() {
        OCLogger log = OCLoggerFactory.getLogger(OCLoggerTest.class);
        try (LogCapture capture = LogCapture.start(NAME)) {
            log.trace("t {}", 1);
            log.debug("d {} {}", 1, "x");
            log.info("i {} {} {}", 1, 2, 3);
            // An argument "{}" is inserted literally and not treated as another placeholder.
            log.info("user={} body={}", "bob", "{}");
            log.warn("w");
            // Cast to Object so null is one argument, printed "null", rather than a null varargs
            // array.
            log.error("e {}", (Object) null);
            // fatal is logged at ERROR with a FATAL marker, as the checks below show.
            log.fatal("f {}", "x");
            assertEquals(List.of("TRACE t 1", "DEBUG d 1 x", "INFO i 1 2 3", "INFO user=bob body={}", "WARN w",
                "ERROR e null", "ERROR f x"), capture.events.stream()
                    .map(e -> e.getLevel() + " " + e.getMessage().getFormattedMessage()).collect(Collectors.toList()));
            assertEquals("FATAL", capture.events.get(6).getMarker().getName());
            // The recorded source class is the test, not OCLogger, so the caller's location is
            // what gets resolved.
            assertEquals(NAME, capture.events.get(0).getSource().getClassName());
        }
    }

    @Test
    void factoryKeepsOneLoggerPerName() {
        // A class and its name give the same instance.
        assertSame(OCLoggerFactory.getLogger(OCLoggerTest.class), OCLoggerFactory.getLogger(NAME));
        assertSame(OCLoggerFactory.getSecurityLog(), OCLoggerFactory.getSecurityLog());
        assertNotSame(OCLoggerFactory.getSecurityLog(), OCLoggerFactory.getLogger(NAME));
        try (LogCapture capture = LogCapture.start("securityLogger")) {
            OCLoggerFactory.getSecurityLog().warn("s {}", 1);
            assertEquals(List.of("s 1"), capture.messages());
        }
    }

    @Test
    void levelGatesOutputAndThrowablesPassThrough() {
        OCLogger log = OCLoggerFactory.getLogger(NAME);
        Exception boom = new IllegalStateException("boom");
        try (LogCapture capture = LogCapture.start(NAME)) {
            // methodEntry writes "entry:" followed by each argument and ", "; a null array gives
            // just "exit:".
            log.methodEntry("a", 3);
            log.methodExit((Object[]) null);
            log.fatal("f", boom);
            // Raises the backend level, so info, debug and methodEntry below are dropped.
            Configurator.setLevel(NAME, Level.WARN);
            log.info("dropped");
            log.debug("dropped {}", 1);
            log.methodEntry("dropped");
            log.error("kept", boom);
            // A throwable after the last filled placeholder is attached to the event, not
            // formatted.
            log.warn("kept {}", 1, boom);
            assertEquals(List.of("entry:a, 3, ", "exit:", "f", "kept", "kept 1"), capture.messages());
            assertEquals("FATAL", capture.events.get(2).getMarker().getName());
            // Events 2 to 4 are f, kept and kept 1, each carrying the same exception.
            for (int i = 2; i < 5; i++) {
                assertSame(boom, capture.events.get(i).getThrown());
            }
        }
    }

    @Test
    void levelsAndUnnamedLoggersReachTheBackend() {
        // A child name so that setting levels here leaves NAME alone.
        OCLogger log = OCLoggerFactory.getLogger(NAME + ".level");
        try (LogCapture capture = LogCapture.start(NAME + ".level")) {
            log.setLevel("ERROR");
            log.warn("dropped");
            assertEquals("ERROR", log.getLevelString());
            // After setLevel(1) the level reads INFO, both as text and as the log4j 1 INFO_INT
            // value.
            log.setLevel(1);
            log.info("kept");
            assertEquals("INFO", log.getLevelString());
            assertEquals(org.apache.log4j.Level.INFO_INT, log.getLevelInt());
            assertEquals(List.of("kept"), capture.messages());
        }
        try (LogCapture capture = LogCapture.start(OCLogger.class.getName())) {
            // A logger built with no name logs under OCLogger's own class name.
            new OCLogger().info("plain {}", 1);
            assertEquals(List.of("plain 1"), capture.messages());
        }
    }

    @Test
    void errorTextsEndWithTheThreadsTraceId() {
        // Gives this thread the trace ID that each text below ends with.
        TalcMgr.getInstance().getThreadLocal().set(new TalcThreadCtxExchange("tr-1"));
        try {
            assertEquals("Parameter check error,error type:PARAMETER_INVALID,param name:id,value:-1,"
                + "error code:E1,error message:bad,traceID:tr-1", LogFormatBuilder.buildParamError("id", "-1", "E1", "bad"));
            assertEquals("Service handle error,error type:INTERNAL_EXCEPTION,service name:svc,URL:/ab/1,"
                + "error code:500,error message: ,traceID:tr-1",
                LogFormatBuilder.buildServiceHandleError("svc", "/\uFF41\uFF42/\uFF11", 500, ""));
            assertEquals("DB handle error,error type:DB_EXCEPTION,DB name:db,error code:9,error message:m,traceID:tr-1",
                LogFormatBuilder.buildDBHandlerError("db", 9, "m"));
            // An empty trace ID and a null exchange both end the text with "traceID: ", and a null
            // error code becomes " ".
            TalcMgr.getInstance().getThreadLocal().set(new TalcThreadCtxExchange(""));
            assertTrue(LogFormatBuilder.buildInternalError("op", null, "m").endsWith("opname:op,error code: ,"
                + "error message:m,traceID: "));
            TalcMgr.getInstance().getThreadLocal().set(null);
            assertTrue(LogFormatBuilder.buildDBHandlerError("db", 9, "m").endsWith(",error message:m,traceID: "));
        } finally {
            // Cleared in finally so the trace ID does not stay on this thread for later tests.
            TalcMgr.getInstance().getThreadLocal().remove();
        }
    }
}
