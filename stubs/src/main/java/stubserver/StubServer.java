/*
 * Stand-in for the platform services the SDK calls over HTTP: the audit log service, the privilege
 * service, the IAM signing certificate service and the certs service of the system access point.
 * It listens on 127.0.0.1 only and is not part of the SDK.
 */

package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.deploy.util.SystemUtil;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Serves the audit, privilege, signing certificate and certs paths on an HTTP and an HTTPS port.
 */
public final class StubServer {
    private static final String AUDIT_PREFIX = "/rest/plat/audit/v1/";

    private static final String AUTH_PREFIX = "/rest/plat/priv/v1/operations/auth/global/";

    private static final String SIGN_URI = "/v3/OS-SIMPLE-CERT/certificates";

    private static final String CERTS_URI = "/rest/ies/systemaccesspoint/v1/certs";

    /** The retCode CertificateManager reads as "nothing changed". */
    private static final String NOT_CHANGED = "00000002";

    private static final String SUCCESS = "00000000";

    private static final String OWN_CERT_ID = "stubserver-tls";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final Object AUDIT_LOCK = new Object();

    private final HttpServer http;

    private final HttpsServer https;

    private final X509Certificate tlsCert;

    private final long startTime = System.currentTimeMillis();

    private StubServer(int httpPort, int httpsPort) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=localhost");
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name,
            new BigInteger(64, new SecureRandom()), new Date(startTime - 60_000L),
            new Date(startTime + 365L * 24 * 3600 * 1000), name, pair.getPublic());
        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
            new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost")}));
        tlsCert = new JcaX509CertificateConverter().getCertificate(
            builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        char[] pass = "stubserver".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("tls", pair.getPrivate(), pass, new X509Certificate[] {tlsCert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", this::handle);
        https.createContext("/", this::handle);
        http.start();
        https.start();
    }

    /**
     * Starts a server on the ports of the settings STUB_HTTP_PORT and STUB_HTTPS_PORT (0: a free port).
     */
    public static StubServer start() throws Exception {
        return new StubServer(Integer.parseInt(setting("STUB_HTTP_PORT", "8088")),
            Integer.parseInt(setting("STUB_HTTPS_PORT", "8443")));
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start();
        System.out.println("stub server listening on http://127.0.0.1:" + server.getHttpPort()
            + " and https://127.0.0.1:" + server.getHttpsPort());
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getHttpsPort() {
        return https.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private static String setting(String name, String defaultValue) {
        String value = SystemUtil.getenv(name);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            boolean get = "GET".equals(exchange.getRequestMethod());
            if ("POST".equals(exchange.getRequestMethod())
                && path.matches(AUDIT_PREFIX + "(logs|seculogs|systemlogs)")) {
                audit(exchange, path);
            } else if (get && path.startsWith(AUTH_PREFIX)) {
                auth(exchange, path.substring(AUTH_PREFIX.length()));
            } else if (get && SIGN_URI.equals(path) && exchange instanceof HttpsExchange) {
                Path file = Paths.get(setting("STUB_SIGN_CERT_FILE", "stub-data/sign-cert.pem"));
                if (Files.isRegularFile(file)) {
                    send(exchange, 200, "text/plain", Files.readString(file));
                } else {
                    send(exchange, 404, "text/plain", "no signing certificate");
                }
            } else if (get && CERTS_URI.equals(path)) {
                certs(exchange);
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            System.err.println("stub server: " + exchange.getRequestURI() + " failed: " + e);
            send(exchange, 500, "text/plain", String.valueOf(e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    private static void audit(HttpExchange exchange, String path) throws IOException {
        JsonNode log;
        try {
            log = MAPPER.readTree(exchange.getRequestBody());
        } catch (IOException e) {
            log = null;
        }
        if (log == null || !log.isObject()) {
            send(exchange, 200, "text/plain", "-1");
            return;
        }
        ObjectNode record = MAPPER.createObjectNode();
        record.put("time", Instant.now().toString());
        record.put("type", path.substring(AUDIT_PREFIX.length()));
        String token = exchange.getRequestHeaders().getFirst("x-service-token");
        if (token != null) {
            record.put("serviceToken", token);
        }
        record.set("log", log);
        String line = MAPPER.writeValueAsString(record);
        synchronized (AUDIT_LOCK) {
            Path file = Paths.get(setting("STUB_AUDIT_FILE", "stub-data/audit.log")).toAbsolutePath();
            Files.createDirectories(file.getParent());
            Files.writeString(file, line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            System.out.println(line);
        }
        send(exchange, 200, "text/plain", "1");
    }

    private static void auth(HttpExchange exchange, String operatorAndRoles) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("x-service-token");
        if (token == null || token.isBlank()) {
            send(exchange, 401, "text/plain", "missing x-service-token");
            return;
        }
        String[] parts = operatorAndRoles.split("/", -1);
        Set<String> asked = new HashSet<>();
        if (parts.length == 2) {
            for (String role : parts[1].split(",")) {
                if (!role.trim().isEmpty()) {
                    asked.add(role.trim());
                }
            }
        }
        Set<String> granted = new HashSet<>();
        Path file = Paths.get(setting("STUB_GRANTS_FILE", "stub-data/grants.properties"));
        if (!asked.isEmpty() && Files.isRegularFile(file)) {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                int eq = line.indexOf('=');
                if (eq > 0 && line.substring(0, eq).trim().equals(parts[0])) {
                    for (String role : line.substring(eq + 1).split(",")) {
                        granted.add(role.trim());
                    }
                }
            }
        }
        send(exchange, 200, "text/plain", String.valueOf(!asked.isEmpty() && granted.containsAll(asked)));
    }

    private void certs(HttpExchange exchange) throws Exception {
        Map<String, String> query = new LinkedHashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        File dir = new File(setting("STUB_CERT_DIR", "stub-data/certs"));
        File[] files = dir.isDirectory() ? dir.listFiles(File::isFile) : new File[0];
        Arrays.sort(files);
        long lastChange = Math.max(startTime, dir.lastModified());
        for (File file : files) {
            lastChange = Math.max(lastChange, file.lastModified());
        }
        Map<String, Object> response = new LinkedHashMap<>();
        long since;
        try {
            since = Long.parseLong(query.getOrDefault("timestamp", "0"));
        } catch (NumberFormatException e) {
            send(exchange, 400, "text/plain", "bad timestamp");
            return;
        }
        if (lastChange <= since) {
            response.put("retCode", NOT_CHANGED);
            send(exchange, 200, "application/json", MAPPER.writeValueAsString(response));
            return;
        }
        List<Map<String, String>> data = new ArrayList<>();
        data.add(certInfo(OWN_CERT_ID, "trust", tlsCert.getEncoded()));
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (name.endsWith(".crt") || name.endsWith(".cer") || name.endsWith(".pem")) {
                data.add(certInfo(file.getName(), "trust", Files.readAllBytes(file.toPath())));
            } else if (name.endsWith(".crl")) {
                data.add(certInfo(file.getName(), "CRL", Files.readAllBytes(file.toPath())));
            } else if (name.endsWith(".p12") || name.endsWith(".pfx")) {
                Map<String, String> key = certInfo(file.getName(), "key", Files.readAllBytes(file.toPath()));
                key.put("storeType", "PKCS12");
                File passFile = new File(file.getPath() + ".pass");
                String pass = passFile.isFile() ? Files.readString(passFile.toPath()).trim()
                    : setting("STUB_KEYSTORE_PASS", null);
                if (pass != null) {
                    key.put("storePass", CipherManager.getInstance().encrypt(pass, KeyType.LOCAL, "common_local"));
                }
                data.add(key);
            }
        }
        String certType = query.get("certType");
        data.removeIf(info -> certType != null && !certType.equals(info.get("certType")));
        response.put("retCode", SUCCESS);
        response.put("data", data);
        send(exchange, 200, "application/json", MAPPER.writeValueAsString(response));
    }

    private static Map<String, String> certInfo(String id, String certType, byte[] content) {
        Map<String, String> info = new LinkedHashMap<>();
        info.put("id", id);
        info.put("certType", certType);
        info.put("content", Base64.getEncoder().encodeToString(content));
        return info;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
    }
}
