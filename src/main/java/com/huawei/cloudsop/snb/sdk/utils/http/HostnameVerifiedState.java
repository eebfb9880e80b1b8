/*
 * Keeps a process-wide record, per third-party address, of whether host verification succeeded.
 * The record is a static map guarded by a read-write lock. Lookups take the read lock, so several
 * can run at once. setHostVerifiedFlag takes the write lock, so its check-then-put runs as one
 * step and only real changes are stored and logged.
 */
package com.huawei.cloudsop.snb.sdk.utils.http;

import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.StringUtils;

/**
 * 校验状态
 * 
 */
public class HostnameVerifiedState {
	private static final OCLogger LOG = OCLoggerFactory
			.getLogger(HostnameVerifiedState.class);

	/** key为第三方调用地址，value是校验是否成功 */
	private static ConcurrentHashMap<String, Boolean> verifierMap = new ConcurrentHashMap<String, Boolean>();

	/** 读写锁 */
	private static ReadWriteLock rwLock = new ReentrantReadWriteLock();

	/**
	 * 获取校验flag
	 * 
	 * @param thirdSystemUrl
	 * @return
	 */
	public static boolean getHostVerifiedFlag(String thirdSystemUrl) {
		// A null or empty address is always reported as unverified and never reaches the map.
		if (StringUtils.isEmpty(thirdSystemUrl)) {
			return false;
		}
		Lock readLock = rwLock.readLock();
		readLock.lock();
		try {
			// An address that was never set reads as false, so unknown hosts count as unverified.
			return verifierMap.containsKey(thirdSystemUrl) ? verifierMap
					.get(thirdSystemUrl) : false;
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * 设置校验值
	 * 
	 * @param thirdSystemUrl
	 *            待校验的URL
	 * @param hostVerifiedFlag
	 *            校验的值
	 */
	public static void setHostVerifiedFlag(String thirdSystemUrl,
			boolean hostVerifiedFlag) {

		// Empty addresses are rejected before locking, so no empty key can enter the map.
		if (StringUtils.isEmpty(thirdSystemUrl)) {
			LOG.warn("thirdSystemUrl is empty, setHostVerifiedFlag is failed");
			return;
		}
		Lock writeLock = rwLock.writeLock();
		writeLock.lock();
		try {
			// An unchanged value returns early, which avoids a repeated info log on every call; a
			// first set or a change, such as true to false, is stored and logged.
			if (verifierMap.containsKey(thirdSystemUrl)
					&& hostVerifiedFlag == verifierMap.get(thirdSystemUrl)) {
				return;
			} else {
				verifierMap.put(thirdSystemUrl, hostVerifiedFlag);
				LOG.info("set thirdSystem {}, hostVerifiedFlag is {}",
						thirdSystemUrl, hostVerifiedFlag);
			}
		} finally {
			writeLock.unlock();
		}

	}
}
