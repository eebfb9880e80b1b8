/*
 * Stand-in for the platform's ROA REST client implementation: sends each call over
 * java.net.HttpURLConnection (HTTP, or HTTPS with a Jetty SslContextFactory's settings).
 */
package com.huawei.bsp.roa.util.restclient;

import com.huawei.bsp.deploy.util.SystemUtil;
import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * {@link Restful} over HttpURLConnection. Without options (or with a blank host / no port) the
 * target comes from the setting IR_ADDRESS (host:port, a system property or else the environment
 * variable, read on each call; default 127.0.0.1:8088).
 */
class HttpRestful implements Restful {
    private static final String IR_ADDRESS = "IR_ADDRESS";

    private static final String DEFAULT_IR_ADDRESS = "127.0.0.1:8088";

    private static final int CONNECT_TIMEOUT_MS = 10000;

    private static final int READ_TIMEOUT_MS = 60000;

    private static final String FAILURE_ID = "restclient.request.failed";

    /** Host names are checked by the TLS handshake when the factory's parameters ask for it. */
    private static final HostnameVerifier BY_SSL_PARAMETERS = (host, session) -> true;

    private final SslContextFactory sslContextFactory;

    private final boolean https;

    private SSLSocketFactory socketFactory;

    HttpRestful(SslContextFactory sslContextFactory, boolean https) {
        this.sslContextFactory = sslContextFactory;
        this.https = https;
    }

    @Override
    public RestfulResponse get(String path, RestfulParametes parametes) throws ServiceException {
        return send("GET", path, parametes, null);
    }

    @Override
    public RestfulResponse get(String path, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException {
        return send("GET", path, parametes, options);
    }

    @Override
    public RestfulResponse post(String path, RestfulParametes parametes) throws ServiceException {
        return send("POST", path, parametes, null);
    }

    @Override
    public RestfulResponse post(String path, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException {
        return send("POST", path, parametes, options);
    }

    @Override
    public RestfulResponse put(String path, RestfulParametes parametes) throws ServiceException {
        return send("PUT", path, parametes, null);
    }

    @Override
    public RestfulResponse put(String path, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException {
        return send("PUT", path, parametes, options);
    }

    @Override
    public RestfulResponse delete(String path, RestfulParametes parametes) throws ServiceException {
        return send("DELETE", path, parametes, null);
    }

    @Override
    public RestfulResponse delete(String path, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException {
        return send("DELETE", path, parametes, options);
    }

    private RestfulResponse send(String method, String path, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException {
        RestfulParametes params = parametes == null ? new RestfulParametes() : parametes;
        boolean hasHost = options != null && options.getHost() != null && !options.getHost().trim().isEmpty();
        boolean hasPort = options != null && options.getPort() > 0;
        URI ir = hasHost && hasPort ? null : irAddress();
        String host = hasHost ? options.getHost().trim() : ir.getHost();
        int port = hasPort ? options.getPort() : ir.getPort();
        String url = buildUrl(host, port, path, params.getParamMap());
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setInstanceFollowRedirects(false);
            setHeaders(conn, params.getHttpContextHeaders());
            setHeaders(conn, params.getHeaderMap());
            boolean hasBody = "POST".equals(method) || "PUT".equals(method)
                || ("DELETE".equals(method) && params.getRawData() != null);
            conn.setDoOutput(hasBody);
            if (https) {
                prepareHttps((HttpsURLConnection) conn);
            }
            conn.connect();
            if (https) {
                verifyHost((HttpsURLConnection) conn, host);
            }
            if (hasBody) {
                byte[] body = params.getRawData() == null ? new byte[0]
                    : params.getRawData().getBytes(StandardCharsets.UTF_8);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            return readResponse(conn);
        } catch (IOException e) {
            if (conn != null) {
                conn.disconnect();
            }
            throw failure(method + " " + url + " failed: " + e, e);
        }
    }

    private static URI irAddress() throws ServiceException {
        String value = SystemUtil.getenv(IR_ADDRESS);
        if (value == null || value.trim().isEmpty()) {
            value = DEFAULT_IR_ADDRESS;
        }
        try {
            URI uri = new URI("http://" + value.trim());
            if (uri.getHost() != null && uri.getPort() > 0) {
                return uri;
            }
        } catch (URISyntaxException e) {
            throw failure(IR_ADDRESS + " is not host:port: " + value, e);
        }
        throw failure(IR_ADDRESS + " is not host:port: " + value, null);
    }

    private String buildUrl(String host, int port, String path, Map<String, String> query)
        throws ServiceException {
        String bareHost = host.startsWith("[") && host.endsWith("]") ? host.substring(1, host.length() - 1) : host;
        StringBuilder url = new StringBuilder();
        try {
            url.append(new URI(https ? "https" : "http", null, bareHost, port, null, null, null));
        } catch (URISyntaxException e) {
            throw failure("bad target " + host + ":" + port, e);
        }
        if (path != null && !path.isEmpty()) {
            if (!path.startsWith("/")) {
                url.append('/');
            }
            url.append(path);
        }
        if (query != null && !query.isEmpty()) {
            char separator = url.indexOf("?") < 0 ? '?' : '&';
            for (Map.Entry<String, String> entry : query.entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                url.append(separator).append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=');
                if (entry.getValue() != null) {
                    url.append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
                }
                separator = '&';
            }
        }
        return url.toString();
    }

    private static void setHeaders(HttpURLConnection conn, Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getKey() != null && header.getValue() != null) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
    }

    private void prepareHttps(HttpsURLConnection conn) throws IOException {
        conn.setSSLSocketFactory(socketFactory());
        conn.setHostnameVerifier(BY_SSL_PARAMETERS);
    }

    /**
     * Applies the factory's own hostname verifier, when it has one, to the established session.
     */
    private void verifyHost(HttpsURLConnection conn, String host) throws IOException {
        HostnameVerifier verifier = sslContextFactory.getHostnameVerifier();
        if (verifier == null) {
            return;
        }
        String bareHost = host.startsWith("[") && host.endsWith("]") ? host.substring(1, host.length() - 1) : host;
        SSLSession session = conn.getSSLSession().orElse(null);
        if (session == null || !verifier.verify(bareHost, session)) {
            throw new IOException("host name " + bareHost + " rejected by the hostname verifier");
        }
    }

    private synchronized SSLSocketFactory socketFactory() throws IOException {
        if (sslContextFactory == null) {
            throw new IOException("no SslContextFactory for HTTPS");
        }
        if (socketFactory == null) {
            try {
                if (!sslContextFactory.isStarted()) {
                    sslContextFactory.start();
                }
            } catch (Exception e) {
                throw new IOException("cannot start the SslContextFactory", e);
            }
            socketFactory = new CustomizingSocketFactory(sslContextFactory);
        }
        return socketFactory;
    }

    private static RestfulResponse readResponse(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            if (header.getKey() != null) {
                headers.put(header.getKey(), String.join(",", header.getValue()));
            }
        }
        String content = "";
        try (InputStream in = status >= HttpURLConnection.HTTP_BAD_REQUEST ? conn.getErrorStream()
            : conn.getInputStream()) {
            if (in != null) {
                content = new String(readAll(in), charsetOf(conn.getContentType()));
            }
        }
        RestfulResponse response = new RestfulResponse();
        response.setStatus(status);
        response.setRespHeaderMap(headers);
        response.setResponseContent(content);
        return response;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String item = part.trim();
                if (item.regionMatches(true, 0, "charset=", 0, "charset=".length())) {
                    try {
                        return Charset.forName(item.substring("charset=".length()).replace("\"", "").trim());
                    } catch (IllegalArgumentException e) {
                        return StandardCharsets.UTF_8;
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    private static ServiceException failure(String message, Throwable cause) {
        ExceptionArgs args = new ExceptionArgs();
        args.setDescArgs(new String[] {message});
        ServiceException exception = new ServiceException(FAILURE_ID, HttpURLConnection.HTTP_UNAVAILABLE, args);
        if (cause != null) {
            exception.initCause(cause);
        }
        return exception;
    }

    /**
     * Socket factory of the SslContextFactory's SSLContext whose sockets carry the factory's
     * SSLParameters (protocols, cipher suites, endpoint identification).
     */
    private static final class CustomizingSocketFactory extends SSLSocketFactory {
        private final SslContextFactory factory;

        private final SSLSocketFactory delegate;

        CustomizingSocketFactory(SslContextFactory factory) {
            this.factory = factory;
            this.delegate = factory.getSslContext().getSocketFactory();
        }

        private Socket customize(Socket socket) {
            if (socket instanceof SSLSocket) {
                SSLSocket sslSocket = (SSLSocket) socket;
                sslSocket.setSSLParameters(factory.customize(sslSocket.getSSLParameters()));
            }
            return socket;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket() throws IOException {
            return customize(delegate.createSocket());
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            return customize(delegate.createSocket(socket, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return customize(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return customize(delegate.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return customize(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
            return customize(delegate.createSocket(address, port, localAddress, localPort));
        }
    }
}
