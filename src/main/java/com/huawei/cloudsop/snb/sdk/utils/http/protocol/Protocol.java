/*
 * Contract for sending one HTTP request described by a RequestEntity and returning the resulting
 * ResponseEntity.
 */
package com.huawei.cloudsop.snb.sdk.utils.http.protocol;

import com.huawei.cloudsop.snb.sdk.utils.http.RequestEntity;
import com.huawei.cloudsop.snb.sdk.utils.http.ResponseEntity;

public interface Protocol {

    /**
     * 发送HTTP请求
     * 
     * @param request HTTP请求相关参数
     * @return HTTP应答
     */
    ResponseEntity sendRequest(RequestEntity request);
}
