/*
 * Starts a Spring context over the message print package and checks two behaviours. First, files
 * in the message log folder older than a cutoff are deleted while newer ones stay, and a thread
 * named "OperationTimer" lives only while the context is open. Second, messages built by
 * setMessageInfo are written by saveMessage as JSON files. Every path a test creates is recorded
 * in the shared MADE list, and removeWhatWasMade deletes these after all tests.
 */
package com.huawei.cloudsop.snb.sdk.messageprint.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.cloudsop.snb.sdk.diagnosis.util.CommonUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The message print beans in Spring: the cleanup timer of the boundLog folder and the saved messages.
 */
class MessagePrintTest {
    /**
     * The same folder the context cleans and writes to, so test files placed here are seen by the
     * cleanup timer.
     */
    private static final Path BOUND = Paths.get(CommonUtil.getMessageLogBasePath());

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000; the long literal keeps the product
     * in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Holds the files written by the tests, plus the topmost folder createFolder had to make, if
     * any.
     */
    private static final List<Path> MADE = new ArrayList<>();

    @BeforeAll
    static void createFolder() throws Exception {
        Path top = BOUND;
        // Climbs to the highest ancestor that does not exist yet. For example, if only /a exists
        // and BOUND is /a/b/c, top ends as /a/b, so deleting it removes everything
        // createDirectories made.
        while (top.getParent() != null && !Files.exists(top.getParent())) {
            top = top.getParent();
        }
        // A folder that already existed is not recorded, so only the files the tests add are
        // deleted from it.
        if (!Files.exists(top)) {
            MADE.add(top);
        }
        Files.createDirectories(BOUND);
    }

    @AfterAll
    static void removeWhatWasMade() {
        // deleteQuietly does not throw on paths that are already gone, such as the old file the
        // timer removed.
        for (Path path : MADE) {
            FileUtils.deleteQuietly(path.toFile());
        }
    }

    @Test
    void contextRunsTheCleanupTimerUntilClosed() throws Exception {
        // Four days old is expected to be deleted and two days old to be kept, so the cleanup
        // cutoff lies between the two.
        Path old = file("t4b-old.json", 4 * DAY);
        Path recent = file("t4b-recent.json", 2 * DAY);
        try (AnnotationConfigApplicationContext context = scan()) {
            // The timer runs on its own thread, so deletion is polled for rather than checked
            // once.
            waitFor(() -> !Files.exists(old));
            assertTrue(Files.exists(recent));
            assertTrue(timerRunning());
        }
        // Closing the context must end the timer thread; this is polled because the thread may
        // take a moment to stop.
        waitFor(() -> !timerRunning());
    }

    @Test
    void northAndSouthMessagesAreSaved() throws Exception {
        try (AnnotationConfigApplicationContext context = scan()) {
            MessagePrintImpl print = context.getBean(MessagePrintImpl.class);
            // Three records share one trace id: a request to the demo service, a request to the
            // peer with an empty body, and the peer's answer, which passes the status "200" where
            // a method goes.
            String north = print.setMessageInfo("demo", "trace-1", "/rest/demo/v1/orders", "POST", "{\"id\":1}");
            String south = print.setMessageInfo("demo", "trace-1", "/rest/peer/v1/items", "GET", "");
            String answer = print.setMessageInfo("peer", "trace-1", "/rest/peer/v1/items", "200", "[1]");

            // With an empty response, only a "request" key is saved, and its value is itself a
            // JSON string holding the body.
            JSONObject saved = read(print.saveMessage(north, ""));
            assertEquals(1, saved.size());
            assertEquals("{\"id\":1}", JSON.parseObject(saved.getString("request")).getString("body"));
            saved = read(print.saveMessage(south, answer));
            // An empty request body is saved as the text "no data".
            assertEquals("no data", JSON.parseObject(saved.getString("request")).getString("body"));
            assertEquals("[1]", JSON.parseObject(saved.getString("response")).getString("body"));

            // A message carrying only serviceName and traceId gets no file name, and saveMessage
            // returns "".
            assertEquals("", print.saveMessage("{\"serviceName\":\"demo\",\"traceId\":\"trace-1\"}", ""));
            // A response that has only a url is likewise refused with "".
            assertEquals("", print.saveMessage(north, "{\"url\":\"/x\"}"));
        }
    }

    private static AnnotationConfigApplicationContext scan() {
        return new AnnotationConfigApplicationContext("com.huawei.cloudsop.snb.sdk.messageprint");
    }

    /**
     * Asserts that a file name was returned, then registers the file for deletion before reading
     * it.
     */
    private static JSONObject read(String name) throws Exception {
        assertFalse(name.isEmpty());
        Path path = BOUND.resolve(name + ".json");
        MADE.add(path);
        return JSON.parseObject(Files.readString(path));
    }

    private static Path file(String name, long age) throws Exception {
        Path path = Files.writeString(BOUND.resolve(name), "{}");
        MADE.add(path);
        // Backdates the modification time that the cleanup judges age by; setLastModified returns
        // false on failure, hence the assert.
        assertTrue(path.toFile().setLastModified(System.currentTimeMillis() - age));
        return path;
    }

    private static boolean timerRunning() {
        // The timer is found by its thread name among all live threads.
        return Thread.getAllStackTraces().keySet().stream()
            .anyMatch(t -> "OperationTimer".equals(t.getName()) && t.isAlive());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s at most; the final assert reports a condition
        // that never came true.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
