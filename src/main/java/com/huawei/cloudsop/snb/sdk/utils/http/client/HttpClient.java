/*
 * Performs HTTP calls through java.net.HttpURLConnection. Each verb method builds the final URL
 * and body from the request entity and funnels into send, which applies method, headers and body
 * through inherited helpers and wraps the outcome with getResponseEntity. GET and DELETE carry
 * name-value pairs in the query string, while PUT, PATCH and POST carry them as the body.
 */
package com.huawei.cloudsop.snb.sdk.utils.http.client;

import com.huawei.cloudsop.snb.sdk.utils.http.RequestEntity;
import com.huawei.cloudsop.snb.sdk.utils.http.RequestType;
import com.huawei.cloudsop.snb.sdk.utils.http.ResponseEntity;
import com.huawei.cloudsop.snb.sdk.utils.http.RetCode;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class HttpClient extends AbstractHttpClient {
    private static final OCLogger LOG = OCLoggerFactory.getLogger(HttpClient.class);

    public HttpClient() {

    }

    @Override
    public ResponseEntity put(RequestEntity entity) {
        return this.send(entity.getUrl(), RequestType.PUT, entity.getHeader(), this.getContent(entity), entity);
    }

    @Override
    public ResponseEntity patch(RequestEntity entity) {
        return this.send(entity.getUrl(), RequestType.PATCH, entity.getHeader(), this.getContent(entity), entity);
    }

    @Override
    public ResponseEntity delete(RequestEntity entity) {
        String url = entity.getUrl();
        if (null != entity.getNameValuePairs()) {
            String param = this.convertNameValuePair(entity.getNameValuePairs());
            if (!url.contains("?")) {
                url = url + '?' + param;
            } else {
                url = url + '&' + param;
            }
        }

        // DELETE sends no body, so any content set on the entity is ignored.
        return this.send(url, RequestType.DELETE, entity.getHeader(), null, entity);
    }

    @Override
    public ResponseEntity post(RequestEntity entity) {
        return this.send(entity.getUrl(), RequestType.POST, entity.getHeader(), this.getContent(entity), entity);
    }

    @Override
    public ResponseEntity get(RequestEntity entity) {
        String url = entity.getUrl();
        if (null != entity.getNameValuePairs()) {
            url = url + (url.contains("?") ? '&' : '?') + this.convertNameValuePair(entity.getNameValuePairs());
        }

        return this.send(url, RequestType.GET, entity.getHeader(), null, entity);
    }

    private ResponseEntity send(String sendUrl, RequestType reqType, Map<String, String> header, String content, RequestEntity entity) {
        String response = null;
        String retCode = null;
        // -1 marks a call that failed before a status was read, and is what the node records in
        // that case.
        int httpCode = -1;
        Map<String, String> resHeader = null;
        HttpURLConnection connection = null;

        try {
            URL url = new URL(sendUrl);
            URLConnection urlConnection = url.openConnection();
            // A non-HTTP scheme such as file: opens a different connection type; the thrown
            // IllegalArgumentException is caught below and reported as ERROR.
            if (!(urlConnection instanceof HttpURLConnection)) {
                throw new IllegalArgumentException();
            }

            connection = (HttpURLConnection)urlConnection;
            // HttpURLConnection refuses PATCH, so a PATCH goes out as POST naming PATCH in X-HTTP-Method-Override.
            connection.setRequestMethod(RequestType.PATCH == reqType ? RequestType.POST.toString() : reqType.toString());
            if (RequestType.PATCH == reqType) {
                connection.setRequestProperty("X-HTTP-Method-Override", RequestType.PATCH.toString());
            }
            this.setConnection(connection);
            this.setHeader(header, connection);
            this.setContent(reqType, content, connection);
            httpCode = connection.getResponseCode();
            // Any 2xx status counts as success, e.g. 204 gives SUCCESS; only then are response
            // headers and body read, the body decoded with a charset taken from the request
            // headers, so error responses carry null content and headers.
            if (String.valueOf(httpCode).startsWith("2")) {
                retCode = RetCode.SUCCESS.toString();
                resHeader = this.getResponseHeader(connection);
                String charset = this.getCharset(header);
                response = this.getResponseContent(connection, charset);
            } else {
                retCode = RetCode.ERROR.toString();
            }

            LOG.info("retCode is :" + retCode);
            LOG.info("httpCode is :" + httpCode);
        } catch (MalformedURLException e) {
            LOG.error("sendMassage() occur Exception url is not a illegal url, please check your template");
            entity.setUrl(" url is illegal, please check your template!");
            retCode = RetCode.ERROR.toString();
        } catch (IllegalArgumentException e) {
            LOG.error("IllegalArgumentException, maybe illegal character(s), please check your request parms!");
            retCode = RetCode.ERROR.toString();
        } catch (IOException e) {
            LOG.error("IOException, maybe illegal character(s), please check your request parms!");
            retCode = RetCode.ERROR.toString();
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }

        // The status is stored on the node as a string, e.g. "-1" when the host cannot be reached
        // or "404" for a missing resource.
        entity.getNode().putExtPropertie("httpCode", String.valueOf(httpCode));
        return this.getResponseEntity(response, retCode, httpCode, resHeader);
    }

    private ResponseEntity getResponseEntity(String response, String retCode, int httpCode, Map<String, String> resHeader) {
        ResponseEntity resEntity = new ResponseEntity();
        resEntity.setRetCode(retCode);
        resEntity.setHeader(resHeader);
        resEntity.setHttpCode(httpCode);
        resEntity.setContent(response);
        return resEntity;
    }

    /**
     * Name-value pairs, when present, take precedence and are encoded as the body; the entity's
     * raw content is used only when there are none.
     */
    private String getContent(RequestEntity entity) {
        String content;
        if (null != entity.getNameValuePairs()) {
            content = this.convertNameValuePair(entity.getNameValuePairs());
        } else {
            content = entity.getContent();
        }

        return content;
    }
}
