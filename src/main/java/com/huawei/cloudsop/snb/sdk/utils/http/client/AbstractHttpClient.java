/*
 * Routes a RequestEntity to one of five abstract hooks by its request type, and gives subclasses
 * shared HttpURLConnection steps. The helpers fit in this order: connection settings, then
 * headers, then the body, then response headers and content. setContent takes its charset from the
 * Content-Type already set on the connection, so headers must be set before the body is written.
 * getCharset finds the same charset in a header map, for decoding the response.
 */
package com.huawei.cloudsop.snb.sdk.utils.http.client;

import com.huawei.cloudsop.snb.sdk.utils.http.RequestEntity;
import com.huawei.cloudsop.snb.sdk.utils.http.RequestType;
import com.huawei.cloudsop.snb.sdk.utils.http.ResponseEntity;
import com.huawei.cloudsop.snb.sdk.utils.http.protocol.Protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.net.WWWFormCodec;

/**
 * GET, POST, PUT, DELETE and PATCH reach the subclass hooks; any other request type gets null.
 * Also holds the HttpURLConnection helpers of the subclasses.
 */
public abstract class AbstractHttpClient implements Protocol {
    /**
     * Five seconds to connect and sixty seconds to wait on each read.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 5000;

    private static final int READ_TIMEOUT_MILLIS = 60000;

    private static final String CONTENT_TYPE = "Content-Type";

    /**
     * Matched case-insensitively as the prefix of one Content-Type parameter.
     */
    private static final String CHARSET = "charset=";

    public AbstractHttpClient() {

    }

    @Override
    public ResponseEntity sendRequest(RequestEntity reqEntity) {
        RequestType reqType = reqEntity.getReqType();
        ResponseEntity response = null;
        // Switching on a null request type throws NullPointerException before any hook runs.
        switch (reqType) {
            case GET:
                response = this.get(reqEntity);
                break;
            case POST:
                response = this.post(reqEntity);
                break;
            case PUT:
                response = this.put(reqEntity);
                break;
            case DELETE:
                response = this.delete(reqEntity);
                break;
            case PATCH:
                response = this.patch(reqEntity);
                break;
            // Any other RequestType constant lands here, and the caller gets null back.
            default:
                break;
        }
        return response;
    }

    protected abstract ResponseEntity get(RequestEntity entity);

    protected abstract ResponseEntity post(RequestEntity entity);

    protected abstract ResponseEntity put(RequestEntity entity);

    protected abstract ResponseEntity delete(RequestEntity entity);

    protected abstract ResponseEntity patch(RequestEntity entity);

    /**
     * Joins the pairs as a form-encoded (UTF-8) "name=value&amp;name=value" string, with no
     * leading '?'.
     */
    protected String convertNameValuePair(List<NameValuePair> nameValuePairs) {
        // Each name and value is encoded; for example the pair (q, "a&b") gives "q=a%26b".
        return WWWFormCodec.format(nameValuePairs, StandardCharsets.UTF_8);
    }

    /**
     * Sets the timeouts and turns off caches and redirects.
     */
    protected void setConnection(HttpURLConnection connection) {
        connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
        connection.setReadTimeout(READ_TIMEOUT_MILLIS);
        connection.setUseCaches(false);
        // Redirects are not followed, so a 3xx status is returned as the response itself.
        connection.setInstanceFollowRedirects(false);
        connection.setDoInput(true);
    }

    protected void setHeader(Map<String, String> header, HttpURLConnection connection) {
        if (null == header) {
            return;
        }
        for (Map.Entry<String, String> entry : header.entrySet()) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Writes the content as the body of a POST, PUT or PATCH, in the charset of the Content-Type
     * request header (UTF-8 by default). Other types and null content send no body.
     */
    protected void setContent(RequestType reqType, String content, HttpURLConnection connection)
        throws IOException {
        if (null == content
            || !(reqType == RequestType.POST || reqType == RequestType.PUT || reqType == RequestType.PATCH)) {
            return;
        }
        // The Content-Type is read back from the connection, so setHeader must run first. For
        // example "application/json; charset=ISO-8859-1" encodes the body in ISO-8859-1.
        byte[] body = content.getBytes(charsetOf(connection.getRequestProperty(CONTENT_TYPE)));
        // Must come before getOutputStream, which otherwise throws ProtocolException.
        connection.setDoOutput(true);
        // The try block closes the stream even when the write fails.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
            out.flush();
        }
    }

    /**
     * The response headers, several values of one name joined with ','; the status line is left out.
     */
    protected Map<String, String> getResponseHeader(HttpURLConnection connection) {
        Map<String, String> resHeader = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            if (null != entry.getKey() && null != entry.getValue()) {
                // For example, two Set-Cookie values a and b become "a,b".
                resHeader.put(entry.getKey(), String.join(",", entry.getValue()));
            }
        }
        return resHeader;
    }

    /**
     * The charset named by the Content-Type of the given request headers, "UTF-8" when none.
     */
    protected String getCharset(Map<String, String> header) {
        String contentType = null;
        if (null != header) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                // Names are compared ignoring case, so "content-type" also counts, and the first
                // match wins.
                if (CONTENT_TYPE.equalsIgnoreCase(entry.getKey())) {
                    contentType = entry.getValue();
                    break;
                }
            }
        }
        // Returns the canonical name; "utf-8" in the header gives "UTF-8".
        return charsetOf(contentType).name();
    }

    protected String getResponseContent(HttpURLConnection connection, String charset) throws IOException {
        // HttpURLConnection throws IOException here for an error status of 400 or above, so such a
        // body is not read by this method.
        try (InputStream in = connection.getInputStream()) {
            // Reads the whole body into memory at once, then decodes it with the given charset
            // name.
            return new String(in.readAllBytes(), charset);
        }
    }

    private static Charset charsetOf(String contentType) {
        if (null != contentType) {
            // For example "text/plain; Charset=\"ISO-8859-1\"" yields the part
            // Charset="ISO-8859-1". The prefix matches regardless of case, and the quotes are
            // stripped.
            for (String part : contentType.split(";")) {
                String param = part.trim();
                if (param.regionMatches(true, 0, CHARSET, 0, CHARSET.length())) {
                    String name = param.substring(CHARSET.length()).replace("\"", "").trim();
                    try {
                        return Charset.forName(name);
                    } catch (IllegalArgumentException e) {
                        return StandardCharsets.UTF_8;
                    }
                }
            }
        }
        // Also reached when the Content-Type has no charset parameter or there is no Content-Type
        // at all.
        return StandardCharsets.UTF_8;
    }
}
