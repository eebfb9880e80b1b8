/*
 * Tests the plain HTTP client from ProtocolManager against a JDK HttpServer on a loopback
 * ephemeral port. The /echo handler answers with the method (plus any X-HTTP-Method-Override), the
 * raw query and the body, separated by spaces. It also copies the request Content-Type into an
 * Echo response header, so each assertion reads exactly what the client sent. Tests cover GET
 * query building, raw and form POST bodies, PATCH sent as POST with an override, a refused
 * connection, and the EMPTY client.
 */
package com.huawei.cloudsop.snb.sdk.utils.http.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.huawei.cloudsop.snb.sdk.utils.http.Node;
import com.huawei.cloudsop.snb.sdk.utils.http.RequestEntity;
import com.huawei.cloudsop.snb.sdk.utils.http.RequestType;
import com.huawei.cloudsop.snb.sdk.utils.http.ResponseEntity;
import com.huawei.cloudsop.snb.sdk.utils.http.protocol.ProtocolManager;
import com.huawei.cloudsop.snb.sdk.utils.http.protocol.ProtocolType;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The HTTP client of ProtocolManager against a local server that echoes method (with any override), query and body.
 */
class HttpClientTest {
    private static HttpServer server;

    private static String baseUrl;

    @BeforeAll
    static void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // The raw query keeps percent-encoding as sent; with no query it is null and prints as
            // "null".
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            // POST/PATCH in an answer means a POST that carried the override header.
            String method = exchange.getRequestMethod() + (override == null ? "" : "/" + override);
            byte[] answer = (method + " " + query + " " + body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Echo", exchange.getRequestHeaders().getFirst("Content-Type"));
            // The length is the UTF-8 byte count, not the character count, so non-ASCII bodies
            // such as é are framed correctly.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    private static RequestEntity request(String url, RequestType type) {
        RequestEntity entity = new RequestEntity();
        entity.setUrl(url);
        entity.setReqType(type);
        // The handler decodes bodies as UTF-8, matching the charset declared here and echoed back
        // in the Echo header.
        entity.setHeader(Collections.singletonMap("Content-Type", "text/plain; charset=UTF-8"));
        // An empty node receives the httpCode ext property after each call.
        entity.setNode(new Node());
        return entity;
    }

    private static ResponseEntity send(RequestEntity entity) {
        return ProtocolManager.getClient(ProtocolType.HTTP).sendRequest(entity);
    }

    @Test
    void getReturnsStatusHeadersAndBody() {
        RequestEntity entity = request(baseUrl + "?id=7", RequestType.GET);
        ResponseEntity response = send(entity);
        // The trailing space is the empty GET body.
        assertEquals("GET id=7 ", response.getContent());
        // name-value pairs start the query, or join the one the URL has
        entity.setUrl(baseUrl);
        entity.setNameValuePairs(Arrays.asList(new BasicNameValuePair("id", "7")));
        // With no query in the URL, the pairs make up the whole query.
        assertEquals("GET id=7 ", send(entity).getContent());
        entity.setUrl(baseUrl + "?a=1");
        response = send(entity);
        assertEquals("SUCCESS", response.getRetCode());
        assertEquals(200, response.getHttpCode());
        assertEquals("text/plain; charset=UTF-8", response.getHeader().get("Echo"));
        // When the URL already has a query, the pairs are appended after it with &.
        assertEquals("GET a=1&id=7 ", response.getContent());
        assertEquals("200", entity.getNode().getExtProperties().get("httpCode"));
    }

    @Test
    void postSendsRawContent() {
        RequestEntity entity = request(baseUrl, RequestType.POST);
        entity.setContent("caf\u00e9 {\"a\":1}");
        // The query prints null because POST content goes only into the body; é survives the UTF-8
        // round trip.
        assertEquals("POST null caf\u00e9 {\"a\":1}", send(entity).getContent());
    }

    @Test
    void patchGoesOutAsPostWithMethodOverride() {
        RequestEntity entity = request(baseUrl, RequestType.PATCH);
        entity.setContent("{\"a\":1}");
        ResponseEntity response = send(entity);
        assertEquals("SUCCESS", response.getRetCode());
        assertEquals("POST/PATCH null {\"a\":1}", response.getContent());
    }

    @Test
    void postSendsNameValuePairsAsForm() {
        RequestEntity entity = request(baseUrl, RequestType.POST);
        // When pairs are present the content is not sent. The pairs become a URL-encoded form,
        // with the space as + and & as %26.
        entity.setContent("ignored");
        entity.setNameValuePairs(Arrays.asList(new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "x y&z")));
        assertEquals("POST null a=1&b=x+y%26z", send(entity).getContent());
    }

    @Test
    void refusedConnectionGivesError() throws IOException {
        int port;
        // Bound and released so that nothing listens on the port.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        ResponseEntity response = send(request("http://127.0.0.1:" + port + "/echo", RequestType.GET));
        assertEquals("ERROR", response.getRetCode());
        // A connection failure comes back as retCode ERROR, http code -1 and null content rather
        // than as an exception.
        assertEquals(-1, response.getHttpCode());
        assertNull(response.getContent());
    }

    @Test
    void emptyClientAnswersSuccessWithoutIo() {
        // A null request is accepted, and the answer is a 200 whose content is a map rather than a
        // string.
        ResponseEntity response = ProtocolManager.getClient(ProtocolType.EMPTY).sendRequest(null);
        assertEquals(200, response.getHttpCode());
        assertEquals(Collections.singletonMap("retCode", "SUCCESS"), response.getContent());
    }
}
