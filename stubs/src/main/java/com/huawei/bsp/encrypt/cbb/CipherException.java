/*
 * Stand-in for the platform's CipherException: encryption or decryption failed.
 */
package com.huawei.bsp.encrypt.cbb;

/**
 * Encryption or decryption failed, e.g. a text this cipher did not produce.
 */
public class CipherException extends Exception {
    private static final long serialVersionUID = 1L;

    public CipherException(String message) {
        super(message);
    }

    public CipherException(String message, Throwable cause) {
        super(message, cause);
    }
}
