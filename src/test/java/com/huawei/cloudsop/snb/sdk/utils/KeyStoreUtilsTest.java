/*
 * Writes a self-signed key pair with TestCerts into a store file of each type, then loads it
 * through KeyStoreUtils by path, by File and by stream. It checks the provider chosen, the
 * certificate under alias key, and that the key opens with PASS.
 */
package com.huawei.cloudsop.snb.sdk.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.cloudsop.snb.sdk.testutil.TestCerts;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * KeyStoreUtils loading key stores the test writes: PKCS12 through BouncyCastle, JKS through the
 * platform's provider.
 */
class KeyStoreUtilsTest {
    /**
     * The same password opens the store and its key entry, which is why getKey is also given PASS.
     */
    private static final char[] PASS = "store-pass".toCharArray();

    @TempDir
    Path dir;

    @Test
    void pkcs12LoadsThroughBouncyCastle() throws Exception {
        TestCerts owner = TestCerts.selfSigned("CN=p12");
        Path file = Files.write(dir.resolve("store.p12"), owner.keyStore("PKCS12", PASS));

        KeyStore store = KeyStoreUtils.getKeyStore(file.toString(), "PKCS12", PASS);
        // BC is the provider name BouncyCastle registers under.
        assertEquals("BC", store.getProvider().getName());
        assertEquals(owner.cert, store.getCertificate("key"));
        assertNotNull(store.getKey("key", PASS));
        // A wrong password surfaces as IOException, the form KeyStore.load uses for a failed
        // integrity check.
        assertThrows(IOException.class, () -> KeyStoreUtils.getKeyStore(file.toString(), "PKCS12",
            "wrong".toCharArray()));
    }

    @Test
    void jksLoadsThroughPlatformProvider() throws Exception {
        TestCerts owner = TestCerts.selfSigned("CN=jks");
        Path file = Files.write(dir.resolve("store.jks"), owner.keyStore("JKS", PASS));

        KeyStore store = KeyStoreUtils.getKeyStore(file.toFile(), "JKS", PASS);
        // The test only requires that JKS is not loaded through BouncyCastle; any other provider
        // passes.
        assertNotEquals("BC", store.getProvider().getName());
        assertEquals(owner.cert, store.getCertificate("key"));
        // Loading from an open stream gives a store whose key also opens with PASS; the try block
        // closes the stream.
        try (InputStream in = Files.newInputStream(file)) {
            assertNotNull(KeyStoreUtils.getKeyStore(in, "JKS", PASS).getKey("key", PASS));
        }
    }
}
