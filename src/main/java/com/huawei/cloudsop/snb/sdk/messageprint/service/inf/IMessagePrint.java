package com.huawei.cloudsop.snb.sdk.messageprint.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.io.IOException;

/**
 * The shown implementation returns "" rather than throwing when input is invalid or saving fails.
 */
public interface IMessagePrint {
    /**
     * 保存报文到文件中
     *
     * @param request 请求报文
     * @param response 响应报文
     * @return 返回文件名
     */
    String saveMessage(String request, String response) throws IOException, ServiceException;

}
