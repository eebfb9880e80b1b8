/*
 * Fetches certificate material from the CERTS_URL REST service and turns it into key managers, a
 * JKS trust store and a CRLStore, cached together in a shared map. updateSslStore forces a full
 * fetch through getSslCertInfos and getCertsResp, then generateSslStore rebuilds all three under
 * the write lock and records lastUpdateTime. The public readers getKeyManagers(), getTrustStore()
 * and isRevoked take the read lock and yield null or false until a first rebuild succeeds.
 * isSslCertsChanged sends lastUpdateTime so the service can reply that nothing changed.
 * getTurstCerts builds an uncached trust store directly, and the key store path helpers resolve
 * files under the application root.
 */
package com.huawei.cloudsop.snb.sdk.utils.http.certmanage;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.clientsdk.JsonUtil;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.cloudsop.snb.sdk.utils.FileUtil;
import com.huawei.cloudsop.snb.sdk.utils.KeyStoreUtils;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;

/**
 * description CertificateManager
 */
@SuppressWarnings("checkstyle:VisibilityModifier")
public class CertificateManager {

    private static final OCLogger LOG = OCLoggerFactory.getLogger(CertificateManager.class);

    /**
     * Separate log named "period"; in this class only isSslCertsChanged writes to it.
     */
    private static final OssLog PERIOD_LOG = OssLogFactory.getLog("period");
    
    /**
     * Created lazily by getClientTrustKeyStoreInfo on its first call and then reused, never reset.
     */
    private static KeyStoreBaseInfoEntity keyStoreBaseInfoEntity = null;

    private static final String CERTS_URL = "/rest/ies/systemaccesspoint/v1/certs";

    private static final int HTTP_RESPONSE_OK = 200;

    /**
     * Epoch milliseconds of the last successful generateSslStore, sent as the "timestamp"
     * parameter by a non-forced fetch; it starts at "0", the same value a forced fetch sends.
     */
    private static String lastUpdateTime = "0";

    /**
     * Holds at most the three entries keyed by KEY_MANAGERS, TRUST_STORE and CRL_STORE;
     * generateSslStore writes them under the write lock, so a reader holding the read lock never
     * sees a rebuild half done.
     */
    private static ConcurrentHashMap<String, Object> sslStore = new ConcurrentHashMap<>();

    private static String KEY_MANAGERS = "keyManagers";

    private static String TRUST_STORE = "trustStore";

    private static String CRL_STORE = "crlStore";

    /**
     * The write lock is taken only by generateSslStore; the three cache readers take the read
     * lock.
     */
    private static ReadWriteLock rwlock = new ReentrantReadWriteLock();
    
    /**
     * description  获取信任证书
     * return 信任证书密钥库
     */
    public static KeyStore getTurstCerts() throws SslException {
        RestfulParametes requestParam = new RestfulParametes();
        Map<String, String> paramMap = new HashMap<String, String>();
        // Requests only the trust certificates, unlike getSslCertInfos, which filters by type
        // after fetching everything.
        paramMap.put("certType", "trust");
        requestParam.setParamMap(paramMap);
        ByteArrayInputStream inputStream = null;
        try {
            KeyStore trustStore = KeyStore.getInstance("JKS");

            // 用于初始化的密钥库参数在此传入为null
            trustStore.load(null);

            // getCertsResp throws SslException on a non-200 status or an empty body, and that
            // propagates out of this method.
            CertInfo[] certs = getCertsResp(requestParam).getData();
            if (certs != null) {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                for (CertInfo cert : certs) {
                    String content = cert.getContent();
                    // One content string is Base64 for one or more certificates, so
                    // generateCertificates can return several from a single entry.
                    inputStream = new ByteArrayInputStream(Base64.decodeBase64(content));
                    Collection<? extends Certificate> trustCertList = cf.generateCertificates(inputStream);
                    int count = 1;
                    for (Certificate trustCert : trustCertList) {
                        // Alias is the entry id plus a 1-based index, e.g. id "a" holding two
                        // certificates gives "a_1" and "a_2"; a repeated alias replaces the
                        // earlier entry.
                        trustStore.setCertificateEntry(cert.getId() + "_" + (count++), trustCert);
                    }
                }
            }
            LOG.warn("funciton=getTurstCerts, Get SSL certs success. size : {}", trustStore.size());
            return trustStore;
        } catch (KeyStoreException e) {
            LOG.error("funciton=getTurstCerts, KeyStoreException {}", e);
        } catch (CertificateException e) {
            LOG.error("funciton=getTurstCerts, CertificateException {}", e);
        } catch (NoSuchAlgorithmException e) {
            LOG.error("funciton=getTurstCerts, trustStore load error");
        } catch (IOException e) {
            LOG.error("funciton=getTurstCerts, getLastSSLCerts fail, IOException.");
            throw new SslException(e);
        }finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LOG.error("ByteArrayInputStream close failed.");
                }
            }
        }
        // Reached only after one of the three logged catches.
        return null;
    }

    /**
     * description get KeyManagers from the SSL store
     * return
     */
    public static KeyManager[] getKeyManagers() {
        Lock readLock = rwlock.readLock();
        readLock.lock();
        try {
            KeyManager[] keyManagers = null;
            // Yields null when nothing is cached, which is also the state after a rebuild found no
            // usable private key.
            if (sslStore.containsKey(KEY_MANAGERS) && null != sslStore.get(KEY_MANAGERS)) {
                Object keyManagersObj = sslStore.get(KEY_MANAGERS);
                if (keyManagersObj instanceof KeyManager[]) {
                    keyManagers = (KeyManager[]) keyManagersObj;
                }
            }
            return keyManagers;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * description get trustStore
     * return key store
     */
    public static KeyStore getTrustStore() {
        Lock readLock = rwlock.readLock();
        readLock.lock();
        try {
            KeyStore keyStore = null;
            // Null until a rebuild succeeds; a failed rebuild leaves the previously cached trust
            // store in place.
            if (sslStore.containsKey(TRUST_STORE) && null != sslStore.get(TRUST_STORE)) {
                Object keyStoreObj = sslStore.get(TRUST_STORE);
                if (keyStoreObj instanceof KeyStore) {
                    keyStore = (KeyStore) keyStoreObj;
                }
            }
            return keyStore;
        } finally {
            readLock.unlock();
        }
    }
    
    /**
     * 进行密钥库文件全路径拼接赋值，及获取密钥库口令值赋值
     * @return
     */
    public static KeyStoreBaseInfoEntity getClientTrustKeyStoreInfo() {
    	// Built once, so later changes to the password file or application root are not picked up.
    	if(null ==keyStoreBaseInfoEntity) {
    		keyStoreBaseInfoEntity = new KeyStoreBaseInfoEntity();
    		keyStoreBaseInfoEntity.setKeyStoreFileName(getKeyStorePass());
    		keyStoreBaseInfoEntity.setKeyPass(getKeyStorePass());
    		keyStoreBaseInfoEntity.setKeyStoreFileName(getKeyStoreFilePath());
    		keyStoreBaseInfoEntity.setKeyStorePass(getKeyStorePass());
    	}
    	return keyStoreBaseInfoEntity;
    }
    
    /**
     * 获取密钥库文件的绝对路径
     * @return
     */
    public static String getKeyStoreFilePath() {
    	// Resolves to <appRoot>/certificate/keystore using the platform separator.
    	return DefaultEnvUtil.getAppRoot() + File.separator + "certificate" + File.separator + "keystore";
    }
    public static String getKeyStorePassFilePath() {
    	return DefaultEnvUtil.getAppRoot() + File.separator + "certificate" + File.separator + "keystorepass.properties";
    }
    /**
     * 读取密钥库口令配置文件中的密码
     * @return
     */
    private static String getKeyStorePass() {
        // Returns the "pass" property, or null when the file is missing, unreadable or lacks that
        // key, because read failures are only logged.
        Properties pass = new Properties();
        InputStream inputStream = null;
        try {
            // A null stream leaves the properties empty, so the method returns null.
            inputStream = FileUtil.getFileAsStream(getKeyStorePassFilePath());
            if (null != inputStream) {
                pass.load(inputStream);
            }
        } catch (FileNotFoundException e) {
            LOG.info("FileNotFoundException error!");
        } catch (IOException e) {
            LOG.info("IOException error : {}", e);
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LOG.error("Failed to close inputStream");
                }
            }
        }
        return pass.getProperty("pass");

    }


    /**
     * description check ssl certs is changed
     * return
     */
    public static boolean isSslCertsChanged() {
        GetCertsResponse response;
        try {
            // Non-forced fetch, so the request carries lastUpdateTime rather than "0".
            response = getSslCertInfos(false);
        } catch (SslException e) {
            // A failed fetch is reported as "not changed", so a caller relying on this will not
            // trigger a rebuild.
            PERIOD_LOG.error("Get SSL certs failed.");
            return false;
        }
        // A retCode of "00000002" is the only reply treated as unchanged; any other code returns
        // true, even when data is null, which is only logged.
        if ("00000002".equals(response.getRetCode())) {
            PERIOD_LOG.info("SSL Certs is not changed.");
            return false;
        }
        CertInfo[] certs = response.getData();
        if (null == certs) {
            PERIOD_LOG.error("get certs from SAP is null.");
        }
        return true;
    }

    /**
     * description updateSslStore
     */
    public static void updateSslStore() {
        CertInfo[] certs = null;
        try {
            // Forced fetch: sends timestamp "0" instead of lastUpdateTime.
            GetCertsResponse response = getSslCertInfos(true);
            certs = response.getData();
        } catch (SslException e) {
            LOG.error("get certs from South Access Point failed, the Ssl Store will be null.");
        }
        // Continues with null certs, so generateSslStore caches an empty trust store and an empty
        // CRL store and removes the key managers, replacing earlier state.
        if (null == certs) {
            LOG.error("get certs from South Access Point is null, the Ssl Store will be null.");
        }
        generateSslStore(certs);
    }

    /**
     * description generate SslStore from CertInfo array
     * param sslCertInfos CertInfo array
     */
    private static void generateSslStore(CertInfo[] sslCertInfos) {
        Lock writeLock = rwlock.writeLock();
        writeLock.lock();
        try {
            // All three are built before any put, so an exception in any builder leaves every
            // previous cache entry untouched.
            KeyManager[] keyManagers = getKeyManagers(sslCertInfos);
            KeyStore trustStore = generateTrustStore(sslCertInfos);
            CRLStore crlStore = generateCrlStore(sslCertInfos);
            // An empty array means no usable key; removing the entry makes getKeyManagers() return
            // null rather than an empty array.
            if (ArrayUtils.isNotEmpty(keyManagers)) {
                sslStore.put(KEY_MANAGERS, keyManagers);
            } else {
                sslStore.remove(KEY_MANAGERS);
            }
            sslStore.put(TRUST_STORE, trustStore);
            sslStore.put(CRL_STORE, crlStore);
            // Updated only after a successful rebuild, so after a failure the next non-forced
            // check resends the older timestamp.
            lastUpdateTime = String.valueOf(System.currentTimeMillis());
            LOG.info("generate Ssl store success. trust certs size : {}, crl certs : {}", trustStore.size(),
                    crlStore.size());
        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException | CRLException
                | NoSuchProviderException e) {
            LOG.error("generate ssl Store failed, happened exception {}", e);
        }finally{
            writeLock.unlock();
        }
    }

    /**
     * description get SSL certs
     * param isForceUpdate true to force update
     * return
     */
    public static GetCertsResponse getSslCertInfos(boolean isForceUpdate) throws SslException {
        RestfulParametes requestParam = new RestfulParametes();
        Map<String, String> paramMap = new HashMap<String, String>();
        // "0" is also the initial lastUpdateTime, so before the first successful rebuild both
        // modes send the same value.
        if (isForceUpdate) {
            paramMap.put("timestamp", "0");
        } else {
            paramMap.put("timestamp", lastUpdateTime);
        }
        requestParam.setParamMap(paramMap);
        return getCertsResp(requestParam);
    }
    
    /**
     * description get KeyManagers from SSL certs
     * param certs SSL certs
     * return key manager array
     */
    private static KeyManager[] getKeyManagers(CertInfo[] certs)
            throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException,
            NoSuchProviderException {
        // Only the first entry of type "key" is used; any further key entries are ignored.
        CertInfo keyInfo = getKeyCertInfo(certs);
        if (keyInfo == null) {
            LOG.warn("function = getKeyManagers, msg = no private key");
            return new KeyManager[0];
        }
        // The store password arrives encrypted; an empty result stands for a null password or a
        // decryption failure.
        char[] storePass = decodeStorePass(keyInfo.getStorePass());
        if (ArrayUtils.isEmpty(storePass)) {
            LOG.warn("function = getKeyManagers, msg = failed to decode storePass");
            return new KeyManager[0];
        }
        byte[] content = Base64.decodeBase64(keyInfo.getContent());
        ByteArrayInputStream bin = new ByteArrayInputStream(content);
        // The store type comes from the cert entry and is resolved by KeyStoreUtils.
        KeyStore keyStore = KeyStoreUtils.getKeyStore(keyInfo.getStoreType());
        // A wrong password or malformed content makes load throw, which reaches generateSslStore
        // and aborts the whole rebuild.
        keyStore.load(bin, storePass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        try {
            // The store password is reused as the key password; an UnrecoverableKeyException here
            // yields an empty array instead of aborting the rebuild.
            kmf.init(keyStore, storePass);
            LOG.info("function = getKeyManagers, msg = get keyManagers successfully");
            return kmf.getKeyManagers();
        } catch (UnrecoverableKeyException e) {
            LOG.warn("function = getKeyManagers, msg = failed to init keyManagers");
            return new KeyManager[0];
        } finally {
            // Overwrites the decrypted password after init, whether init succeeded or not.
            Arrays.fill(storePass, '0');
        }
    }
    
    /**
     * description get private key from certs
     * param certs certs
     * return
     */
    private static CertInfo getKeyCertInfo(CertInfo[] certs) {
        // Null input means no key entry, which getKeyManagers reports as "no private key".
        if (certs == null) {
            return null;
        }
        for (CertInfo certInfo : certs) {
            if ("key".equals(certInfo.getCertType())) {
                return certInfo;
            }
        }
        return null;
    }
    
    /**
     * description decode encrypted store pass
     * param storePass encrypted store pass
     * return
     */
    private static char[] decodeStorePass(String storePass) {
        // A null password yields an empty array, which the caller treats like a decryption
        // failure.
        if (storePass == null) {
            return new char[0];
        }
        try {
            char[] encrypted = storePass.toCharArray();
            CipherManager cm = CipherManager.getInstance();
            // Decrypts with the local key type and the key named "common_local"; a CipherException
            // is turned into an empty array.
            return cm.decrypt(encrypted, KeyType.LOCAL, "common_local");
        } catch (CipherException e) {
            return new char[0];
        }
    }

    /**
     * description generate TrustStore from CertInfo array
     * param certs CertInfo array
     * return
     */
    private static KeyStore generateTrustStore(CertInfo[] certs)
            throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        // Starts from an empty in-memory JKS store, so the result holds only the certificates
        // passed in.
        KeyStore trustStore = KeyStore.getInstance("JKS");
        // 用于初始化的密钥库参数在此传入为null
        trustStore.load(null);
        // The type match is exact and case-sensitive; null certs give an empty list and an empty
        // store.
        List<CertInfo> trustCerts = getCertInfoByType(certs, "trust");
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        for (CertInfo certInfo : trustCerts) {
            String content = certInfo.getContent();
            ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decodeBase64(content));
            Collection<? extends Certificate> trustCertList = cf.generateCertificates(bis);
            int count = 1;
            for (Certificate trustCert : trustCertList) {
                // Uses the same id-plus-index aliasing as getTurstCerts.
                trustStore.setCertificateEntry(certInfo.getId() + "_" + (count++), trustCert);
            }
        }
        return trustStore;
    }

    /**
     * description generate CrlStore from CertInfo array
     * param certs CertInfo array
     * return
     */
    private static CRLStore generateCrlStore(CertInfo[] certs) throws CertificateException, CRLException {
        // Selects entries typed exactly "CRL", in upper case.
        List<CertInfo> crlCerts = getCertInfoByType(certs, "CRL");
        CRLStore crlStore = new CRLStore();
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Collection<CRL> crlCollection = new ArrayList<>();
        for (CertInfo cert : crlCerts) {
            String content = cert.getContent();
            // Each entry may decode to several CRLs; they are all merged into one collection.
            ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decodeBase64(content));
            crlCollection.addAll(cf.generateCRLs(bis));
        }
        // An empty collection yields a store whose size() is 0 and whose isRevoked always returns
        // false.
        crlStore.load(crlCollection);
        return crlStore;
    }

    /**
     * description get certs with the cert type
     * param type cert type
     * return
     */
    private static List<CertInfo> getCertInfoByType(CertInfo[] oriCerts, String type) {
        // Keeps the input order; a null array gives an empty list rather than null.
        List<CertInfo> destCerts = new ArrayList<>();
        if (null != oriCerts) {
            for (CertInfo certInfo : oriCerts) {
                if (type.equals(certInfo.getCertType())) {
                    destCerts.add(certInfo);
                }
            }
        }
        return destCerts;
    }

    /**
     * description check cert is revoked
     * param cert the cert chain to be checked
     * return
     */
    public static boolean isRevoked(X509Certificate[] cert) {
        Lock readLock = rwlock.readLock();
        readLock.lock();
        try {
            // Returns false when no CRL store has been generated yet.
            if (!sslStore.containsKey(CRL_STORE) || null == sslStore.get(CRL_STORE)) {
                return false;
            }
            // This empty store is kept only if the cached entry is not a CRLStore, in which case
            // the check returns false.
            CRLStore crlStore = new CRLStore();
            Object crlStoreTemp = sslStore.get(CRL_STORE);
            if (crlStoreTemp instanceof CRLStore) {
                crlStore = (CRLStore) crlStoreTemp;
            }
            // CRLStore checks only the chain's owner certificate, chosen by
            // CertificateUtil.findOwner, against each CRL.
            return crlStore.isRevoked(cert);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * description
     * Get SSL certs from South Access Point
     * param requestParam
     * return
     */
    private static GetCertsResponse getCertsResp(RestfulParametes requestParam) throws SslException {
        GetCertsResponse response;
        try {
            // Sends a GET to CERTS_URL with the parameter map through RestAdapter.
            RestfulResponse result = new RestAdapter(RestfulFactory.getRestInstance()).get(CERTS_URL,
                    requestParam);
            // Any status other than 200 fails the request, even when a body is present.
            if (result.getStatus() != HTTP_RESPONSE_OK) {
                LOG.error("function=getCertsResp, Get SSL certs failed. status:{}", result.getStatus());
                throw new SslException("Get SSL certs failed. status:=" + result.getStatus());
            }
            // Maps the JSON body onto GetCertsResponse; a null result is treated as a failure.
            response = (GetCertsResponse) JsonUtil.unMarshal(result.getResponseContent(), GetCertsResponse.class);
            if(null == response){
                LOG.error("function=getCertsResp, Get SSL certs failed. ResponseContent is null.");
                throw new SslException("Get SSL certs failed. ResponseContent is null");
            }
        } catch (ServiceException e) {
            LOG.error("function=getCertsResp, Get SSL certs failed, ServiceException.");
            // The ServiceException is not passed on as a cause, unlike the IOException below,
            // which is wrapped.
            throw new SslException("Get SSL certs failed.");
        } catch (IOException e) {
            LOG.error("function=getCertsResp, Get SSL certs failed, IOException.");
            throw new SslException(e);
        }
        return response;
    }
}
