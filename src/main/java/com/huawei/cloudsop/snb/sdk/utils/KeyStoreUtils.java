package com.huawei.cloudsop.snb.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Loading this class registers the BouncyCastle provider, so the "BC" lookups below can resolve.
 */
public final class KeyStoreUtils
{
    private static final Object LOCK = new Object();

    /**
     * Runs once at class load, before any getKeyStore call, so PKCS12 requests can find the "BC"
     * provider.
     */
    static
    {
        addBCProvider();
    }
    
    /**
     * 注册BouncyCastle安全提供者（未注册时）
     */
    public static void addBCProvider()
    {
        Provider provider = Security.getProvider("BC");
        // The null check skips building a provider when "BC" is already registered.
        // Security.addProvider adds nothing and returns -1 if a provider with that name is
        // present, so two threads passing this check still leave only one entry.
        if (provider == null)
        {
            synchronized (LOCK)
            {
                Security.addProvider(new BouncyCastleProvider());
            }
        }
    }
    
    /**
     * 
     * @param certType 证书类型
     * @return KeyStore
     * @throws NoSuchProviderException 
     * @throws KeyStoreException 
     */
    public static KeyStore getKeyStore(String certType)
        throws NoSuchProviderException, KeyStoreException 
    {
        KeyStore keystore;
        // Only PKCS12 is pinned to the "BC" provider; every other type uses the platform's
        // preferred provider. The match is case-sensitive, so "pkcs12" takes the default path.
        if ("PKCS12".equals(certType)) {
            // Throws NoSuchProviderException if "BC" is not registered.
            keystore = KeyStore.getInstance(certType, "BC");
        } else {
            keystore = KeyStore.getInstance(certType);
        }
        return keystore;
    }

    /**
     * 
     * @param certFilePath 证书文件文件路径
     * @param certType 证书类型
     * @param certKey 证书密码
     * @return KeyStore
     * @throws NoSuchAlgorithmException NoSuchAlgorithmException
     * @throws CertificateException CertificateException
     * @throws NoSuchProviderException NoSuchProviderException
     * @throws KeyStoreException KeyStoreException
     * @throws IOException IOException
     */
    public static KeyStore getKeyStore(String certFilePath, String certType, char[] certKey)
        throws NoSuchAlgorithmException, CertificateException, NoSuchProviderException, KeyStoreException,
        IOException
    {
        // try-with-resources closes the file after loading, including when load throws.
        try (InputStream inputStream = new FileInputStream(certFilePath))
        {
            return getKeyStore(inputStream, certType, certKey);
        }
    }

    /**
     * 
     * @param certFile 证书文件对象
     * @param certType 证书类型
     * @param certKey 证书密码
     * @return KeyStore
     * @throws NoSuchAlgorithmException NoSuchAlgorithmException
     * @throws CertificateException CertificateException
     * @throws NoSuchProviderException NoSuchProviderException
     * @throws KeyStoreException KeyStoreException
     * @throws IOException IOException
     */
    public static KeyStore getKeyStore(File certFile, String certType, char[] certKey)
        throws NoSuchAlgorithmException, CertificateException, NoSuchProviderException, KeyStoreException,
        IOException
    {
        try (InputStream inputStream = new FileInputStream(certFile))
        {
            return getKeyStore(inputStream, certType, certKey);
        }
    }

    /**
     *  获取Keystore
     * @param certFileInputStream 证书输入流
     * @param certType 证书类型
     * @param certKey 证书密码
     * @return KeyStore
     * @throws NoSuchProviderException NoSuchProviderException
     * @throws KeyStoreException KeyStoreException 
     * @throws CertificateException CertificateException
     * @throws NoSuchAlgorithmException NoSuchAlgorithmException 
     * @throws IOException IOException
     */
    public static KeyStore getKeyStore(InputStream certFileInputStream, String certType, char[] certKey)
        throws NoSuchProviderException, KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException
    {
        KeyStore keystore = getKeyStore(certType);

        // A wrong password or corrupt data surfaces as IOException. The stream is read but not
        // closed here; the caller owns it.
        keystore.load(certFileInputStream, certKey);

        return keystore;
    }
}
