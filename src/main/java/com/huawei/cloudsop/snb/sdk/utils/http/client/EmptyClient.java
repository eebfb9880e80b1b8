/*
 * Answers every request with a fixed success without contacting anything: the response carries
 * RetCode SUCCESS, HTTP code 200 and a content map holding retCode mapped to "SUCCESS".
 */
package com.huawei.cloudsop.snb.sdk.utils.http.client;

import com.google.common.collect.Maps;
import com.huawei.cloudsop.snb.sdk.utils.http.RequestEntity;
import com.huawei.cloudsop.snb.sdk.utils.http.ResponseEntity;
import com.huawei.cloudsop.snb.sdk.utils.http.RetCode;
import com.huawei.cloudsop.snb.sdk.utils.http.protocol.Protocol;

import java.util.Map;

public class EmptyClient implements Protocol {
    private static final int HTTP_CODE_OK = 200;

    public EmptyClient() {

    }

    @Override
    public ResponseEntity sendRequest(RequestEntity reqEntity) {
        // The request entity is never read, so even a null argument gets the same success
        // response.
        ResponseEntity resEntity = new ResponseEntity();
        resEntity.setRetCode(RetCode.SUCCESS.toString());
        resEntity.setHttpCode(HTTP_CODE_OK);
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("retCode", "SUCCESS");
        resEntity.setContent(resultMap);
        return resEntity;
    }
}
