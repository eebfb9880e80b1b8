/*
 * Tests NormalHostnameVerifier through the HostnameVerifier interface, giving it generated
 * certificates through a proxy SSLSession. When subject alternative names exist, only they decide.
 * DNS names match case-insensitively, a wildcard covers exactly one leading label, and IP entries
 * match IPv4 and IPv6 literals in any written form, brackets included. The CN is then ignored.
 * Without SANs the CN is matched, and a session with an unverified peer is rejected.
 */
package com.huawei.cloudsop.snb.sdk.utils.http;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.cloudsop.snb.sdk.testutil.TestCerts;

import java.lang.reflect.Proxy;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.bouncycastle.asn1.x509.GeneralName;
import org.junit.jupiter.api.Test;

/**
 * NormalHostnameVerifier as the HTTPS socket factory calls it: a host name and the session whose
 * peer certificate it checks.
 */
class NormalHostnameVerifierTest {
    private final HostnameVerifier verifier = new NormalHostnameVerifier();

    private static SSLSession session(X509Certificate peer) {
        // Only getPeerCertificates is answered; any other call throws, so a verifier that needs
        // more of the session fails the test instead of seeing made-up data.
        return (SSLSession) Proxy.newProxyInstance(SSLSession.class.getClassLoader(),
            new Class<?>[] {SSLSession.class}, (proxy, method, args) -> {
                if (!"getPeerCertificates".equals(method.getName())) {
                    throw new UnsupportedOperationException(method.getName());
                }
                if (peer == null) {
                    // A null peer acts as an unverified session, which the verifier must treat as
                    // a mismatch rather than let the exception escape.
                    throw new SSLPeerUnverifiedException("peer not verified");
                }
                return new Certificate[] {peer};
            });
    }

    @Test
    void subjectAltNamesDecideWhenPresent() throws Exception {
        SSLSession session = session(TestCerts.selfSigned("CN=cn.example.com",
            new GeneralName(GeneralName.dNSName, "host.example.com"),
            new GeneralName(GeneralName.dNSName, "*.apps.example.com"),
            new GeneralName(GeneralName.iPAddress, "127.0.0.5"),
            new GeneralName(GeneralName.iPAddress, "2001:db8::1")).cert);
        for (String host : new String[] {"host.example.com", "HOST.Example.COM", "a.apps.example.com", "127.0.0.5",
            "2001:db8:0:0:0:0:0:1", "[2001:db8::1]"}) {
            assertTrue(verifier.verify(host, session), host);
        }
        for (String host : new String[] {"other.example.com", "a.b.apps.example.com", "apps.example.com",
            "cn.example.com", "127.0.0.6", "2001:db8::2"}) {
            assertFalse(verifier.verify(host, session), host);
        }
    }

    @Test
    void commonNameWhenNoSubjectAltName() throws Exception {
        SSLSession session = session(TestCerts.selfSigned("CN=cn.example.com, O=Test").cert);
        assertTrue(verifier.verify("cn.example.com", session));
        assertFalse(verifier.verify("x.example.com", session));
        assertFalse(verifier.verify("cn.example.com", session(null)));
        // An IPv6 host meets the CN as an address literal, never by what a CN name resolves to.
        assertTrue(verifier.verify("0:0:0:0:0:0:0:1", session(TestCerts.selfSigned("CN=::1").cert)));
        assertFalse(verifier.verify("::ffff:7f00:1", session(TestCerts.selfSigned("CN=localhost").cert)));
    }
}
