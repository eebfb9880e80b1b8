/*
 * Creates, for tests, an EC P-256 key pair and an X.509 certificate, either self-signed or signed
 * by another instance. All three factories go through make. It sets a random 63-bit serial and a
 * validity from one day before to one day after creation, adds CA basic constraints or subject
 * alternative names when asked, and signs with SHA256withECDSA using the issuer's key. crl and
 * keyStore then reuse the instance's own key and certificate to produce a signed CRL and an
 * encoded key store.
 */
package com.huawei.cloudsop.snb.sdk.testutil;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * A key pair and its certificate, made with BouncyCastle for tests; it can issue certificates,
 * CRLs and key stores.
 */
public final class TestCerts {
    /**
     * One day in milliseconds; starting with 24L keeps the product in long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;

    public final KeyPair keys;

    public final X509Certificate cert;

    private TestCerts(KeyPair keys, X509Certificate cert) {
        this.keys = keys;
        this.cert = cert;
    }

    /** A self-signed CA certificate. */
    public static TestCerts ca(String dn) throws Exception {
        return make(dn, null, true);
    }

    /** A self-signed end-entity certificate with these subject alternative names. */
    public static TestCerts selfSigned(String dn, GeneralName... sans) throws Exception {
        return make(dn, null, false, sans);
    }

    /** An end-entity certificate signed by this one. */
    public TestCerts issue(String dn, GeneralName... sans) throws Exception {
        return make(dn, this, false, sans);
    }

    /**
     * With a null issuer the certificate names and signs itself; otherwise the issuer's subject
     * becomes its issuer name and the issuer's key signs it.
     */
    private static TestCerts make(String dn, TestCerts issuer, boolean ca, GeneralName... sans) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair keys = generator.generateKeyPair();
        X500Principal subject = new X500Principal(dn);
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
            issuer == null ? subject : issuer.cert.getSubjectX500Principal(), new BigInteger(63, new SecureRandom()),
            new Date(now - DAY), new Date(now + DAY), subject, keys.getPublic());
        if (ca) {
            // Marked critical, with cA set to true and no path length limit.
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        }
        // Subject alternative names are added only when some are given, as a non-critical
        // extension.
        if (sans.length > 0) {
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(sans));
        }
        PrivateKey signer = issuer == null ? keys.getPrivate() : issuer.keys.getPrivate();
        return new TestCerts(keys, new JcaX509CertificateConverter().getCertificate(builder.build(signer(signer))));
    }

    /** A DER CRL of this issuer revoking the given certificates. */
    public byte[] crl(X509Certificate... revoked) throws Exception {
        Date now = new Date();
        // The CRL is issued by this certificate, with thisUpdate a day ago and nextUpdate a day
        // ahead, so it is current when the test runs.
        X509v2CRLBuilder builder = new JcaX509v2CRLBuilder(cert, new Date(now.getTime() - DAY));
        builder.setNextUpdate(new Date(now.getTime() + DAY));
        for (X509Certificate one : revoked) {
            // Each revoked certificate is listed by serial, revoked a day ago for keyCompromise.
            builder.addCRLEntry(one.getSerialNumber(), new Date(now.getTime() - DAY), CRLReason.keyCompromise);
        }
        return builder.build(signer(keys.getPrivate())).getEncoded();
    }

    /** A key store of the given type holding this key and certificate under the alias "key". */
    public byte[] keyStore(String type, char[] pass) throws Exception {
        KeyStore store = KeyStore.getInstance(type);
        // Loading with nulls initialises an empty store, which must happen before entries can be
        // set.
        store.load(null, null);
        // The same password protects the key entry and, at store, the whole key store.
        store.setKeyEntry("key", keys.getPrivate(), pass, new X509Certificate[] {cert});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, pass);
        return out.toByteArray();
    }

    private static ContentSigner signer(PrivateKey key) throws Exception {
        // ECDSA matches the EC keys made above.
        return new JcaContentSignerBuilder("SHA256withECDSA").build(key);
    }
}
