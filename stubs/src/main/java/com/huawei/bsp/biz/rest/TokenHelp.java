/*
 * Stand-in for the platform's TokenHelp. Sign-in is out of scope here: a service token is a fresh
 * random value, sent as the x-service-token header.
 */
package com.huawei.bsp.biz.rest;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * Service tokens.
 */
public final class TokenHelp {
    private static final SecureRandom RANDOM = new SecureRandom();

    private TokenHelp() {
    }

    /**
     * @return a new random service token
     */
    public static String createServiceToken() {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
