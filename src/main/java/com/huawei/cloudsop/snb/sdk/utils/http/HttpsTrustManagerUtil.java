/*
 * Wraps the JDK trust manager built from a given key store and adds a revocation check. A chain is
 * first checked by that delegate and then rejected when CertificateManager reports it revoked. The
 * delegate is chosen once in the constructor, and getAcceptedIssuers passes straight through to
 * it.
 */
package com.huawei.cloudsop.snb.sdk.utils.http;

import com.huawei.cloudsop.snb.sdk.utils.http.certmanage.CertificateManager;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts only the certificates of the given key store, and rejects a chain that the CRL store of
 * CertificateManager reports revoked.
 */
public class HttpsTrustManagerUtil implements X509TrustManager {
    /**
     * The simple validator of this algorithm reports "No trusted certificate found", the message
     * FSOHttpsClient looks for, and accepts an empty key store.
     */
    private static final String TRUST_ALGORITHM = "SunX509";

    private final X509TrustManager trustManager;

    /**
     * Takes the first X509TrustManager the factory offers. Without one, construction fails instead
     * of leaving an object with no delegate.
     */
    public HttpsTrustManagerUtil(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TRUST_ALGORITHM);
        factory.init(keyStore);
        X509TrustManager found = null;
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                found = (X509TrustManager) manager;
                break;
            }
        }
        if (null == found) {
            throw new NoSuchAlgorithmException("no X509TrustManager from " + TRUST_ALGORITHM);
        }
        this.trustManager = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // The delegate runs first, so an untrusted chain fails with its own exception before any
        // revocation lookup.
        trustManager.checkClientTrusted(chain, authType);
        checkRevoked(chain);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        trustManager.checkServerTrusted(chain, authType);
        checkRevoked(chain);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return trustManager.getAcceptedIssuers();
    }

    /**
     * Turns a revoked result into a CertificateException, which the TLS handshake treats like any
     * other trust failure.
     */
    private static void checkRevoked(X509Certificate[] chain) throws CertificateException {
        if (CertificateManager.isRevoked(chain)) {
            throw new CertificateException("certificate is revoked");
        }
    }
}
