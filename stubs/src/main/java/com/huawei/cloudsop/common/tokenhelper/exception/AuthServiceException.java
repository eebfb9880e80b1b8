/*
 * Stand-in for the platform token helper's AuthServiceException: a token could not be read.
 */
package com.huawei.cloudsop.common.tokenhelper.exception;

/**
 * Checked error of token handling.
 */
public class AuthServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    public AuthServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
