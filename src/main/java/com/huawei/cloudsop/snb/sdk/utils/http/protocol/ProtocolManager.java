/*
 * Keeps one shared client object for each of five protocol types, filled once when the class
 * loads, so repeated getClient calls for a type return the same client.
 */
package com.huawei.cloudsop.snb.sdk.utils.http.protocol;

import com.google.common.collect.Maps;
import com.huawei.cloudsop.snb.sdk.utils.http.client.BERClient;
import com.huawei.cloudsop.snb.sdk.utils.http.client.EmptyClient;
import com.huawei.cloudsop.snb.sdk.utils.http.client.FSOHttpsClient;
import com.huawei.cloudsop.snb.sdk.utils.http.client.HttpClient;
import com.huawei.cloudsop.snb.sdk.utils.http.client.IRClient;

import java.util.Map;

/**
 * 描述：协议客户端管理器
 *
 */
public class ProtocolManager {

	/**
	 * map协议存储类
	 */
	private static Map<ProtocolType, Protocol> clientStore;

	/**
	 * 方法描述：静态块初始化map
	 */
	static {
		clientStore = Maps.newHashMap();
		clientStore.put(ProtocolType.HTTP, new HttpClient());
		clientStore.put(ProtocolType.EMPTY, new EmptyClient());
		clientStore.put(ProtocolType.IR, new IRClient());
		clientStore.put(ProtocolType.FSOHTTPS, new FSOHttpsClient());
		clientStore.put(ProtocolType.BER, new BERClient());
	}

	/**
	 * 方法描述：获取协议
	 */
	public static Protocol getClient(ProtocolType clientType) {
		// Returns null for null or for any type the static block did not register.
		return clientStore.get(clientType);
	}
}
