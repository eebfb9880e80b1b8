/*
 * Sets the system properties MachineUtil reads and checks which address getLocalHostIp picks from
 * a process list file, then resolves host names.
 */
package com.huawei.cloudsop.snb.sdk.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MachineUtilTest {
    @TempDir
    Path dir;

    /**
     * System properties are shared by the whole JVM, so they are cleared after each test to keep
     * them from leaking into other tests.
     */
    @AfterEach
    void clear() {
        System.clearProperty("APP_CONF_FILE");
        System.clearProperty("PROCESS_NAME");
        System.clearProperty("FLOAT_SERVER_NAME");
    }

    @Test
    void localIpIsTheProcessAddressElseTheFloatServerName() throws Exception {
        Path conf = Files.writeString(dir.resolve("app.json"), "{\"processes\":[{\"name\":\"t5b\",\"ip\":\"127.0.0.2\","
            + "\"port\":1},{\"name\":\"t5b-noip\",\"ip\":\"\",\"port\":1}]}");
        System.setProperty("APP_CONF_FILE", conf.toString());
        System.setProperty("FLOAT_SERVER_NAME", "127.0.0.3");
        System.setProperty("PROCESS_NAME", "t5b");
        // A listed process with an ip gives that ip; a process whose ip is empty, or a name that
        // is not listed, falls back to FLOAT_SERVER_NAME.
        assertEquals("127.0.0.2", MachineUtil.getLocalHostIp());
        System.setProperty("PROCESS_NAME", "t5b-noip");
        assertEquals("127.0.0.3", MachineUtil.getLocalHostIp());
        System.setProperty("PROCESS_NAME", "t5b-unlisted");
        assertEquals("127.0.0.3", MachineUtil.getLocalHostIp());
    }

    @Test
    void hostNamesResolveToAnAddressOrEmpty() {
        assertEquals("127.0.0.1", MachineUtil.getIpByHostName("localhost"));
        // A host name that cannot be resolved gives an empty string rather than an exception.
        assertEquals("", MachineUtil.getIpByHostName("[::1"));
    }
}
