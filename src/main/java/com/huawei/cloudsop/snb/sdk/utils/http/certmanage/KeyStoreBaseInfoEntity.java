/*
 * Holds a key store's file name together with two passwords, keyPass and keyStorePass, as a plain
 * bean that checks nothing on set or get.
 */
package com.huawei.cloudsop.snb.sdk.utils.http.certmanage;

/**
 * Key store file name and its passwords.
 */
public class KeyStoreBaseInfoEntity {
    private String keyStoreFileName;

    private String keyPass;

    private String keyStorePass;

    /**
     * All three fields stay null until their setters are called, so readers must handle unset
     * values.
     */
    public KeyStoreBaseInfoEntity() {

    }

    public String getKeyStoreFileName() {
        return keyStoreFileName;
    }

    public void setKeyStoreFileName(String keyStoreFileName) {
        this.keyStoreFileName = keyStoreFileName;
    }

    public String getKeyPass() {
        return keyPass;
    }

    public void setKeyPass(String keyPass) {
        this.keyPass = keyPass;
    }

    public String getKeyStorePass() {
        return keyStorePass;
    }

    public void setKeyStorePass(String keyStorePass) {
        this.keyStorePass = keyStorePass;
    }
}
