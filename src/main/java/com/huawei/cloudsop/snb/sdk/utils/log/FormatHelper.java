/*
 * Fills SLF4J-style {} placeholders in order from the arguments, for example ("a {} b {}", 1, 2)
 * gives "a 1 b 2".
 */
package com.huawei.cloudsop.snb.sdk.utils.log;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 *  用于格式化日志输出
 */
public abstract class FormatHelper {

    public static String formatMessage(String message, Object ... argArray) {
        FormattingTuple ft = MessageFormatter.arrayFormat(message, argArray);
        return ft.getMessage();
    }
}
