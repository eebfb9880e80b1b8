/*
 * Stand-in for the platform's i18n MessageUtil: messages from properties bundles on the class path
 * (base name from the setting MESSAGE_BUNDLE, default "i18n/messages"), in the language of
 * OSS_LANG; the key itself when no message is found.
 */
package com.huawei.cloudsop.sys.util.i18n;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.deploy.util.SystemUtil;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Translated messages.
 */
public final class MessageUtil {
    private static final String DEFAULT_BUNDLE = "i18n/messages";

    private MessageUtil() {
    }

    /**
     * @param key message key
     * @return the message, the key when there is none
     */
    public static String getMessage(String key) {
        String message = find(key);
        return (message == null) ? key : message;
    }

    /**
     * @param key message key
     * @param args values for the message's {0}, {1}... placeholders
     * @return the formatted message, the key when there is none
     */
    public static String getMessage(String key, String... args) {
        String message = find(key);
        if (message == null) {
            return key;
        }
        Locale locale = DefaultEnvUtil.getOssLocale();
        return (args == null || args.length == 0) ? message : new MessageFormat(message, locale).format((Object[]) args);
    }

    private static String find(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        String base = SystemUtil.getenv("MESSAGE_BUNDLE");
        if (base == null || base.trim().isEmpty()) {
            base = DEFAULT_BUNDLE;
        }
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            ResourceBundle bundle = ResourceBundle.getBundle(base.trim(), DefaultEnvUtil.getOssLocale(),
                (loader != null) ? loader : MessageUtil.class.getClassLoader(),
                ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
            return bundle.containsKey(key) ? bundle.getString(key) : null;
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
