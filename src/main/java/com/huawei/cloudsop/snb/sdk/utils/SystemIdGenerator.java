package com.huawei.cloudsop.snb.sdk.utils;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Ids are deterministic: the same input always gives the same long.
 */
public class SystemIdGenerator {
    /**
     * condition to UUID
     * @param condition condition
     * @return UUID
     * @throws UnsupportedEncodingException exception
     */
    public static long generateId(String condition) throws UnsupportedEncodingException {
        if (StringUtils.isEmpty(condition)) {
            // -1 marks null or empty input. Math.abs never returns -1, so a hashed id cannot equal
            // it.
            return -1;
        }
        // Name-based (MD5) UUID. Only the high 64 bits are kept and their sign is dropped.
        UUID uuid = UUID.nameUUIDFromBytes(condition.getBytes("UTF-8"));
        return Math.abs(uuid.getMostSignificantBits());
    }

    /**
     * generate system resource id
     * @param id system resource id
     * @return long id
     * @throws UnsupportedEncodingException exception
     */
    public static long generateSystemResId(long id) throws UnsupportedEncodingException {
        // The leading letter keeps id kinds apart, e.g. system id 5 hashes "S5" while capacity id
        // "5" hashes "C5".
        return generateId("S" + id);
    }

    /**
     * generate tenant resource id
     * @param regionId region
     * @param ownerId owner id
     * @param nativeId nativeId
     * @param classType classType
     * @return long id
     * @throws UnsupportedEncodingException exception
     */
    public static long generateTenantResId(String regionId,
                                    String ownerId,
                                    String nativeId,
                                    String classType) throws UnsupportedEncodingException {
        // Parts are joined without a separator, e.g. ("r1", "o", "n", "c") hashes "Tr1onc".
        return generateId("T" + regionId + ownerId + nativeId + classType);
    }

    /**
     * generate service monitor id
     * @param nativeId unique id
     * @return long id
     * @throws UnsupportedEncodingException exception
     */
    public static long generateServiceMonitorId(String nativeId) throws UnsupportedEncodingException {
        return generateId("M" + nativeId);
    }

    /**
     * generate driver uuid
     * @param regionId region id
     * @param nativeId native id
     * @param classType class type
     * @return uuid
     * @throws UnsupportedEncodingException exception
     */
    public static long generateDriverId(String regionId, String nativeId, String classType) throws UnsupportedEncodingException {
        // Puts "-1" where generateTenantResId puts ownerId, so a driver id equals the tenant
        // resource id built with ownerId "-1".
        return generateId("T" + regionId + "-1" + nativeId + classType);
    }
    /**
     * generate capacity id
     * @param capacityPoolId capacity pool id
     * @return uuid
     * @throws UnsupportedEncodingException exception
     */
    public static long generateCapacityId(String capacityPoolId) throws UnsupportedEncodingException {
        return generateId("C" + capacityPoolId);
    }

    /**
     * generate cloud VPN resource id
     * @param nativeId native id
     * @param resType resource type
     * @return uuid
     * @throws UnsupportedEncodingException exception
     */
    public static long generateCloudVPNResId(String nativeId, String resType) throws UnsupportedEncodingException {
        return generateId("V" + nativeId + resType);
    }
}
