/*
 * Sends a REST request to one node by cutting the node's address out of the request URL and
 * handing the remaining path, the parsed port, the headers and the raw body to
 * RestfulInteractiveUtilProxy. sendRequest checks and prepares these pieces, then
 * getResponseEntity picks the HTTP method. A URL that does not split cleanly gives null, while a
 * bad port or a failed call gives a response with code 500 and the exception message.
 */
package com.huawei.cloudsop.snb.sdk.utils.http.client;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.cloudsop.snb.sdk.utils.http.RequestEntity;
import com.huawei.cloudsop.snb.sdk.utils.http.RequestType;
import com.huawei.cloudsop.snb.sdk.utils.http.ResponseEntity;
import com.huawei.cloudsop.snb.sdk.utils.http.RestfulInteractiveUtilProxy;
import com.huawei.cloudsop.snb.sdk.utils.http.protocol.Protocol;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

public class BERClient implements Protocol {
    private static final OCLogger LOG = OCLoggerFactory.getLogger(BERClient.class);

    public BERClient() {
    }

    public ResponseEntity sendRequest(RequestEntity reqEntity) {
        if (null == reqEntity) {
            LOG.error("requestType is null!");
            return null;
        } else {
            String url = reqEntity.getUrl();
            String ip = reqEntity.getNode().getIp();
            String portString = reqEntity.getNode().getPort();
            String[] urls = url.split(ip + ":" + portString);
            // Exactly two parts are required: a URL lacking ip:port, holding it twice, or ending
            // with it (split drops the empty trailing part) is rejected with null.
            if (urls.length != 2) {
                LOG.error("url {} is error!", url);
                return null;
            }
            String path = urls[1];
            try {
                // The port is parsed inside the try so that a non-numeric port becomes a 500
                // response instead of an exception escaping to the caller.
                int port = Integer.parseInt(portString);
                RestfulParametes parameters = new RestfulParametes();
                parameters.setHeaderMap(reqEntity.getHeader());
                parameters.setRawData(reqEntity.getContent());
                return this.getResponseEntity(ip, path, port, parameters, reqEntity.getReqType());
            } catch (ServiceException e) {
                ResponseEntity respEntity = new ResponseEntity();
                respEntity.setHttpCode(500);
                respEntity.setErrorMsg(e.getMessage());
                LOG.error("ServiceException", e);
                return respEntity;
            } catch (NumberFormatException e) {
                ResponseEntity respEntity = new ResponseEntity();
                respEntity.setHttpCode(500);
                respEntity.setErrorMsg(e.getMessage());
                LOG.error("NumberFormatException port {} error!", portString, e);
                return respEntity;
            }
        }
    }

    /**
     * Maps POST, PUT, DELETE and GET onto the same method for interactInER, sends any other
     * request type as POST, and converts the raw result with getResponse.
     */
    private ResponseEntity getResponseEntity(String ip, String path, int port, RestfulParametes parameters, RequestType requestType) throws ServiceException {
        switch(requestType) {
            case POST:
                return RestfulInteractiveUtilProxy.getResponse(RestfulInteractiveUtilProxy.interactInER(path, RequestType.POST, ip, port, parameters));
            case PUT:
                return RestfulInteractiveUtilProxy.getResponse(RestfulInteractiveUtilProxy.interactInER(path, RequestType.PUT, ip, port, parameters));
            case DELETE:
                return RestfulInteractiveUtilProxy.getResponse(RestfulInteractiveUtilProxy.interactInER(path, RequestType.DELETE, ip, port, parameters));
            case GET:
                return RestfulInteractiveUtilProxy.getResponse(RestfulInteractiveUtilProxy.interactInER(path, RequestType.GET, ip, port, parameters));
            default:
                return RestfulInteractiveUtilProxy.getResponse(RestfulInteractiveUtilProxy.interactInER(path, RequestType.POST, ip, port, parameters));
        }
    }
}
