/*
 * Gates console output on a static flag: setLogSwitch turns the flag on when any argument equals
 * -Mdebug ignoring case, and printlog writes to standard output only after that.
 */
package com.huawei.cloudsop.snb.sdk.utils;

import org.apache.commons.lang3.StringUtils;

public class ConsoleLogUtil {
    private static final String LOG_DEBUG_SWITCH = "-Mdebug";

    private static boolean isLogEnable = false;

    /**
     * Nothing in this class resets the flag, so once it is on it stays on.
     */
    public static void setLogSwitch(String[] args) {
        for (String arg : args) {
            if (StringUtils.equalsIgnoreCase(LOG_DEBUG_SWITCH, arg)) {
                isLogEnable = true;
                return;
            }
        }
    }

    public static void printlog(String msg) {
        if (isLogEnable) {
            System.out.println(msg);
        }
    }

    public static boolean isLogEnable() {
        return isLogEnable;
    }

}
