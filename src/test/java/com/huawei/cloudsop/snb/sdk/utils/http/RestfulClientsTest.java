/*
 * Tests the IR and BER clients of ProtocolManager and RestfulInteractiveUtilProxy against one
 * StubServer. The server reads an audit log path, a grants file giving u1 admin, and an empty
 * certs directory from system properties, which are reset before each test. To prove that a BER or
 * ER call really goes to the node or the given address, irDown first points IR_ADDRESS at a port
 * nothing listens on, so any call routed through IR would fail. Results are read from the
 * response, from the audit log the server appends to, and from the JSON data array of the certs
 * service.
 */
package com.huawei.cloudsop.snb.sdk.utils.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.snb.sdk.utils.http.protocol.ProtocolManager;
import com.huawei.cloudsop.snb.sdk.utils.http.protocol.ProtocolType;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubserver.StubServer;

/**
 * The IR and BER clients of ProtocolManager and RestfulInteractiveUtilProxy, all through the
 * platform Restful, against the stand-in server: IR calls go to IR_ADDRESS, BER calls to the node.
 */
class RestfulClientsTest {
    /**
     * Used only to parse JSON answers and audit records.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final String CERTS = "/rest/ies/systemaccesspoint/v1/certs";

    @TempDir
    static Path dir;

    private static StubServer server;

    @BeforeAll
    static void startServer() throws Exception {
        System.setProperty("STUB_HTTP_PORT", "0");
        System.setProperty("STUB_HTTPS_PORT", "0");
        server = StubServer.start();
        // u1 holds admin, which the BER test asks about.
        Files.writeString(dir.resolve("grants.properties"), "u1=admin\n");
        // An empty directory, so the CRL query finds no files to return.
        Files.createDirectories(dir.resolve("certs"));
    }

    @BeforeEach
    void pointAtServer() {
        System.setProperty("STUB_AUDIT_FILE", dir.resolve("audit.log").toString());
        System.setProperty("STUB_GRANTS_FILE", dir.resolve("grants.properties").toString());
        System.setProperty("STUB_CERT_DIR", dir.resolve("certs").toString());
        // Reset before every test because irDown changes IR_ADDRESS for the rest of a test.
        System.setProperty("IR_ADDRESS", "127.0.0.1:" + server.getHttpPort());
    }

    @AfterAll
    static void stopServer() {
        server.stop();
        System.clearProperty("STUB_AUDIT_FILE");
        System.clearProperty("STUB_GRANTS_FILE");
        System.clearProperty("STUB_CERT_DIR");
        System.clearProperty("IR_ADDRESS");
    }

    /** Points IR_ADDRESS at a closed port, so that only a call to the node's address can succeed. */
    private static void irDown() throws Exception {
        // The socket is closed at the end of the block, leaving a loopback port with nothing
        // listening, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("IR_ADDRESS", "127.0.0.1:" + socket.getLocalPort());
        }
    }

    private static RequestEntity request(String url, RequestType type) {
        RequestEntity entity = new RequestEntity();
        entity.setUrl(url);
        entity.setReqType(type);
        return entity;
    }

    @Test
    void irClientPostsToTheIrAddress() throws Exception {
        RequestEntity entity = request("/rest/plat/audit/v1/logs", RequestType.POST);
        entity.setContent("{\"operation\":\"ir-op\"}");
        ResponseEntity response = ProtocolManager.getClient(ProtocolType.IR).sendRequest(entity);
        assertEquals(200, response.getHttpCode());
        assertEquals("1", response.getContent());
        List<String> lines = Files.readAllLines(dir.resolve("audit.log"));
        // The last line of the audit file is the record just written; the posted body sits under
        // its log field.
        JsonNode record = MAPPER.readTree(lines.get(lines.size() - 1));
        assertEquals("ir-op", record.get("log").get("operation").asText());
    }

    @Test
    void berClientSendsToTheNodeWithItsHeaders() throws Exception {
        // With IR down, a 200 here can only come from the node address in the URL.
        irDown();
        Node node = new Node();
        node.setIp("127.0.0.1");
        node.setPort(String.valueOf(server.getHttpPort()));
        RequestEntity entity = request("http://127.0.0.1:" + server.getHttpPort()
            + "/rest/plat/priv/v1/operations/auth/global/u1/admin", RequestType.GET);
        entity.setNode(node);
        entity.setHeader(new HashMap<>(Collections.singletonMap("x-service-token", "token")));
        ResponseEntity response = ProtocolManager.getClient(ProtocolType.BER).sendRequest(entity);
        assertEquals(200, response.getHttpCode());
        // The body is the privilege answer for u1 holding admin, per the grants file.
        assertEquals("true", response.getContent());
    }

    @Test
    void proxySendsQueryToTheIrOrTheGivenAddress() throws Exception {
        Map<String, String> crl = Collections.singletonMap("certType", "CRL");
        RestfulResponse inIr = RestfulInteractiveUtilProxy.interactInIR(CERTS, RequestType.GET, crl);
        assertTrue(RestfulInteractiveUtilProxy.requestSucceed(inIr));
        // With no CRL files in the certs directory, the CRL query returns an empty data array.
        assertEquals(0, MAPPER.readTree(inIr.getResponseContent()).get("data").size());

        irDown();
        Map<String, String> trust = Collections.singletonMap("certType", "trust");
        // interactInER takes host and port explicitly, so with IR down it must reach this server
        // directly; the trust query returns a single trust entry.
        RestfulResponse inEr = RestfulInteractiveUtilProxy.interactInER(CERTS, RequestType.GET, "127.0.0.1",
            server.getHttpPort(), trust);
        JsonNode data = MAPPER.readTree(inEr.getResponseContent()).get("data");
        assertEquals(1, data.size());
        assertEquals("trust", data.get(0).get("certType").asText());
    }
}
