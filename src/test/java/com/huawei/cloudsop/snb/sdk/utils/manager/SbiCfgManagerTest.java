/*
 * Checks that isMoreInfo and isCheckCertificate read the shared Properties from getNbiConfigProp
 * and are true only for the exact text "true"; a missing key or "TRUE" gives false.
 */
package com.huawei.cloudsop.snb.sdk.utils.manager;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SbiCfgManagerTest {
    @AfterEach
    void clear() {
        // The Properties object is shared static state, so it is emptied after each test to keep
        // flags from carrying over.
        SbiCfgManager.getNbiConfigProp().clear();
    }

    @Test
    void flagsAreOnOnlyForExactlyTrue() throws Exception {
        Properties props = SbiCfgManager.getNbiConfigProp();
        props.clear();
        assertFalse(SbiCfgManager.isMoreInfo());
        assertFalse(SbiCfgManager.isCheckCertificate());
        props.load(new StringReader("isMoreInfo=true\nisCheckCertificate=TRUE\n"));
        assertTrue(SbiCfgManager.isMoreInfo());
        assertFalse(SbiCfgManager.isCheckCertificate());
        props.setProperty("isCheckCertificate", "true");
        assertTrue(SbiCfgManager.isCheckCertificate());
    }
}
