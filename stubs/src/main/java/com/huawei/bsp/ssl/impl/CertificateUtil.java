/*
 * Stand-in for the platform's CertificateUtil: finds the end-entity certificate of a chain.
 */
package com.huawei.bsp.ssl.impl;

import java.security.cert.X509Certificate;

/**
 * Certificate chain helpers.
 */
public final class CertificateUtil {
    private CertificateUtil() {
    }

    /**
     * The end-entity certificate: the one that issued no other certificate of the chain, whatever
     * the chain's order.
     *
     * @param chain certificate chain
     * @return its owner certificate, null for an empty chain
     */
    public static X509Certificate findOwner(X509Certificate[] chain) {
        if (chain == null || chain.length == 0) {
            return null;
        }
        for (X509Certificate candidate : chain) {
            if (candidate != null && !issuesAnother(candidate, chain)) {
                return candidate;
            }
        }
        return chain[0];
    }

    private static boolean issuesAnother(X509Certificate issuer, X509Certificate[] chain) {
        for (X509Certificate other : chain) {
            if (other != null && other != issuer
                && other.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())
                && !other.getSubjectX500Principal().equals(issuer.getSubjectX500Principal())) {
                return true;
            }
        }
        return false;
    }
}
