/*
 * Sends HTTP and HTTPS requests to southbound systems through two pooled Apache HttpClient 5
 * clients held in static fields and shared by every instance and thread: one built with
 * HostnameVerifierUtil and one with NormalHostnameVerifier, chosen per request by the host's flag
 * in HostnameVerifiedState. The public put, patch, post, delete and get methods prepare the URL or
 * body. The send method then rebuilds any missing client, executes the request through doAction,
 * and turns the response or a handled failure into a ResponseEntity, using HTTP code 500 for
 * failures. Both clients take key and trust material from CertificateManager, and a Timer started
 * by each constructed instance rebuilds them when that material changes. A failed TLS handshake is
 * retried once with freshly built clients, and other failures close and clear the shared clients
 * so the next send recreates them.
 */
package com.huawei.cloudsop.snb.sdk.utils.http.client;

import com.google.common.collect.Maps;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.ssl.SSLOption;
import com.huawei.cloudsop.snb.sdk.utils.IOUtils;
import com.huawei.cloudsop.snb.sdk.utils.IPUtil;
import com.huawei.cloudsop.snb.sdk.utils.http.HostnameVerifiedState;
import com.huawei.cloudsop.snb.sdk.utils.http.HostnameVerifierUtil;
import com.huawei.cloudsop.snb.sdk.utils.http.HttpsTrustManagerUtil;
import com.huawei.cloudsop.snb.sdk.utils.http.NormalHostnameVerifier;
import com.huawei.cloudsop.snb.sdk.utils.http.RequestEntity;
import com.huawei.cloudsop.snb.sdk.utils.http.RequestType;
import com.huawei.cloudsop.snb.sdk.utils.http.ResponseEntity;
import com.huawei.cloudsop.snb.sdk.utils.http.RetCode;
import com.huawei.cloudsop.snb.sdk.utils.http.certmanage.CertificateManager;
import com.huawei.cloudsop.snb.sdk.utils.log.LogFormatBuilder;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.Normalizer;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.ConnectTimeoutException;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.ManagedHttpClientConnectionFactory;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.socket.ConnectionSocketFactory;
import org.apache.hc.client5.http.socket.PlainConnectionSocketFactory;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.config.CharCodingConfig;
import org.apache.hc.core5.http.config.Registry;
import org.apache.hc.core5.http.config.RegistryBuilder;
import org.apache.hc.core5.http.io.SocketConfig;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.util.TimeValue;
import org.apache.hc.core5.util.Timeout;

/**
 * 南向https客户端
 *
 */
public class FSOHttpsClient extends AbstractHttpClient {
    private static final OCLogger LOG = OCLoggerFactory.getLogger(FSOHttpsClient.class);
    private static final OssLog PERIOD_LOG = OssLogFactory.getLog("period");
    /**
     * Written only while holding the class lock. A null value means the client must be built
     * before use, which send checks through isHttpClientInvalid.
     */
    private static CloseableHttpClient client = null;
    /**
     * Used only for URLs whose extracted host prefix HostnameVerifiedState flags. It is otherwise
     * built, reset and refreshed together with client.
     */
    private static CloseableHttpClient verifiedClient = null;
    private static final String SCHEME_HTTP = "http";
    private static final String SCHEME_HTTPS = "https";
    /**
     * Each client has its own connection manager, so these limits apply per client: up to 100
     * connections per route and 300 in total, or 600 across both clients.
     */
    private static final int HTTP_MAX_PER_ROUTE_DEFAULT = 100;
    private static final int HTTP_MAX_TOTAL_DEFAULT = 300;
    /**
     * In seconds. Used both as the connect timeout and as the idle time after which a pooled
     * connection is validated before it is reused.
     */
    private static final int DEFAULT_CONNECTION_TIME_OUT = 5;
    /**
     * In seconds. Used as the socket read timeout, as the wait for a connection lease from the
     * pool, and as the default keep-alive.
     */
    private static final int DEFAULT_SO_TIME_OUT = 60;
    private static final Charset CONTENT_CHAR_SET = StandardCharsets.UTF_8;
    /**
     * Resolved once at class load from the application root. SSLOption reads it each time a client
     * is built, so edits to the file take effect on the next rebuild.
     */
    private static final String SSL_CONFIG_PATH =
        DefaultEnvUtil.getAppRoot() + File.separator + "conf" + File.separator + "ssl.south.properties";
    private Timer timer;
    /**
     * Both values are in milliseconds: the first certificate check runs one minute after
     * construction, and later checks run every minute.
     */
    private Long DELAY = 60000L;
    private Long PERIOD = 60000L;

    /**
     * 更新证书定时任务
     *
     */
    private static final class UpdateTask extends TimerTask {
        @Override
        public void run() {
            try {
                Boolean isSslCertsChanged = isSslStoreChanged();
                if (isSslCertsChanged) {
                    // Passing true clears both shared clients before recreating them, so later
                    // getHttpClient calls hand out clients built from the updated stores.
                    initSend(true);
                    PERIOD_LOG.info("certificate has changed, refresh FSHttpsClient success");
                }
            } catch (Exception e) {
                PERIOD_LOG.error("function=run, msg=an exception occurred when checkSSlChange. {}", e.getMessage());
            }
        }
    }

    /**
     * 构造方法
     */
    public FSOHttpsClient() {
        // Passing true here rebuilds the static clients, so creating another instance also
        // replaces the clients that existing instances are using.
        initSend(true);
        LOG.info("End initFSHttpsClient success");

        timer = new Timer();
        timer.schedule(new UpdateTask(), DELAY, PERIOD);
    }

    /**
     * 发送请求到南向
     * 
     * @param sendUrl 发送路径
     * @param content 发送内容
     * @param entity 请求对象
     * @param isRefreshCertificate 重新刷新证书
     * @return 响应对象
     */
    private ResponseEntity send(String sendUrl, String content, RequestEntity entity, Boolean isRefreshCertificate) {
        if (isHttpClientInvalid(isRefreshCertificate)) {
            initSend(isRefreshCertificate);
        }
        // The client is chosen only after the rebuild above, so a refreshed call never uses a
        // client that was just discarded.
        CloseableHttpClient httpClient = getHttpClient(sendUrl);
        Map<String, String> requestHeader = entity.getHeader();
        try (CloseableHttpResponse res = doAction(sendUrl, content, entity, requestHeader, httpClient)) {
            // A null response means no client could be built or HttpRequestFactory produced no
            // request for the type. The result then carries code 500 with no retCode or headers.
            if (null == res) {
                ResponseEntity resEntity = new ResponseEntity();
                resEntity.setHttpCode(500);
                return resEntity;
            }
            int httpCode = res.getCode();
            Header[] headers = res.getHeaders();
            HttpEntity httpEntity = res.getEntity();
            // 填充Node扩展属性
            entity.getNode().putExtPropertie("httpCode", String.valueOf(httpCode));
            if (null == httpEntity) {
                LOG.error("IOException for getEntity null, may never into this");
                ResponseEntity resEntity = new ResponseEntity();
                resEntity.setHttpCode(500);
                return resEntity;
            }
            try (InputStream httpEntityContent = httpEntity.getContent()) {
                return getResponseInformation(httpCode, headers, httpEntityContent);
            } catch (IOException ex) {
                LOG.error("IOException for getContent, please check your request! {}", ex);
                // A failure while reading the body is mapped the same way as a transport failure,
                // with no extra retry.
                return handleIOException(ex);
            }
        } catch (IllegalStateException ex) {
            // Treated as a broken client: handleException closes and clears the shared clients if
            // the failing one is still current, so the next send rebuilds them.
            LOG.error("IllegalStateException, please check your request! {}", ex);
            return handleException(httpClient);
        } catch (SSLHandshakeException ex) {
            LOG.error("SSLHandshakeException, trusted certificate error! {}", ex);
            // Example: the first handshake failure arrives with false and sends the same request
            // again with true. A second failure arrives with true and goes to handleSSLException.
            return !isRefreshCertificate ? send(sendUrl, content, entity, true) : handleSSLException(ex, httpClient);
        } catch (IOException ex) {
            LOG.error("IOException, please check your request! {}", ex);
            return handleIOException(ex);
        }
    }

    /**
     * 判断客户端是否失效
     *
     * @param isRefreshCertificate 是否刷新证书
     * @return 是否失效
     */
    private boolean isHttpClientInvalid(boolean isRefreshCertificate) {
        // A refresh request always counts as invalid, so both clients are rebuilt even when both
        // already exist.
        return null == client || null == verifiedClient || isRefreshCertificate;
    }

    /**
     * 执行实际请求
     * 
     * @param sendUrl 发送路径
     * @param content 发送内容
     * @param entity 请求对象
     * @param requestHeader 请求头
     * @param httpClient 发送客户端
     * @return 响应对象
     * @throws IOException IO异常
     * @throws SSLHandshakeException SSL异常
     */
    private CloseableHttpResponse doAction(String sendUrl, String content, RequestEntity entity,
        Map<String, String> requestHeader, CloseableHttpClient httpClient) throws IOException, SSLHandshakeException {
        if (null == httpClient) {
            String msg = LogFormatBuilder.buildInternalError("sendRequest",
                "snbsdkservice.sendHttpClient.isFailed", "httpClient is null");
            LOG.error("function=doAction, msg={}", msg);
            return null;
        }
        RequestType type = entity.getReqType();
        HttpUriRequestBase httpRequestBase = HttpRequestFactory.newHttpRequest(type, sendUrl);
        if (httpRequestBase == null) {
            return null;
        }
        addHeader(requestHeader, httpRequestBase);
        if ((type.equals(RequestType.POST) || type.equals(RequestType.PUT) || type.equals(RequestType.PATCH))
            && StringUtils.isNotEmpty(content)) {
            httpRequestBase.setEntity(new StringEntity(content, CONTENT_CHAR_SET));
        }
        // IOException and SSLHandshakeException from execute propagate to send, which maps them to
        // a result.
        return httpClient.execute(httpRequestBase);
    }

    /**
     * 获取响应信息
     *
     * @param httpCode httpCode
     * @param headers 头部文件
     * @param responseStream 数据流
     * @return 响应对象
     * @throws IOException IO异常
     */
    private ResponseEntity getResponseInformation(int httpCode, Header[] headers, InputStream responseStream)
        throws IOException {
        String retCode;
        if (String.valueOf(httpCode).startsWith("2")) {
            retCode = RetCode.SUCCESS.toString();
        } else {
            retCode = RetCode.ERROR.toString();
        }
        Map<String, String> resHeader = Maps.newHashMap();
        if (null != headers) {
            for (Header header : headers) {
                resHeader.put(header.getName(), header.getValue());
            }
        }
        LOG.info("retCode is :{}, httpCode is :{}", retCode, httpCode);
        String responseBody = convertStreamToString(responseStream);
        ResponseEntity resEntity = new ResponseEntity();
        resEntity.setRetCode(retCode);
        resEntity.setHeader(resHeader);
        resEntity.setHttpCode(httpCode);
        resEntity.setContent(responseBody);
        return resEntity;
    }

    /**
     * 添加请求头
     * 
     * @param requestHeader 请求头
     * @param req 请求对象
     */
    private void addHeader(Map<String, String> requestHeader, HttpUriRequestBase req) {
        if (MapUtils.isNotEmpty(requestHeader)) {
            for (Map.Entry<String, String> headerEntry : requestHeader.entrySet()) {
                req.addHeader(headerEntry.getKey(), headerEntry.getValue());
            }
        }
    }

    /**
     * 获取实际可用的客户端
     * 
     * @param sendUrl 发送路径
     * @return 发送客户端
     */
    private CloseableHttpClient getHttpClient(String sendUrl) {
        String thirdSystemUrl = IPUtil.extractUrlBeforePort(sendUrl);
        if (StringUtils.isEmpty(thirdSystemUrl)) {
            LOG.warn("extract thirdSystem url is empty");
            return client;
        }
        boolean hostVerifiedFlag = HostnameVerifiedState.getHostVerifiedFlag(thirdSystemUrl);
        return hostVerifiedFlag ? verifiedClient : client;
    }

    @Override
    public ResponseEntity put(RequestEntity entity) {
        LOG.debug("https put is enter.");
        return commonAction(entity);
    }

    @Override
    public ResponseEntity patch(RequestEntity entity) {
        LOG.debug("https patch is enter.");
        return commonAction(entity);
    }

    @Override
    public ResponseEntity delete(RequestEntity entity) {
        LOG.debug("https delete is enter.");
        String url = entity.getUrl();
        if (null != entity.getNameValuePairs()) {
            String parameter = convertNameValuePair(entity.getNameValuePairs());
            if (!url.contains("?")) {
                url = url + '?' + parameter;
            } else {
                url = url + '&' + parameter;
            }
        }
        return send(url, entity.getContent(), entity, false);
    }

    @Override
    public ResponseEntity post(RequestEntity entity) {
        LOG.debug("https post is enter.");
        return commonAction(entity);
    }

    /**
     * For PUT, PATCH and POST, name-value pairs when present become the request body in place of
     * the entity content, and the URL is left unchanged.
     */
    private ResponseEntity commonAction(RequestEntity entity) {
        String content;
        if (null != entity.getNameValuePairs()) {
            content = convertNameValuePair(entity.getNameValuePairs());
        } else {
            content = entity.getContent();
        }
        return send(entity.getUrl(), content, entity, false);
    }

    @Override
    public ResponseEntity get(RequestEntity entity) {
        LOG.debug("https get is enter.");
        String url = entity.getUrl();
        if (null != entity.getNameValuePairs()) {
            // The same query-building rule as delete; GET never sends a body, so null is passed as
            // content.
            url = url + (url.contains("?") ? '&' : '?') + convertNameValuePair(entity.getNameValuePairs());
        }
        return send(url, null, entity, false);
    }

    /**
     * 初始化发送对象
     * 
     * @param isRefreshCertificate 是否刷新证书
     */
    private static void initSend(Boolean isRefreshCertificate) {
        if (isRefreshCertificate) {
            LOG.info("Will refresh FSHttpsClient");
            synchronized (FSOHttpsClient.class) {
                client = null;
                verifiedClient = null;
            }
        }
        initClient();
        initVerifiedClient();
    }

    /**
     * 初始化发送对象
     */
    private static void initClient() {
        // The outer check avoids taking the lock once the client exists. The inner check stops two
        // threads that both saw null from each building a client. If creation returns null, the
        // field stays null and the next send tries again.
        if (null == client) {
            synchronized (FSOHttpsClient.class) {
                if (null == client) {
                    LOG.warn("client is null, create client");
                    client = createHttpClient(new HostnameVerifierUtil());
                }
            }
        }
    }

    /**
     * init verified client 初始化校验主机名的客户端
     */
    private static void initVerifiedClient() {
        // The same double-checked creation as initClient, applied to the client with
        // NormalHostnameVerifier.
        if (null == verifiedClient) {
            synchronized (FSOHttpsClient.class) {
                if (null == verifiedClient) {
                    LOG.warn("verifiedClient is null, create verifiedClient");
                    verifiedClient = createHttpClient(new NormalHostnameVerifier());
                }
            }
        }
    }

    /**
     * 初始化指定HostnameVerifier类型的httpclient
     * @param hostnameVerifier hostnameVerifier
     * @return CloseableHttpClient
     */
    private static CloseableHttpClient createHttpClient(HostnameVerifier hostnameVerifier) {
        try {
            SSLContext sslContext = setSslContext();
            // NFKC normalization is applied to the path before it is handed to SSLOption.
            final String sslConfigPath = Normalizer.normalize(SSL_CONFIG_PATH, Normalizer.Form.NFKC);
            SSLOption option = SSLOption.build(sslConfigPath);
            // SSLConnectionSocketFactory支持ssl双向认证
            SSLConnectionSocketFactory trustSelfSignedSocketFactory =
                new SSLConnectionSocketFactory(sslContext, option.getProtocols().split(","),
                    option.getCiphers().split(","), hostnameVerifier);
            // 注册http和https连接工厂
            Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register(SCHEME_HTTP, PlainConnectionSocketFactory.getSocketFactory())
                .register(SCHEME_HTTPS, trustSelfSignedSocketFactory).build();
            // Configures the connection factory for UTF-8 character coding.
            ManagedHttpClientConnectionFactory mfactory =
                new ManagedHttpClientConnectionFactory(null,
                    CharCodingConfig.custom().setCharset(StandardCharsets.UTF_8).build(), null, null);
            PoolingHttpClientConnectionManager connectMgr =
                new PoolingHttpClientConnectionManager(socketFactoryRegistry, mfactory);
            // 设置连接空闲多久后需要重新校验
            connectMgr.setValidateAfterInactivity(TimeValue.ofSeconds(DEFAULT_CONNECTION_TIME_OUT));
            // 设置每个路由的最大连接池数
            connectMgr.setDefaultMaxPerRoute(HTTP_MAX_PER_ROUTE_DEFAULT);
            // 设置总连接池数
            connectMgr.setMaxTotal(HTTP_MAX_TOTAL_DEFAULT);
            // 设置读取超时时间
            connectMgr.setDefaultSocketConfig(
                SocketConfig.custom().setSoTimeout(Timeout.ofSeconds(DEFAULT_SO_TIME_OUT)).build());
            // A request waits up to 60 seconds for a pooled connection and up to 5 seconds to
            // connect. A connection is kept alive for 60 seconds when the server gives no
            // keep-alive value.
            RequestConfig requestConfig = RequestConfig.custom()
                .setConnectionRequestTimeout(DEFAULT_SO_TIME_OUT, TimeUnit.SECONDS)
                .setDefaultKeepAlive(DEFAULT_SO_TIME_OUT, TimeUnit.SECONDS)
                .setConnectTimeout(DEFAULT_CONNECTION_TIME_OUT, TimeUnit.SECONDS).build();
            return HttpClients.custom().setConnectionManager(connectMgr).setDefaultRequestConfig(requestConfig).build();

        } catch (NoSuchAlgorithmException ex) {
            LOG.error("initSend happen NoSuchAlgorithmException", ex);
        } catch (KeyManagementException ex) {
            LOG.error("initSend happen KeyManagementException", ex);
        } catch (KeyStoreException ex) {
            LOG.error("initSend happen KeyStoreException", ex);
        } catch (CertificateException ex) {
            LOG.error("initSend happen CertificateException", ex);
        } catch (IOException ex) {
            LOG.error("initSend happen IOException");
        }
        return null;
    }

    /**
     * 读流
     * 
     * @param is 输入流
     * @return 字符串
     * @throws IOException IO异常
     */
    private static String convertStreamToString(InputStream is) throws IOException {
        if (null == is) {
            return "";
        }
        int bufferSize = 1024 * 4;
        char[] buffer = new char[bufferSize];
        StringBuilder out = new StringBuilder();
        InputStreamReader streamReader = new InputStreamReader(is, CONTENT_CHAR_SET);
        for (;;) {
            int rsz = streamReader.read(buffer, 0, buffer.length);
            if (rsz < 0) {
                break;
            }
            out.append(buffer, 0, rsz);
        }
        IOUtils.close(is);
        IOUtils.close(streamReader);
        return out.toString();
    }

    /**
     * 设置SSL上下文
     * 
     * @return SSL上下文
     * @throws NoSuchAlgorithmException 无该算法异常
     * @throws KeyStoreException 密钥库异常
     * @throws KeyManagementException 密钥管理异常
     * @throws CertificateException 证书异常
     * @throws IOException IO异常
     */
    private static SSLContext setSslContext()
        throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException, CertificateException, IOException {
        SSLContext ctx = SSLContext.getInstance("TLSv1.2");// 初始化证书验证
        KeyStore keyStore = updateSslStore();
        KeyManager[] keyManagers = getKeyManagers();
        X509TrustManager[] trustCerts = new X509TrustManager[1];
        trustCerts[0] = new HttpsTrustManagerUtil(keyStore);
        ctx.init(keyManagers, trustCerts, null);
        return ctx;
    }

    /**
     * 更新SSL证书库
     * 
     * @return 密钥库
     * @throws KeyStoreException 密钥库异常
     * @throws NoSuchAlgorithmException 无该算法异常
     * @throws CertificateException 证书异常
     * @throws IOException IO异常
     */
    private static KeyStore updateSslStore() throws KeyStoreException, NoSuchAlgorithmException, CertificateException,
        IOException {
        LOG.info("begin upadate ssl store.");
        CertificateManager.updateSslStore();
        KeyStore trustStore = CertificateManager.getTrustStore();
        if (null == trustStore) {
            trustStore = KeyStore.getInstance("JKS");
            trustStore.load(null);
        }
        return trustStore;
    }

    /**
     * 获取密钥管理器
     * 
     * @return 密钥管理器
     */
    private static KeyManager[] getKeyManagers() {
        return CertificateManager.getKeyManagers();
    }

    /**
     * ssl证书是否改变
     *
     * @return 是否改变
     */
    private static boolean isSslStoreChanged() {
        return CertificateManager.isSslCertsChanged();
    }

    /**
     * 处理SSL异常
     * 
     * @param ex SSl异常
     * @param httpClient 发送客户端
     * @return 响应对象
     */
    private static ResponseEntity handleSSLException(SSLHandshakeException ex, CloseableHttpClient httpClient) {
        if (ex.getMessage().contains("No trusted certificate found")) {
            return handleCertificateException("Cert is not found");
        } else {
            if (ex.getMessage().contains("certificate expired")) {
                return handleCertificateException("certificate expired");
            }
        }
        return handleException(httpClient);
    }

    /**
     * 处理证书异常
     * 
     * @param errMsg 异常信息
     * @return 响应对象
     */
    private static ResponseEntity handleCertificateException(String errMsg) {
        ResponseEntity resEntity = new ResponseEntity();
        Map<String, String> header = Maps.newHashMap();
        header.put("errMsg", errMsg);
        resEntity.setHeader(header);
        resEntity.setHttpCode(500);
        return resEntity;
    }

    /**
     * 处理IO异常
     * 
     * @param ex IO异常
     * @return 响应对象
     */
    private static ResponseEntity handleIOException(IOException ex) {
        ResponseEntity resEntity = new ResponseEntity();
        Map<String, String> header = Maps.newHashMap();
        resEntity.setHeader(header);
        resEntity.setHttpCode(500);
        if (ex instanceof UnknownHostException) {
            header.put("errMsg", "unknown host");
            return resEntity;
        } else {
            if (ex instanceof ConnectTimeoutException) {
                header.put("errMsg", "connect timeout");
                return resEntity;
            } else {
                return resEntity;
            }
        }
    }

    /**
     * 处理异常
     * 
     * @param httpClient 发送客户端
     * @return 响应对象
     */
    private static ResponseEntity handleException(CloseableHttpClient httpClient) {
        ResponseEntity resEntity = new ResponseEntity();
        resEntity.setHttpCode(500);
        synchronized (FSOHttpsClient.class) {
            // 仅当失败请求所用的客户端仍在共用时才关闭并重置，其他线程已重建的客户端不受影响
            if (httpClient == client || httpClient == verifiedClient) {
                IOUtils.close(client);
                IOUtils.close(verifiedClient);
                client = null;
                verifiedClient = null;
            }
        }
        return resEntity;
    }
}
