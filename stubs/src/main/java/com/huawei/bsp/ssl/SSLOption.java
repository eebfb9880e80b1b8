/*
 * Stand-in for the platform's SSLOption: the TLS protocols and cipher suites of a properties file
 * (keys "protocols" and "ciphers", comma separated), the JVM's defaults for a missing file or key.
 */
package com.huawei.bsp.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TLS protocols and cipher suites to enable.
 */
public final class SSLOption {
    private static final Logger LOG = LoggerFactory.getLogger(SSLOption.class);

    private final String protocols;

    private final String ciphers;

    private SSLOption(String protocols, String ciphers) {
        this.protocols = protocols;
        this.ciphers = ciphers;
    }

    /**
     * @param path properties file
     * @return its options, the JVM's defaults where it gives none
     */
    public static SSLOption build(String path) {
        Properties props = new Properties();
        if (path != null && Files.isRegularFile(Paths.get(path))) {
            try (InputStream in = Files.newInputStream(Paths.get(path))) {
                props.load(in);
            } catch (IOException e) {
                LOG.warn("cannot read ssl options {}: {}", path, e.toString());
            }
        }
        SSLParameters defaults;
        try {
            defaults = SSLContext.getDefault().getDefaultSSLParameters();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("no default TLS context", e);
        }
        return new SSLOption(value(props, "protocols", defaults.getProtocols()),
            value(props, "ciphers", defaults.getCipherSuites()));
    }

    private static String value(Properties props, String key, String[] defaults) {
        String value = props.getProperty(key);
        if (value == null || value.trim().isEmpty()) {
            return String.join(",", defaults);
        }
        return value.replaceAll("\\s", "");
    }

    /**
     * @return protocols, comma separated
     */
    public String getProtocols() {
        return protocols;
    }

    /**
     * @return cipher suites, comma separated
     */
    public String getCiphers() {
        return ciphers;
    }
}
