/*
 * Tests CertificateManager against a StubServer whose cert directory holds a generated CA, a CRL
 * revoking one issued certificate, and a PKCS12 client key store with its password file. Each test
 * re-points STUB_CERT_DIR and IR_ADDRESS because other classes share these properties.
 * getTurstCerts fetches trust; updateSslStore publishes the trust store, key managers and CRLs.
 * isSslCertsChanged reports a change once a served file's modification time moves. isRevoked
 * consults the loaded CRLs. An unreachable service leaves every store empty instead of keeping old
 * contents.
 */
package com.huawei.cloudsop.snb.sdk.utils.http.certmanage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.cloudsop.snb.sdk.testutil.TestCerts;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CRL;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.X509KeyManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubserver.StubServer;

/**
 * CertificateManager against the stand-in certs service, serving a CA, a CRL revoking one of its
 * certificates and a PKCS12 key store.
 */
class CertificateManagerTest {
    @TempDir
    static Path dir;

    private static StubServer server;

    private static TestCerts ca;

    private static TestCerts revoked;

    private static TestCerts valid;

    private static TestCerts client;

    private static byte[] crl;

    @BeforeAll
    static void startServer() throws Exception {
        ca = TestCerts.ca("CN=Test CA");
        // Three certificates from one CA: one revoked by the CRL, one valid, and one whose key
        // goes into the client key store.
        revoked = ca.issue("CN=revoked");
        valid = ca.issue("CN=valid");
        client = ca.issue("CN=client");
        crl = ca.crl(revoked.cert);
        Files.write(dir.resolve("ca.crt"), ca.cert.getEncoded());
        Files.write(dir.resolve("ca.crl"), crl);
        Files.write(dir.resolve("client.p12"), client.keyStore("PKCS12", "client-pass".toCharArray()));
        // The pass file holds the password the key store was written with.
        Files.writeString(dir.resolve("client.p12.pass"), "client-pass");
        System.setProperty("STUB_HTTP_PORT", "0");
        System.setProperty("STUB_HTTPS_PORT", "0");
        // Set before start as well as per test, so the server has its cert directory from its
        // first request.
        System.setProperty("STUB_CERT_DIR", dir.toString());
        server = StubServer.start();
    }

    @BeforeEach
    void pointAtServer() {
        System.setProperty("STUB_CERT_DIR", dir.toString());
        System.setProperty("IR_ADDRESS", "127.0.0.1:" + server.getHttpPort());
    }

    @AfterAll
    static void stopServer() {
        server.stop();
        System.clearProperty("STUB_CERT_DIR");
        System.clearProperty("IR_ADDRESS");
    }

    @Test
    void trustCertsHoldServedTrustEntriesOnly() throws Exception {
        KeyStore trust = CertificateManager.getTurstCerts();
        // Two entries: the CA file and the server's own TLS certificate. The CRL and the key store
        // are not trust entries, and each alias is the source name followed by _1.
        assertEquals(2, trust.size());
        assertEquals(ca.cert, trust.getCertificate("ca.crt_1"));
        assertNotNull(trust.getCertificate("stubserver-tls_1"));
    }

    @Test
    void updateSslStorePublishesTrustStoreAndKeyManagers() throws Exception {
        CertificateManager.updateSslStore();
        KeyStore trust = CertificateManager.getTrustStore();
        assertEquals(2, trust.size());
        assertEquals(ca.cert, trust.getCertificate("ca.crt_1"));

        X509KeyManager keyManager = (X509KeyManager) CertificateManager.getKeyManagers()[0];
        // The client key is EC, so asking for EC aliases finds exactly that one entry.
        String[] aliases = keyManager.getClientAliases("EC", null);
        assertEquals(1, aliases.length);
        assertEquals(client.cert, keyManager.getCertificateChain(aliases[0])[0]);
        assertNotNull(keyManager.getPrivateKey(aliases[0]));
    }

    @Test
    void changeSeenOnlyAfterAFileChanges() throws Exception {
        CertificateManager.updateSslStore();
        // Right after an update nothing counts as changed.
        assertFalse(CertificateManager.isSslCertsChanged());
        File file = dir.resolve("ca.crt").toFile();
        long before = file.lastModified();
        // A minute ahead makes the time differ from the one recorded at update even with coarse
        // file timestamps. setLastModified returns false where it is not supported, hence the
        // assertTrue.
        assertTrue(file.setLastModified(System.currentTimeMillis() + 60_000L));
        try {
            assertTrue(CertificateManager.isSslCertsChanged());
        } finally {
            // Restored in finally so that later change checks start from the original time.
            file.setLastModified(before);
        }
    }

    @Test
    void revokedOnlyWhenAServedCrlSaysSo() throws Exception {
        CertificateManager.updateSslStore();
        // The revoked certificate is found even when it is not first in the array, while a chain
        // without it is not revoked.
        assertTrue(CertificateManager.isRevoked(new X509Certificate[] {ca.cert, revoked.cert}));
        assertFalse(CertificateManager.isRevoked(new X509Certificate[] {valid.cert, ca.cert}));
    }

    @Test
    void crlStoreChecksTheChainOwner() throws Exception {
        CRLStore store = new CRLStore();
        // Loads a CRLStore straight from the CRL bytes, without going through the server.
        store.load(new ArrayList<CRL>(
            CertificateFactory.getInstance("X.509").generateCRLs(new ByteArrayInputStream(crl))));
        assertEquals(1, store.size());
        assertTrue(store.isRevoked(new X509Certificate[] {revoked.cert, ca.cert}));
        assertFalse(store.isRevoked(new X509Certificate[] {valid.cert, ca.cert}));
        store.clear();
        assertEquals(0, store.size());
        // After clear no CRL is left, so even the revoked certificate passes.
        assertFalse(store.isRevoked(new X509Certificate[] {revoked.cert, ca.cert}));
    }

    @Test
    void unreachableServiceEmptiesTheStore() throws Exception {
        // The port is bound and released, so nothing listens on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("IR_ADDRESS", "127.0.0.1:" + socket.getLocalPort());
        }
        // Fetching trust fails with SslException when the service cannot be reached.
        assertThrows(SslException.class, CertificateManager::getTurstCerts);
        // A failed check reports no change rather than throwing.
        assertFalse(CertificateManager.isSslCertsChanged());
        // The update does not throw: it publishes an empty trust store, null key managers and no
        // CRLs, so revocation checks return false.
        CertificateManager.updateSslStore();
        assertEquals(0, CertificateManager.getTrustStore().size());
        assertNull(CertificateManager.getKeyManagers());
        assertFalse(CertificateManager.isRevoked(new X509Certificate[] {revoked.cert, ca.cert}));
    }
}
