/*
 * Builds an Apache HttpClient 5 classic request object for a given request type and URL, setting
 * each built request to HTTP/1.1.
 */
package com.huawei.cloudsop.snb.sdk.utils.http.client;

import com.huawei.cloudsop.snb.sdk.utils.http.RequestType;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import org.apache.hc.client5.http.classic.methods.HttpDelete;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPatch;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.core5.http.HttpVersion;

public class HttpRequestFactory {
    private static final OCLogger LOG = OCLoggerFactory.getLogger(HttpRequestFactory.class);

    /**
     * DELETE, POST, PUT, PATCH and GET each map to their matching request class; any other type,
     * for example UPLOAD, is logged and returns null, so callers must check the result before
     * executing it.
     */
    public static HttpUriRequestBase newHttpRequest(RequestType type, String sendUrl) {
        HttpUriRequestBase request;
        switch (type) {
            case DELETE:
                request = new HttpDelete(sendUrl);
                break;
            case POST:
                request = new HttpPost(sendUrl);
                break;
            case PUT:
                request = new HttpPut(sendUrl);
                break;
            case PATCH:
                request = new HttpPatch(sendUrl);
                break;
            case GET:
                request = new HttpGet(sendUrl);
                break;
            default:
                LOG.error("Error request type!");
                return null;
        }

        // Set after the switch so every successfully built request, whatever its type, carries
        // HTTP/1.1.
        request.setVersion(HttpVersion.HTTP_1_1);
        return request;
    }
}
