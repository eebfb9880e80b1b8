/*
 * Checks SecCheckUtil.checkConfigRisk against a baseline of allowed values for each config key.
 * Each element carries a name in detail and an exValue map from config key to a model of values,
 * risk level and description. Per these tests, the check removes allowed values in place and drops
 * keys left empty. It removes elements with nothing left from the list and rewrites detail as
 * "name: [descriptions]". It returns the highest remaining risk as "result" and the kept elements
 * as a JSON array in "detail". A key absent from the baseline keeps all its values.
 */
package com.huawei.cloudsop.snb.sdk.secverify;

import static com.huawei.cloudsop.snb.sdk.secverify.SecCheckUtil.BINARY_HIGH_RISK;
import static com.huawei.cloudsop.snb.sdk.secverify.SecCheckUtil.BINARY_LOW_RISK;
import static com.huawei.cloudsop.snb.sdk.secverify.SecCheckUtil.BINARY_MEDIUM_RISK;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.huawei.cloudsop.snb.sdk.utils.JsonUtil;

import java.io.IOException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SecCheckUtilTest {
    private static final HashMap<String, List> BASELINE = new HashMap<>(
        Map.of("protocols", List.of("TLSv1.2", "TLSv1.3"), "ciphers", List.of("aes256-ctr"), "macs", List.of("sha2")));

    @Test
    void keepsTheItemsOutsideTheBaselineAndReportsTheHighestRisk() {
        SecConfigElement tls = element("tls", BINARY_HIGH_RISK, "protocols", "TLSv1.3");
        SecConfigElement ssh = element("ssh", BINARY_LOW_RISK, "protocols", "TLSv1.2");
        // Merges ciphers and macs entries into ssh's insertion-ordered map after protocols, so the
        // key order asserted below is protocols, ciphers, macs minus the emptied protocols.
        ssh.getExValue().putAll(element("", BINARY_MEDIUM_RISK, "ciphers", "aes256-ctr", "3des").getExValue());
        ssh.getExValue().putAll(element("", BINARY_HIGH_RISK, "macs", "md5").getExValue());
        List<SecConfigElement> items = new ArrayList<>(List.of(tls, ssh));

        // Trace: tls keeps nothing (TLSv1.3 is allowed) and is removed despite its high risk; ssh
        // loses protocols, keeps 3des under ciphers (medium) and md5 under macs (high), so the
        // result is HIGH_RISK.
        Map<String, Object> result = SecCheckUtil.checkConfigRisk(items, BASELINE);

        assertEquals(SecCheckUtil.HIGH_RISK, result.get("result"));
        assertEquals(List.of(ssh), items);
        assertEquals("ssh: [bad ciphers, bad macs]", ssh.getDetail());
        assertEquals(List.of("ciphers", "macs"), new ArrayList<>(ssh.getExValue().keySet()));
        assertEquals(List.of("3des"), ssh.getExValue().get("ciphers").getConfig());
        JSONArray detail = JSON.parseArray((String) result.get("detail"));
        assertEquals(1, detail.size());
        assertEquals(ssh.getDetail(), detail.getJSONObject(0).getString("detail"));
    }

    @Test
    void gradeIsTheHighestRiskFound() {
        // Low and medium findings together grade as MEDIUM_RISK.
        assertEquals(SecCheckUtil.MEDIUM_RISK, check(element("a", BINARY_LOW_RISK, "macs", "md5"),
            element("b", BINARY_MEDIUM_RISK, "macs", "md5")).get("result"));
        assertEquals(SecCheckUtil.LOW_RISK, check(element("a", BINARY_LOW_RISK, "macs", "md5")).get("result"));
        // When every value is allowed, nothing remains: NO_RISK and an empty "[]" detail.
        assertEquals(Map.of("result", SecCheckUtil.NO_RISK, "detail", "[]"),
            check(element("a", BINARY_HIGH_RISK, "macs", "sha2")));
    }

    @Test
    void configWithoutBaselineIsReportedAsRisk() {
        // dh-group1 has no baseline entry to be checked against, so its medium risk is reported.
        assertEquals(SecCheckUtil.MEDIUM_RISK, check(element("a", BINARY_MEDIUM_RISK, "kex", "dh-group1")).get("result"));
    }

    @Test
    void elementsReadFromJsonAreChecked() throws IOException {
        // Shows that elements parsed from JSON work as input, with riskLevel 4 graded as HIGH_RISK
        // below.
        List<SecConfigElement> items = JsonUtil.unMarshalToList("[{\"detail\":\"tls\",\"exValue\":{\"protocols\":"
            + "{\"config\":[\"TLSv1\",\"TLSv1.2\"],\"riskLevel\":4,\"description\":\"old tls\"}}}]",
            SecConfigElement.class);
        assertEquals(SecCheckUtil.HIGH_RISK, SecCheckUtil.checkConfigRisk(items, BASELINE).get("result"));
        assertEquals("tls: [old tls]", items.get(0).getDetail());
        // TLSv1.2 is allowed and removed, leaving only TLSv1.
        assertEquals(List.of("TLSv1"), items.get(0).getExValue().get("protocols").getConfig());
    }

    private static Map<String, Object> check(SecConfigElement... elements) {
        // checkConfigRisk removes elements from the list, so it gets a mutable ArrayList rather
        // than the fixed List.of.
        return SecCheckUtil.checkConfigRisk(new ArrayList<>(List.of(elements)), BASELINE);
    }

    /**
     * Builds a one-key element whose value list is mutable so allowed values can be removed, with
     * the description "bad <config key>".
     */
    private static SecConfigElement element(String name, int risk, String config, String... values) {
        Map<String, SecConfigModel> exValue = new LinkedHashMap<>();
        exValue.put(config, new SecConfigModel(new ArrayList<>(List.of(values)), risk, "bad " + config));
        SecConfigElement element = new SecConfigElement();
        element.setDetail(name);
        element.setExValue(exValue);
        return element;
    }
}
