/*
 * Stand-in for the platform's CipherManager: AES-256-GCM with a key derived (PBKDF2-HMAC-SHA256)
 * from the setting CIPHER_KEY (a fixed default when unset), the key type and the domain. A cipher
 * text is Base64 of a 12-byte IV followed by the sealed bytes.
 */
package com.huawei.bsp.encrypt.cbb;

import com.huawei.bsp.deploy.util.SystemUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts secrets.
 */
public final class CipherManager {
    private static final String DEFAULT_SECRET = "stand-in-cipher-key";

    private static final int IV_LENGTH = 12;

    private static final int TAG_BITS = 128;

    private static final int ITERATIONS = 10000;

    private static final CipherManager INSTANCE = new CipherManager();

    private final SecureRandom random = new SecureRandom();

    private final Map<String, SecretKeySpec> keys = new ConcurrentHashMap<>();

    private CipherManager() {
    }

    public static CipherManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param plain plain text
     * @param keyType key family
     * @param domain key domain, e.g. "common_local"
     * @return Base64 cipher text
     * @throws CipherException when the cipher fails
     */
    public String encrypt(String plain, KeyType keyType, String domain) throws CipherException {
        if (plain == null) {
            throw new CipherException("nothing to encrypt");
        }
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(keyType, domain), new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new CipherException("encrypt failed", e);
        }
    }

    /**
     * @param encrypted Base64 cipher text made by {@link #encrypt(String, KeyType, String)}
     * @param keyType key family it was encrypted with
     * @param domain key domain it was encrypted with
     * @return plain text
     * @throws CipherException when the text was not produced by this cipher with this key
     */
    public String decrypt(String encrypted, KeyType keyType, String domain) throws CipherException {
        byte[] in;
        try {
            in = Base64.getDecoder().decode(encrypted == null ? "" : encrypted.trim());
        } catch (IllegalArgumentException e) {
            throw new CipherException("not a cipher text", e);
        }
        if (in.length <= IV_LENGTH + TAG_BITS / 8) {
            throw new CipherException("not a cipher text");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(keyType, domain), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new CipherException("decrypt failed", e);
        }
    }

    /**
     * Same as {@link #decrypt(String, KeyType, String)} on characters.
     */
    public char[] decrypt(char[] encrypted, KeyType keyType, String domain) throws CipherException {
        return decrypt(encrypted == null ? null : new String(encrypted), keyType, domain).toCharArray();
    }

    private SecretKeySpec key(KeyType keyType, String domain) throws GeneralSecurityException {
        String secret = SystemUtil.getenv("CIPHER_KEY");
        if (secret == null || secret.isEmpty()) {
            secret = DEFAULT_SECRET;
        }
        String salt = keyType + "/" + domain;
        String cacheKey = salt + "\u0000" + secret;
        SecretKeySpec key = keys.get(cacheKey);
        if (key == null) {
            PBEKeySpec spec = new PBEKeySpec(secret.toCharArray(), salt.getBytes(StandardCharsets.UTF_8),
                ITERATIONS, 256);
            byte[] raw = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            spec.clearPassword();
            key = new SecretKeySpec(raw, "AES");
            keys.put(cacheKey, key);
        }
        return key;
    }
}
