/*
 * Checks that AuthUtilsProxy.checkAuth grants a user only when every comma-separated role asked
 * for is in that user's grants, which the server reads from a file. One StubServer runs for the
 * whole class. Before each test a fresh grants file is written and its path and the server's HTTP
 * address are published as system properties. Those properties are cleared when the server stops.
 */
package com.huawei.cloudsop.snb.sdk.utils.auth;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubserver.StubServer;

/**
 * AuthUtilsProxy against the stand-in privilege service, whose grants file gives u1 two roles.
 */
class AuthUtilsProxyTest {
    @TempDir
    static Path dir;

    private static StubServer server;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 asks for free ephemeral ports; the real HTTP port is read back through
        // getHttpPort.
        System.setProperty("STUB_HTTP_PORT", "0");
        System.setProperty("STUB_HTTPS_PORT", "0");
        server = StubServer.start();
    }

    @BeforeEach
    void pointAtServer() throws Exception {
        Path grants = dir.resolve("grants.properties");
        Files.writeString(grants, "u1=admin,ops\n");
        System.setProperty("STUB_GRANTS_FILE", grants.toString());
        // Reset before every test so that an IR_ADDRESS left by another test class in the same JVM
        // does not send the check elsewhere.
        System.setProperty("IR_ADDRESS", "127.0.0.1:" + server.getHttpPort());
    }

    @AfterAll
    static void stopServer() {
        server.stop();
        System.clearProperty("STUB_GRANTS_FILE");
        System.clearProperty("IR_ADDRESS");
    }

    @Test
    void grantedWhenEveryRoleIsGranted() {
        assertTrue(AuthUtilsProxy.checkAuth("u1", "admin,ops"));
    }

    @Test
    void notGrantedForARoleOrUserWithoutGrant() {
        // admin,root fails because root is missing even though admin is granted; u2 has no line in
        // the grants file at all.
        assertFalse(AuthUtilsProxy.checkAuth("u1", "admin,root"));
        assertFalse(AuthUtilsProxy.checkAuth("u2", "admin"));
    }
}
