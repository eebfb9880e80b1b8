/*
 * Writes en_US and zh_CN message files under a temporary APP_ROOT, makes zh_CN the OSS_LANG
 * language and checks ResourceUtil's lookup, argument filling and fallbacks.
 */
package com.huawei.cloudsop.snb.sdk.utils.i18n.servicemonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Messages of {@code <APP_ROOT>/pub/i18n/<lang>/*.properties}, read once when ResourceUtil loads, in the
 * OSS_LANG language by default.
 */
class ResourceUtilTest {
    @TempDir
    static Path appRoot;

    @BeforeAll
    static void start() throws Exception {
        Files.writeString(Files.createDirectories(appRoot.resolve("pub/i18n/en_US")).resolve("t4c.properties"),
            "t4c.greet=Hello {0}, you have {1} alarms\n");
        Files.writeString(Files.createDirectories(appRoot.resolve("pub/i18n/zh_CN")).resolve("t4c.properties"),
            "t4c.greet=\\u4f60\\u597d {0}\\uff0c{1} \\u6761\\u544a\\u8b66\n");
        System.setProperty("APP_ROOT", appRoot.toString());
        System.setProperty("OSS_LANG", "zh_CN");
        // Makes the first call only after APP_ROOT and OSS_LANG are set, so the one-time load sees
        // them.
        ResourceUtil.isHaveString("t4c.greet");
    }

    @AfterAll
    static void stop() {
        System.clearProperty("APP_ROOT");
        System.clearProperty("OSS_LANG");
    }

    @Test
    void messagesOfEachLanguageWithArguments() {
        // Without a Locale the OSS_LANG language is used, and {0} and {1} take "Bob" and 3.
        assertEquals("你好 Bob，3 条告警", ResourceUtil.getMessage("t4c.greet", "Bob", 3));
        assertEquals("Hello Bob, you have 3 alarms",
            ResourceUtil.getMessage("t4c.greet", new Object[] {"Bob", 3}, Locale.US));
        // With no arguments the placeholders are returned as written.
        assertEquals("Hello {0}, you have {1} alarms", ResourceUtil.getMessage("t4c.greet", Locale.US));
    }

    @Test
    void defaults() {
        // An unknown key returns the key itself, and so does a known key in a language with no
        // file.
        assertEquals("t4c.none", ResourceUtil.getMessage("t4c.none", "Bob"));
        assertEquals("t4c.greet", ResourceUtil.getMessage("t4c.greet", Locale.FRANCE));
        assertTrue(ResourceUtil.isHaveString("t4c.greet"));
        assertFalse(ResourceUtil.isHaveString("t4c.greet", Locale.FRANCE));
        // These two keys are not in the files written by start, yet they still resolve in the
        // default and US languages.
        assertEquals("访问鉴权", ResourceUtil.getMessage("com.huawei.nfvo.common.authOperation"));
        assertEquals(" authentication failed.",
            ResourceUtil.getMessage("com.huawei.nfvo.common.authFailure", Locale.US));
    }
}
