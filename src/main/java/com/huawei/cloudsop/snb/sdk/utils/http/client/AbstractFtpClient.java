/*
 * Dispatches a generic request to a file transfer operation picked by its request type, leaving
 * the transfer itself to subclasses through upload and download.
 */
package com.huawei.cloudsop.snb.sdk.utils.http.client;

import com.huawei.cloudsop.snb.sdk.utils.http.RequestEntity;
import com.huawei.cloudsop.snb.sdk.utils.http.RequestType;
import com.huawei.cloudsop.snb.sdk.utils.http.ResponseEntity;
import com.huawei.cloudsop.snb.sdk.utils.http.protocol.Protocol;

public abstract class AbstractFtpClient implements Protocol {
    public AbstractFtpClient() {

    }

    @Override
    public ResponseEntity sendRequest(RequestEntity reqEntity) {
        RequestType reqType = reqEntity.getReqType();
        ResponseEntity response = null;
        switch (reqType) {
            case UPLOAD:
                response = this.upload(reqEntity);
                break;
            case DOWNLOAD:
                response = this.download(reqEntity);
                break;
            // Any other type, GET or POST included, calls neither method, so the caller receives
            // null and must check for it.
            default:
                break;
        }
        return response;
    }

    protected abstract ResponseEntity download(RequestEntity reqEntity);

    protected abstract ResponseEntity upload(RequestEntity reqEntity);
}
