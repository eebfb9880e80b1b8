/*
 * Builds a node list under a temporary APP_ROOT and drives isStandby through system properties,
 * checking both the answer and the console output. The nodes cover a standby node, a primary node,
 * a node with no extAttr, one whose extAttr lacks hostType, and one whose hostType is Standby. Of
 * these only n1, with hostType standby, answers true. Properties are cleared after each test
 * because they are shared across the JVM.
 */
package com.huawei.cloudsop.snb.sdk.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The node's role from NODE_ID (else the first nodeId of APP_CONF_FILE's processes) and
 * APP_ROOT/etc/sysconf/nodelist.json; its trail on the console through ConsoleLogUtil.
 */
class NodeListUtilTest {
    @TempDir
    Path root;

    @BeforeEach
    void setUp() throws Exception {
        Files.createDirectories(root.resolve("etc/sysconf"));
        Files.writeString(root.resolve("etc/sysconf/nodelist.json"), "{\"nodeList\":{"
            + "\"n1\":{\"extAttr\":{\"hostType\":\"standby\"}},\"n2\":{\"extAttr\":{\"hostType\":\"primary\"}},"
            + "\"n3\":{},\"n4\":{\"extAttr\":{}},\"n5\":{\"extAttr\":{\"hostType\":\"Standby\"}}}}");
        System.setProperty("APP_ROOT", root.toString());
    }

    @AfterEach
    void clear() {
        System.clearProperty("APP_ROOT");
        System.clearProperty("NODE_ID");
        System.clearProperty("APP_CONF_FILE");
    }

    @Test
    void standbyComesFromTheNodesHostType() throws Exception {
        System.setProperty("NODE_ID", "n1");
        assertTrue(NodeListUtil.isStandby());
        // An empty NODE_ID counts as unset, so the id is taken from the first process entry that
        // has a nodeId, here n1; the entry without one is skipped.
        System.setProperty("NODE_ID", "");
        System.setProperty("APP_CONF_FILE", Files.writeString(root.resolve("app.json"),
            "{\"processes\":[{\"name\":\"a\"},{\"nodeId\":\"n1\"},{\"nodeId\":\"n2\"}]}").toString());
        assertTrue(NodeListUtil.isStandby());
    }

    @Test
    void anythingMissingMeansPrimary() throws Exception {
        System.setProperty("NODE_ID", "");
        // With no NODE_ID and no APP_CONF_FILE, the answer is false rather than an error.
        assertFalse(NodeListUtil.isStandby());
        // n0 is not in the list, n3 and n4 have no hostType, and n5's Standby differs in case;
        // each reads as not standby.
        for (String node : List.of("n0", "n2", "n3", "n4", "n5")) {
            System.setProperty("NODE_ID", node);
            assertFalse(NodeListUtil.isStandby(), node);
        }
        System.setProperty("NODE_ID", "n1");
        // Without nodelist.json, even n1 reads as not standby.
        Files.delete(root.resolve("etc/sysconf/nodelist.json"));
        assertFalse(NodeListUtil.isStandby());
    }

    @Test
    void consoleShowsTheTrailOnlyOnceTheDebugSwitchIsSeen() throws Exception {
        // isLogEnable is static and shared by the JVM, so it is forced off through reflection
        // before the run and again afterwards, leaving other tests unaffected.
        Field flag = ConsoleLogUtil.class.getDeclaredField("isLogEnable");
        flag.setAccessible(true);
        flag.set(null, false);
        System.setProperty("NODE_ID", "n1");
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Console output is captured so the exact lines can be compared; the finally block
        // restores System.out.
        System.setOut(new PrintStream(out, true));
        try {
            NodeListUtil.isStandby();
            // The first call prints nothing, this argument array switches the trail on for the
            // second call, and the two later switch calls turn it off again, so the third call
            // adds nothing.
            ConsoleLogUtil.setLogSwitch(new String[] {"-debug", "Mdebug"});
            NodeListUtil.isStandby();
            ConsoleLogUtil.setLogSwitch(new String[] {"-x", "-mDEBUG"});
            ConsoleLogUtil.setLogSwitch(new String[0]);
            NodeListUtil.isStandby();
        } finally {
            System.setOut(console);
            flag.set(null, false);
        }
        String n = System.lineSeparator();
        // Only the two lines from the middle call are expected.
        assertEquals("NODE_ID is n1" + n + "hostType is standby" + n, out.toString());
    }
}
