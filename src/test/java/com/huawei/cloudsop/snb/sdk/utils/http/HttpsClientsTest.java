/*
 * Tests the HTTPS clients against two StubServers: one whose TLS certificate is among the trust
 * served, and one whose certificate is not. Setup writes a PEM for a freshly generated CA as the
 * signing certificate the server returns, creates an empty certs directory and starts both
 * servers. It then points system properties at the first server. The IAM client's REST object and
 * CertificateOperator's signing certificate are static caches, so setup rebuilds the first through
 * the private getSSL and clears the second. Tests cover success over the served trust, query
 * building, host name checks after marking, and refusal of the unserved server.
 */
package com.huawei.cloudsop.snb.sdk.utils.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.snb.sdk.testutil.TestCerts;
import com.huawei.cloudsop.snb.sdk.tokenvalidate.filter.CertificateOperator;
import com.huawei.cloudsop.snb.sdk.utils.http.protocol.ProtocolManager;
import com.huawei.cloudsop.snb.sdk.utils.http.protocol.ProtocolType;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubserver.StubServer;

/**
 * The HTTPS clients (IAMHttpsClient, CertificateOperator, the FSOHTTPS client) trusting what the
 * stand-in certs service serves, here only the stand-in server's own TLS certificate. A second
 * server has a certificate of its own that is not served.
 */
class HttpsClientsTest {
    private static final String SIGN_URI = "/v3/OS-SIMPLE-CERT/certificates";

    @TempDir
    static Path dir;

    private static StubServer server;

    private static StubServer stranger;

    private static String pem;

    @BeforeAll
    static void startServers() throws Exception {
        // The exact string is later compared with what the clients return, so it must match the
        // file byte for byte. The MIME encoder wraps its output at 76 characters with CRLF.
        pem = "-----BEGIN CERTIFICATE-----\n"
            + Base64.getMimeEncoder().encodeToString(TestCerts.ca("CN=IAM sign").cert.getEncoded())
            + "\n-----END CERTIFICATE-----\n";
        Files.writeString(dir.resolve("sign.pem"), pem);
        Files.createDirectories(dir.resolve("certs"));
        System.setProperty("STUB_HTTP_PORT", "0");
        System.setProperty("STUB_HTTPS_PORT", "0");
        server = StubServer.start();
        stranger = StubServer.start();
        // Properties are set before getSSL is invoked, so the trust it gathers comes from this
        // server.
        pointAtServer();
        // Both are process-wide caches filled once: the IAM client's trust and the signing certificate.
        Method ssl = IAMHttpsClient.class.getDeclaredMethod("getSSL");
        ssl.setAccessible(true);
        // Setting the static field replaces any client built earlier in the same JVM with one
        // built from this server's trust.
        setField(IAMHttpsClient.class, null, "rest",
            RestfulFactory.createHttpsRest((SslContextFactory) ssl.invoke(null), ""));
        // Null forces getSignCertificate to fetch from this server instead of returning a value
        // cached by an earlier test.
        setField(CertificateOperator.class, CertificateOperator.getInstance(), "signCertificate", null);
    }

    @BeforeEach
    void setUp() {
        // Repeated before each test because other test classes in the JVM set these same
        // properties.
        pointAtServer();
    }

    private static void pointAtServer() {
        System.setProperty("STUB_SIGN_CERT_FILE", dir.resolve("sign.pem").toString());
        System.setProperty("STUB_CERT_DIR", dir.resolve("certs").toString());
        System.setProperty("IR_ADDRESS", "127.0.0.1:" + server.getHttpPort());
    }

    @AfterAll
    static void stopServers() throws Exception {
        server.stop();
        stranger.stop();
        // Cleared again so that later classes do not reuse a certificate fetched from this stopped
        // server.
        setField(CertificateOperator.class, CertificateOperator.getInstance(), "signCertificate", null);
        System.clearProperty("STUB_SIGN_CERT_FILE");
        System.clearProperty("STUB_CERT_DIR");
        System.clearProperty("IR_ADDRESS");
    }

    /**
     * With a null target the reflective set writes a static field.
     */
    private static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static RequestEntity request(String url) {
        RequestEntity entity = new RequestEntity();
        entity.setUrl(url);
        entity.setReqType(RequestType.GET);
        // An empty Node is needed because the client writes the HTTP status into its ext
        // properties.
        entity.setNode(new Node());
        return entity;
    }

    private static ResponseEntity fsoGet(String url) {
        return ProtocolManager.getClient(ProtocolType.FSOHTTPS).sendRequest(request(url));
    }

    @Test
    void iamClientAndCertificateOperatorGetTheServedPem() throws Exception {
        RestfulResponse response = IAMHttpsClient.interactInER(SIGN_URI, RequestType.GET, "127.0.0.1",
            server.getHttpsPort());
        assertEquals(200, response.getStatus());
        assertEquals(pem, response.getResponseContent());
        // CertificateOperator returns the same PEM and fills the cache that setup cleared.
        assertEquals(pem, CertificateOperator.getInstance().getSignCertificate("127.0.0.1", server.getHttpsPort()));
    }

    @Test
    void fsoHttpsClientGetsOverTheServedTrust() {
        RequestEntity entity = request("https://127.0.0.1:" + server.getHttpsPort() + SIGN_URI);
        ResponseEntity response = ProtocolManager.getClient(ProtocolType.FSOHTTPS).sendRequest(entity);
        assertEquals("SUCCESS", response.getRetCode());
        assertEquals(200, response.getHttpCode());
        assertEquals(pem, response.getContent());
        // The status is also written back onto the request's node, as a string.
        assertEquals("200", entity.getNode().getExtProperties().get("httpCode"));
    }

    @Test
    void fsoHttpsGetSendsNameValuePairsAsTheQuery() {
        // The certs path answers 00000002 (not changed) only when the timestamp reaches it as a query.
        String certs = "https://127.0.0.1:" + server.getHttpsPort() + "/rest/ies/systemaccesspoint/v1/certs";
        for (String url : new String[] {certs, certs + "?certType=trust"}) {
            RequestEntity entity = request(url);
            // The same pair is sent once with a URL that has no query and once with a URL that
            // already has one. This covers both starting a query and appending to one.
            entity.setNameValuePairs(List.of(new BasicNameValuePair("timestamp", String.valueOf(Long.MAX_VALUE))));
            ResponseEntity response = ProtocolManager.getClient(ProtocolType.FSOHTTPS).sendRequest(entity);
            assertEquals(200, response.getHttpCode(), url);
            assertEquals("{\"retCode\":\"00000002\"}", response.getContent(), url);
        }
    }

    @Test
    void fsoHttpsClientChecksTheHostNameOnceMarked() {
        // "127.1" is 127.0.0.1, under a name the server certificate (SAN 127.0.0.1, localhost) does not hold.
        String otherName = "https://127.1";
        String listedName = "https://127.0.0.1";
        try {
            // Before any marking, a name missing from the certificate still gets 200, so host
            // names of unmarked hosts are not checked.
            assertEquals(200, fsoGet(otherName + ":" + server.getHttpsPort() + SIGN_URI).getHttpCode());
            HostnameVerifiedState.setHostVerifiedFlag(otherName, true);
            HostnameVerifiedState.setHostVerifiedFlag(listedName, true);
            // Once both names are marked, the name missing from the certificate fails with 500
            // while the listed name succeeds.
            assertEquals(500, fsoGet(otherName + ":" + server.getHttpsPort() + SIGN_URI).getHttpCode());
            assertEquals(200, fsoGet(listedName + ":" + server.getHttpsPort() + SIGN_URI).getHttpCode());
        } finally {
            // The flags are shared static state, so they are unmarked in finally to stop later FSO
            // calls from checking host names.
            HostnameVerifiedState.setHostVerifiedFlag(otherName, false);
            HostnameVerifiedState.setHostVerifiedFlag(listedName, false);
        }
    }

    @Test
    void serverWhoseCertificateIsNotServedIsRefused() {
        ResponseEntity response = fsoGet("https://127.0.0.1:" + stranger.getHttpsPort() + SIGN_URI);
        // A failed handshake reaches the FSO client's caller as status 500 with null content. The
        // IAM client instead throws a ServiceException wrapping the SSLHandshakeException.
        assertEquals(500, response.getHttpCode());
        assertNull(response.getContent());
        ServiceException e = assertThrows(ServiceException.class,
            () -> IAMHttpsClient.interactInER(SIGN_URI, RequestType.GET, "127.0.0.1", stranger.getHttpsPort()));
        assertInstanceOf(SSLHandshakeException.class, e.getCause());
    }
}
