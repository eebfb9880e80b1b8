/*
 * Turns an object into a string for logging and replaces the values of named top-level JSON keys
 * with asterisks; with no keys it only serializes the object, and it passes strings through
 * unchanged.
 */
package com.huawei.cloudsop.snb.sdk.interactionlog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import java.util.List;

public class MaskSensitiveValueUtil {
	private static final OCLogger LOG = OCLoggerFactory.getLogger(MaskSensitiveValueUtil.class);

	public static String notMask(Object originInfo) {
		return originInfo instanceof String ? (String) originInfo : JSON.toJSONString(originInfo);
	}

	public static String maskKeys(Object originInfo, List<String> sensitiveKeys) {
		if (null == sensitiveKeys || sensitiveKeys.isEmpty()) {
			return notMask(originInfo);
		}
		if (originInfo == null) {
			return "";
		}

		try {
			String originStr = originInfo instanceof String ? (String) originInfo : JSON.toJSONString(originInfo);
			// Strings are parsed directly and other objects are serialized first. Input that fails
			// to parse, or that parses to an empty object, yields an empty string.
			JSONObject coveredJson = JSON.parseObject(originStr);
			if (null == coveredJson || coveredJson.isEmpty()) {
				return "";
			}
			for (String sensitiveKey : sensitiveKeys) {
				if (coveredJson.containsKey(sensitiveKey)) {
					// Only top-level keys are replaced, so nested keys with the same name keep
					// their values; a key present with a null value is still masked.
					coveredJson.put(sensitiveKey, "******");
				}
			}
			return coveredJson.toString();
		} catch (JSONException e) {
			LOG.warn("function = coverSensitiveInfo, msg = parse originInfo occured JSONException.");
			return "";
		}
	}
}
