/*
 * A HostnameVerifier whose verify method returns true for every hostname and SSL session it is
 * given.
 */
package com.huawei.cloudsop.snb.sdk.utils.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * 域名校验类
 * 
 */
public class HostnameVerifierUtil implements HostnameVerifier
{

    /** 接受任意域名 */
    @Override
    public boolean verify(String hostname, SSLSession session)
    {
        return true;
    }

}
