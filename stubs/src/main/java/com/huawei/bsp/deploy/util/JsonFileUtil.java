/*
 * Stand-in for the platform's deploy JsonFileUtil: reads a JSON file and one of its top-level
 * members (Jackson).
 */
package com.huawei.bsp.deploy.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON files of the deployment.
 */
public final class JsonFileUtil {
    private static final Logger LOG = LoggerFactory.getLogger(JsonFileUtil.class);

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JsonFileUtil() {
    }

    /**
     * @param path file path
     * @return the file's text (UTF-8), null when it is missing or unreadable
     */
    public static String getJsonString(String path) {
        if (path == null) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            LOG.warn("cannot read json file {}: {}", path, e.toString());
            return null;
        }
    }

    /**
     * @param key top-level member name
     * @param jsonStr JSON text
     * @return that member, null when absent or the text is not a JSON object
     */
    public static JsonNode getJsonObject(String key, String jsonStr) {
        if (key == null || jsonStr == null) {
            return null;
        }
        try {
            JsonNode root = MAPPER.readTree(jsonStr);
            return (root == null || !root.isObject()) ? null : root.get(key);
        } catch (IOException e) {
            LOG.warn("invalid json: {}", e.getMessage());
            return null;
        }
    }
}
