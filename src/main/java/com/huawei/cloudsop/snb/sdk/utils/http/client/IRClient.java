/*
 * Sends a REST request through a shared Restful adapter, passing the request's full URL, headers
 * and raw body and converting the result with RestfulInteractiveUtilProxy.getResponse. Unlike
 * BERClient, it passes the URL on unchanged instead of splitting out ip and port. A
 * ServiceException is turned into a 500 response carrying the exception message.
 */
package com.huawei.cloudsop.snb.sdk.utils.http.client;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.Restful;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.cloudsop.snb.sdk.utils.http.RequestEntity;
import com.huawei.cloudsop.snb.sdk.utils.http.ResponseEntity;
import com.huawei.cloudsop.snb.sdk.utils.http.RestfulInteractiveUtilProxy;
import com.huawei.cloudsop.snb.sdk.utils.http.protocol.Protocol;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

public class IRClient implements Protocol {
    /**
     * One adapter, built from RestfulFactory's instance when the class loads, is shared by every
     * IRClient instance and call.
     */
    private static final Restful REST = new RestAdapter(RestfulFactory.getRestInstance());
    private static final OCLogger LOG = OCLoggerFactory.getLogger(IRClient.class);

    public IRClient() {
    }

    public ResponseEntity sendRequest(RequestEntity reqEntity) {
        if (null == reqEntity) {
            LOG.error("requestType is null!");
            // A null entity yields null instead of a response object, so callers must check for
            // both outcomes.
            return null;
        } else {
            try {
                RestfulParametes parameters = new RestfulParametes();
                parameters.setHeaderMap(reqEntity.getHeader());
                parameters.setRawData(reqEntity.getContent());
                // POST, PUT, DELETE and GET map to the matching adapter call; any other type, such
                // as PATCH, is sent as POST.
                switch(reqEntity.getReqType()) {
                    case POST:
                        return RestfulInteractiveUtilProxy.getResponse(REST.post(reqEntity.getUrl(), parameters));
                    case PUT:
                        return RestfulInteractiveUtilProxy.getResponse(REST.put(reqEntity.getUrl(), parameters));
                    case DELETE:
                        return RestfulInteractiveUtilProxy.getResponse(REST.delete(reqEntity.getUrl(), parameters));
                    case GET:
                        return RestfulInteractiveUtilProxy.getResponse(REST.get(reqEntity.getUrl(), parameters));
                    default:
                        return RestfulInteractiveUtilProxy.getResponse(REST.post(reqEntity.getUrl(), parameters));
                }
            } catch (ServiceException e) {
                ResponseEntity responseEntity = new ResponseEntity();
                responseEntity.setHttpCode(500);
                responseEntity.setErrorMsg(e.getMessage());
                LOG.error("ServiceException", e);
                return responseEntity;
            }
        }
    }
}
