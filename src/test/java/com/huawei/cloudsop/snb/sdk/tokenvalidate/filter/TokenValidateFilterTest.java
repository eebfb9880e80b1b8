/*
 * Runs TokenValidateFilter in an embedded Jetty in front of a servlet that prints four request
 * attributes. start generates an RSA signing certificate and writes it as PEM. It passes ports and
 * file paths to StubServer through system properties, points IR_ADDRESS at the stub's HTTP port,
 * resets process-wide caches through reflection, and only then starts Jetty with the stub's HTTPS
 * URL as iamServerUrl. Tests build tokens as CMS signed data over token JSON and send them in the
 * X-Auth-Token header. They expect either 200 with the attributes filled in, or 401 with a JSON
 * message.
 */
package com.huawei.cloudsop.snb.sdk.tokenvalidate.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.cloudsop.snb.sdk.utils.http.IAMHttpsClient;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import javax.servlet.DispatcherType;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubserver.StubServer;

/**
 * TokenValidateFilter in an embedded Jetty before a servlet echoing the request attributes; the
 * signing certificate comes from the stand-in IAM server over HTTPS.
 */
class TokenValidateFilterTest {
    /**
     * User section with id u1 and domain d1; the trailing comma lets fragments be joined ahead of
     * the expiry fields.
     */
    private static final String USER = "\"user\":{\"id\":\"u1\",\"name\":\"alice\",\"domain\":{\"id\":\"d1\",\"name\":\"dom\"}},";

    private static final String REST = "\"project\":{\"id\":\"p1\",\"name\":\"proj\",\"domain\":{\"id\":\"d1\",\"name\":\"dom\"}},"
        + "\"roles\":[{\"id\":\"r1\",\"name\":\"admin\"}],";

    /**
     * Milliseconds followed by a literal "000Z", giving six fraction digits; 12:00:00.123 becomes
     * "12:00:00.123000Z".
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'000Z'")
        .withZone(ZoneOffset.UTC);

    /**
     * Drops the milliseconds: the fraction is always ".000Z".
     */
    private static final DateTimeFormatter WHOLE_SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'.000Z'")
        .withZone(ZoneOffset.UTC);

    /**
     * Appends a literal "999", so the six-digit fraction has non-zero microseconds, such as
     * ".123999Z".
     */
    private static final DateTimeFormatter MICROSECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'999Z'")
        .withZone(ZoneOffset.UTC);

    @TempDir
    static Path dir;

    private static StubServer stub;

    private static Server jetty;

    private static KeyPair signKey;

    private static X509Certificate signCert;

    private static String base;

    /**
     * A new client for each test instance; it only sends plain HTTP to Jetty.
     */
    private final HttpClient client = HttpClient.newHttpClient();

    @BeforeAll
    static void start() throws Exception {
        // A fresh RSA key per run; the certificate for it is written below for the stub to serve.
        signKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        signCert = selfSigned(signKey);
        Path pem = dir.resolve("sign.pem");
        // The MIME encoder wraps Base64 at 76 characters per line, as PEM expects.
        Files.writeString(pem, "-----BEGIN CERTIFICATE-----\n"
            + Base64.getMimeEncoder().encodeToString(signCert.getEncoded()) + "\n-----END CERTIFICATE-----\n");
        Files.createDirectories(dir.resolve("certs"));
        // Port 0 lets the system pick free ports; the actual ports are read back from the stub
        // after it starts.
        System.setProperty("STUB_HTTP_PORT", "0");
        System.setProperty("STUB_HTTPS_PORT", "0");
        System.setProperty("STUB_SIGN_CERT_FILE", pem.toString());
        System.setProperty("STUB_CERT_DIR", dir.resolve("certs").toString());
        stub = StubServer.start();
        // host:port of the stub's HTTP port.
        System.setProperty("IR_ADDRESS", "127.0.0.1:" + stub.getHttpPort());
        // Must run before Jetty starts, so the filter does not reuse a certificate or client
        // cached by an earlier test in the same JVM.
        resetStatics();
        jetty = jetty("https://127.0.0.1:" + stub.getHttpsPort());
        jetty.start();
        // Server(InetSocketAddress) creates a single connector; its real port is known only after
        // start.
        base = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
    }

    @AfterAll
    static void stop() throws Exception {
        jetty.stop();
        stub.stop();
        // Clears the cached signing certificate so later tests in this JVM do not get this run's
        // certificate.
        setField(CertificateOperator.getInstance(), "signCertificate", null);
        System.clearProperty("STUB_SIGN_CERT_FILE");
        System.clearProperty("STUB_CERT_DIR");
    }

    /** Both caches are process-wide: the signing certificate and the HTTPS client's trust store. */
    private static void resetStatics() throws Exception {
        setField(CertificateOperator.getInstance(), "signCertificate", null);
        // getSSL is private static, so it is called reflectively to get an SslContextFactory for a
        // new HTTPS rest client that replaces the static "rest" field.
        Method ssl = IAMHttpsClient.class.getDeclaredMethod("getSSL");
        ssl.setAccessible(true);
        setField(null, "rest", RestfulFactory.createHttpsRest((SslContextFactory) ssl.invoke(null), ""));
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        // A null target means a static field of IAMHttpsClient; otherwise the field is looked up
        // on the target's own class only, not its superclasses.
        Field field = (target == null ? IAMHttpsClient.class : target.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static Server jetty(String iamServerUrl) {
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/");
        FilterHolder filter = new FilterHolder(TokenValidateFilter.class);
        filter.setInitParameter("iamServerUrl", iamServerUrl);
        // Every path passes through the filter, for direct requests only.
        context.addFilter(filter, "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                // One "name=value" line per attribute; an attribute the filter did not set prints
                // as "null".
                for (String name : new String[] {"X-User-ID", "X-Project-ID", "X-Token-Domain-ID", "X-Iam-Roles"}) {
                    resp.getWriter().println(name + "=" + req.getAttribute(name));
                }
            }
        }), "/*");
        server.setHandler(context);
        return server;
    }

    private static X509Certificate selfSigned(KeyPair pair) throws Exception {
        X500Name name = new X500Name("CN=iam-sign");
        long now = System.currentTimeMillis();
        // Serial 1, valid from a minute ago to an hour ahead, signed with its own key.
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
            BigInteger.ONE, new Date(now - 60_000L), new Date(now + 3_600_000L), name, pair.getPublic())
            .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
    }

    /** A CMS signed-data over the token JSON, Base64 with '/' written as '-'. */
    private static String token(KeyPair key, X509Certificate cert, String body, long expiresInSeconds)
        throws Exception {
        return token(key, cert, body, TIME, expiresInSeconds);
    }

    private static String token(KeyPair key, X509Certificate cert, String body, DateTimeFormatter time,
        long expiresInSeconds) throws Exception {
        Instant now = Instant.now();
        // Fragments end with a comma, so expires_at and issued_at close the token object; -3600
        // puts the expiry an hour in the past.
        String json = "{\"token\":{" + body + "\"expires_at\":\"" + time.format(now.plusSeconds(expiresInSeconds))
            + "\",\"issued_at\":\"" + time.format(now) + "\"}}";
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivate());
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
            new JcaDigestCalculatorProviderBuilder().build()).build(signer, cert));
        generator.addCertificates(new JcaCertStore(List.of(cert)));
        // true places the JSON inside the signed data, and the signer's certificate travels with
        // it.
        byte[] der = generator.generate(new CMSProcessableByteArray(json.getBytes(StandardCharsets.UTF_8)), true)
            .getEncoded();
        // Standard Base64, with every '/' then written as '-'.
        return Base64.getEncoder().encodeToString(der).replace('/', '-');
    }

    private HttpResponse<String> get(String path, String token) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
        // A null token sends the request with no X-Auth-Token header.
        if (token != null) {
            request.header("X-Auth-Token", token);
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private void assertRejected(String token, String message) throws Exception {
        HttpResponse<String> response = get("/rest/demo/v1/items", token);
        assertEquals(401, response.statusCode());
        // trim drops the line ending after the JSON message.
        assertEquals("{\"message\":\"" + message + "\"}", response.body().trim());
    }

    @Test
    void validTokenReachesServletWithAttributes() throws Exception {
        HttpResponse<String> response = get("/rest/demo/v1/items", token(signKey, signCert, USER + REST, 3600));
        assertEquals(200, response.statusCode());
        // The roles attribute holds the token's roles array as JSON text.
        assertEquals("X-User-ID=u1\nX-Project-ID=p1\nX-Token-Domain-ID=d1\n"
            + "X-Iam-Roles=[{\"id\":\"r1\",\"name\":\"admin\"}]\n", response.body());
    }

    @Test
    void rejectedTokensGet401() throws Exception {
        // No header at all is "invalid request."; a signature by a key the stub does not serve is
        // "invalid token.".
        assertRejected(null, "invalid request.");
        KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        assertRejected(token(other, selfSigned(other), USER + REST, 3600), "invalid token.");
        // A validly signed token whose expiry is an hour in the past gets the expired message.
        assertRejected(token(signKey, signCert, USER + REST, -3600),
            "Expired auth. Please check auth and time synchronization.");
        assertRejected(token(signKey, signCert, REST, 3600), "invalid token.");
    }

    @Test
    void expiryOnAWholeSecondOrWithMicrosecondsIsRead() throws Exception {
        // A whole-second expiry an hour ahead is accepted, and an hour behind is refused.
        assertEquals(200, get("/rest/demo/v1/items", token(signKey, signCert, USER + REST, WHOLE_SECOND, 3600)).statusCode());
        assertRejected(token(signKey, signCert, USER + REST, WHOLE_SECOND, -3600),
            "Expired auth. Please check auth and time synchronization.");
        // Expired only a minute ago with a microsecond fraction, the token must still be read and
        // refused as expired.
        assertRejected(token(signKey, signCert, USER + REST, MICROSECONDS, -60),
            "Expired auth. Please check auth and time synchronization.");
    }

    @Test
    void healthCheckPassesWithoutToken() throws Exception {
        HttpResponse<String> response = get("/rest/demo/v1/healthcheck", null);
        assertEquals(200, response.statusCode());
        // The health check reaches the servlet without a token, and no user attribute is set.
        assertEquals("X-User-ID=null", response.body().lines().findFirst().orElse(""));
    }

    @Test
    void badIamServerUrlFailsInit() throws Exception {
        Server server = jetty("https://127.0.0.1");
        ServletException e = assertThrows(ServletException.class, server::start);
        assertEquals("TokenValidFilter's iamServerUrl invalid!", e.getMessage());
        // Stops the half-started server so its connector is released.
        server.stop();
    }
}
