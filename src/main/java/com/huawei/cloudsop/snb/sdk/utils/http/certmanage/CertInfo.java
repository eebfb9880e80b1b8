package com.huawei.cloudsop.snb.sdk.utils.http.certmanage;

/**
 * One entry of the certs service: id, certType ("trust", "key" or "CRL"), Base64 content, and for
 * a key store its store type and encrypted store password.
 */
public class CertInfo {
    private String id;

    private String certType;

    private String content;

    private String storeType;

    private String storePass;

    public CertInfo() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCertType() {
        return certType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStoreType() {
        return storeType;
    }

    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    public String getStorePass() {
        return storePass;
    }

    public void setStorePass(String storePass) {
        this.storePass = storePass;
    }

    /**
     * Leaves out the content and the store password.
     */
    @Override
    public String toString() {
        return "CertInfo [id=" + id + ", certType=" + certType + ", storeType=" + storeType + "]";
    }
}
