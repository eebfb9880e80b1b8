/*
 * Sends HTTPS requests through one shared Restful client that is built once, in the static
 * initializer. That client gets an SslContextFactory with a TLSv1.2 context. The context's single
 * HttpsTrustManagerUtil checks server certificates against a key store. The store is a non-empty
 * cached one if present, otherwise one loaded from CertificateManager, otherwise an empty JKS
 * store. The interactInER overloads wrap their input (nothing, a raw JSON string, or a parameter
 * map) into a RestfulParametes and pass it to the main overload. The main overload merges headers,
 * sets host and port, and picks the HTTP method from the request type.
 */
package com.huawei.cloudsop.snb.sdk.utils.http;

import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.Restful;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.snb.sdk.utils.http.certmanage.CertificateManager;
import com.huawei.cloudsop.snb.sdk.utils.http.certmanage.SslException;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * 独立的https客户端工具类
 * 
 */
public class IAMHttpsClient {
	private static final OCLogger LOG = OCLoggerFactory
			.getLogger(IAMHttpsClient.class);

	/** key名称 */
	private static final String KEY = "keyStore";
	/** 封装的头使用json发送数据 */
	private static final Map<String, String> HEADER = Maps.newHashMap();
	/**
	 * getKeyStore looks up the store under KEY here and reuses it only if it holds at least one
	 * entry.
	 */
	private static Map<String, KeyStore> keyStoreMap = Maps.newConcurrentMap();

	private static Restful rest;

	static {
		HEADER.put("Content-Type", "application/json");

		// Runs after HEADER is filled. getSSL returns null when context setup throws, and that
		// null is passed to createHttpsRest unchanged.
		rest = RestfulFactory.createHttpsRest(IAMHttpsClient.getSSL(), "");
	}

	/**
	 * https客户端
	 * 
	 * 
	 * @param path
	 *            访问路径
	 * @param requestType
	 *            请求类型,GET,POST等
	 * @param ip
	 *            ip地址
	 * @param port
	 *            端口号
	 * @param parameters
	 *            请求参数
	 * @return 响应，请求类型为空或ip为空时返回null
	 * @throws ServiceException
	 */
	public static RestfulResponse interactInER(String path,
			RequestType requestType, String ip, int port,
			RestfulParametes parameters) throws ServiceException {

		// A null request type or a blank ip returns null instead of throwing, so callers must
		// check the result before using it.
		if (null == requestType || StringUtils.isBlank(ip)) {
			LOG.error("requestType is null!");
			return null;
		}

		RestfulParametes restParameters = new RestfulParametes();
		if (null == parameters) {
			// With no parameters, only the shared JSON header map is sent, with no parameter map
			// and no body.
			restParameters.setHeaderMap(HEADER);
		} else {
			restParameters.setHeaderMap(parameters.getHeaderMap());
			restParameters.setParamMap(parameters.getParamMap());
			restParameters.setRawData(parameters.getRawData());
			// Caller headers are kept. putAll then overwrites any Content-Type the caller supplied
			// with application/json.
			if (null == parameters.getHeaderMap()) {
				restParameters.setHeaderMap(HEADER);
			} else {
				restParameters.getHeaderMap().putAll(HEADER);
			}
		}

		RestfulOptions options = new RestfulOptions();

		// 设置https连接HOST IP+端口号
		options.setHost(ip);
		// A port of 0 or less leaves the port unset in the options.
		if (port > 0) {
			options.setPort(port);
		}

		// 消息发送，有多种方式 get,put,post等
		switch (requestType) {
			case POST:
				return rest.post(path, restParameters, options);
			case DELETE:
				return rest.delete(path, restParameters, options);
			case PUT:
				return rest.put(path, restParameters, options);
			case GET:
				return rest.get(path, restParameters, options);
			// Any request type not listed above is sent as a POST.
			default:
				return rest.post(path, restParameters, options);
		}

	}

	public static RestfulResponse interactInER(String path,
			RequestType requestType, String ip, int port)
			throws ServiceException {
		// Passes a fresh non-null RestfulParametes, so the main overload takes the branch that
		// copies its fields and then adds HEADER.
		RestfulParametes restfulParametes = new RestfulParametes();
		return interactInER(path, requestType, ip, port, restfulParametes);

	}

	public static RestfulResponse interactInER(String path,
			RequestType requestType, String ip, int port, String jsonContent)
			throws ServiceException {
		RestfulParametes restfulParametes = new RestfulParametes();
		// The JSON string becomes the raw request body.
		restfulParametes.setRawData(jsonContent);
		return interactInER(path, requestType, ip, port, restfulParametes);

	}

	public static RestfulResponse interactInER(String path,
			RequestType requestType, String ip, int port,
			Map<String, String> mapContent) throws ServiceException {
		RestfulParametes restfulParametes = new RestfulParametes();
		// The map becomes the request's parameter map, not its body.
		restfulParametes.setParamMap(mapContent);
		return interactInER(path, requestType, ip, port, restfulParametes);

	}

	private static SslContextFactory getSSL() {
		// Stays null if setSslContext throws; each failure is only logged, so the static
		// initializer still finishes.
		SslContextFactory.Client factory = null;
		try {
			SSLContext ctx = setSslContext();
			factory = new SslContextFactory.Client();
			factory.setSslContext(ctx);
		} catch (NoSuchAlgorithmException e) {
			LOG.error("initSend happen NoSuchAlgorithmException", e);
		} catch (KeyManagementException e) {
			LOG.error("initSend happen KeyManagementException", e);
		} catch (KeyStoreException e) {
			LOG.error("initSend happen KeyStoreException", e);
		} catch (CertificateException e) {
			LOG.error("initSend happen CertificateException", e);
		} catch (IOException e) {
			LOG.error("initSend happen IOException");
		}
		return factory;
	}

	private static SSLContext setSslContext() throws NoSuchAlgorithmException,
			KeyStoreException, KeyManagementException, CertificateException,
			IOException {
		// The context is fixed to TLSv1.2, and the key store below is wrapped in one trust manager
		// that accepts or rejects server certificates.
		SSLContext ctx = SSLContext.getInstance("TLSv1.2");

		KeyStore keyStore = getKeyStore();

		X509TrustManager[] trustCerts = new X509TrustManager[1];

		trustCerts[0] = new HttpsTrustManagerUtil(keyStore);

		// Null key managers mean no client certificate is offered; a null SecureRandom makes the
		// JDK use its default source.
		ctx.init(null, trustCerts, null);

		return ctx;
	}

	private static KeyStore getKeyStore() throws KeyStoreException,
			NoSuchAlgorithmException,
			CertificateException, IOException {
		KeyStore keyStore = null;
		// A cached store counts only when it is non-null and has at least one entry; an empty or
		// null one falls through to loading.
		if (keyStoreMap.containsKey(KEY)) {
			keyStore = keyStoreMap.get(KEY);
			if (null != keyStore && keyStore.size() > 0)
				return keyStore;
		}
		try {
			// A SslException is logged and treated like a null result, so both cases fall through
			// to the empty store.
			keyStore = CertificateManager.getTurstCerts();
			if (null != keyStore)
				return keyStore;
		} catch (SslException e) {
			LOG.error("SslException error! {}", e.getMessage());
		}

		// 获取证书失败时返回空的JKS
		LOG.error("get Certificate error");
		// load(null) creates an empty JKS store, so the trust manager gets no certificates instead
		// of the call failing.
		keyStore = KeyStore.getInstance("JKS");
		keyStore.load(null);
		return keyStore;
	}
}
