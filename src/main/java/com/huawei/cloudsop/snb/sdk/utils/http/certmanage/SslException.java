package com.huawei.cloudsop.snb.sdk.utils.http.certmanage;

/**
 * Failure to get or build the SSL material.
 */
public class SslException extends Exception {
    private static final long serialVersionUID = 1L;

    public SslException(String message) {
        super(message);
    }

    public SslException(Throwable cause) {
        super(cause);
    }
}
