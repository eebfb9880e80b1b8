/*
 * Stand-in for the platform's ROA client-SDK JsonUtil: reads JSON text into a bean with Jackson.
 */
package com.huawei.bsp.roa.util.clientsdk;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * JSON reading; properties the bean does not have are ignored.
 */
public final class JsonUtil {
    private static final ObjectMapper MAPPER =
        new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonUtil() {
    }

    /**
     * @param json JSON text
     * @param type bean class
     * @param <T> bean type
     * @return the bean, null for the JSON literal null
     * @throws IOException when the text is not JSON of that shape
     */
    public static <T> T unMarshal(String json, Class<T> type) throws IOException {
        if (json == null) {
            throw new IOException("no JSON content");
        }
        return MAPPER.readValue(json, type);
    }
}
