/*
 * Starts StubServer once on free ports and, before each test, points IR_ADDRESS at its HTTP port
 * and STUB_AUDIT_FILE at a freshly deleted file. The tests then call LogUtilProxy.addLog and
 * AuditLogUtils.securityLog and read back the JSON lines the server wrote. Each record holds a
 * "type" naming the log path (logs, systemlogs or seculogs), the "log" object and, when one is
 * given, a serviceToken. Resetting the file and IR_ADDRESS per test means each test counts only
 * its own records, even after securityLogFailsWhenRejectedOrDown moves IR_ADDRESS to a dead port.
 */
package com.huawei.cloudsop.snb.sdk.utils.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.biz.audit.ann.AuditResult;
import com.huawei.bsp.biz.audit.ann.LogSeverity;
import com.huawei.bsp.biz.audit.model.OperationLog;
import com.huawei.bsp.biz.audit.model.SecurityLog;
import com.huawei.bsp.biz.audit.model.SystemLog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubserver.StubServer;

/**
 * LogUtilProxy and AuditLogUtils against the stand-in audit service, which writes one JSON line per
 * recorded log.
 */
class AuditLogTest {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @TempDir
    static Path dir;

    private static StubServer server;

    private static Path auditFile;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the OS pick free ports; getHttpPort reports the one actually bound.
        System.setProperty("STUB_HTTP_PORT", "0");
        System.setProperty("STUB_HTTPS_PORT", "0");
        server = StubServer.start();
    }

    @BeforeEach
    void pointAtServer() throws Exception {
        auditFile = dir.resolve("audit.log");
        // Removes the previous test's records, so counts start at zero.
        Files.deleteIfExists(auditFile);
        System.setProperty("STUB_AUDIT_FILE", auditFile.toString());
        System.setProperty("IR_ADDRESS", "127.0.0.1:" + server.getHttpPort());
    }

    @AfterAll
    static void stopServer() {
        server.stop();
        System.clearProperty("STUB_AUDIT_FILE");
        System.clearProperty("IR_ADDRESS");
    }

    /**
     * Returns an empty list when no file exists, so a test where nothing was recorded gets 0
     * instead of an error.
     */
    private static List<JsonNode> records() throws Exception {
        List<JsonNode> records = new ArrayList<>();
        if (Files.exists(auditFile)) {
            // One JSON document per line, in the order the server received them.
            for (String line : Files.readAllLines(auditFile)) {
                records.add(MAPPER.readTree(line));
            }
        }
        return records;
    }

    @Test
    void eachLogReachesItsOwnPath() throws Exception {
        // The sixth argument ends up as the record's target ("vm1").
        OperationLog operation = new OperationLog("create", LogSeverity.MINOR, "alice", "svc", "127.0.0.5", "vm1",
            AuditResult.SUCCESSFUL);
        SecurityLog security = new SecurityLog();
        security.setOperation("login");
        security.setUserName("bob");
        assertTrue(LogUtilProxy.addLog(operation));
        assertTrue(LogUtilProxy.addLog(new SystemLog("backup", LogSeverity.RISK, AuditResult.FAILURE, "svc")));
        // The token overload is the only call here that adds serviceToken; the first record has
        // none.
        assertTrue(LogUtilProxy.addLog(security, "project-token"));

        List<JsonNode> records = records();
        // Records come back in call order: operation, system, security.
        assertEquals(3, records.size());
        assertEquals("logs", records.get(0).get("type").asText());
        assertEquals("alice", records.get(0).get("log").get("userName").asText());
        assertEquals("vm1", records.get(0).get("log").get("target").asText());
        assertFalse(records.get(0).has("serviceToken"));
        assertEquals("systemlogs", records.get(1).get("type").asText());
        assertEquals("backup", records.get(1).get("log").get("operation").asText());
        assertEquals("seculogs", records.get(2).get("type").asText());
        assertEquals("bob", records.get(2).get("log").get("userName").asText());
        assertEquals("project-token", records.get(2).get("serviceToken").asText());
    }

    @Test
    void securityLogIsRecorded() throws Exception {
        // The setters return the AuditLogMo, so they chain.
        AuditLogMo mo = new AuditLogMo().setOperation("delete user").setUserId("u1")
            .setLevel(AuditLogMo.LevelEnum.RISK).setResult(AuditLogMo.ResultEnum.SUCCESSFUL);
        assertTrue(AuditLogUtils.securityLog(mo));

        List<JsonNode> records = records();
        assertEquals(1, records.size());
        assertEquals("seculogs", records.get(0).get("type").asText());
        assertEquals("delete user", records.get(0).get("log").get("operation").asText());
        // The level enum is written by its name.
        assertEquals("RISK", records.get(0).get("log").get("level").asText());
    }

    @Test
    void securityLogFailsWhenRejectedOrDown() throws Exception {
        // A null record is sent as "null", which the service answers with -1.
        assertFalse(AuditLogUtils.securityLog(null));
        // Binds a free port and closes it on leaving the block, so IR_ADDRESS points at a port
        // where nothing is expected to listen.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("IR_ADDRESS", "127.0.0.1:" + socket.getLocalPort());
        }
        // The failed connection shows up as false rather than as an exception.
        assertFalse(AuditLogUtils.securityLog(new AuditLogMo().setOperation("op")));
        // Neither call left a record: the first was refused by the service and the second never
        // reached it.
        assertEquals(0, records().size());
    }
}
