/*
 * Captures InteractionLog's messages through LogCapture and checks their order, their prefixes and
 * the masking of sensitive header names and body keys with "******". It also checks the static
 * helpers for URLs, parameters and masking. A TALC trace id is set on the thread for each test so
 * that error lines end with it.
 */
package com.huawei.cloudsop.snb.sdk.interactionlog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.snb.sdk.testutil.LogCapture;
import com.huawei.talc.impl.TalcMgr;
import com.huawei.talc.impl.TalcThreadCtxExchange;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InteractionLogTest {
    /**
     * The first list names sensitive headers and the second sensitive body keys, as the masked
     * assertions show.
     */
    private static final SensitiveKeys KEYS = new SensitiveKeys(List.of("X-Auth-Token"), List.of("password"));

    private static final String P = "[InteractionDetail]: login";

    private LogCapture capture;

    @BeforeEach
    void attach() {
        // Set before capturing starts and removed after it stops, so no trace id leaks into other
        // tests.
        TalcMgr.getInstance().getThreadLocal().set(new TalcThreadCtxExchange("tr-5"));
        capture = LogCapture.start(InteractionLog.class.getName());
    }

    @AfterEach
    void detach() {
        capture.close();
        TalcMgr.getInstance().getThreadLocal().remove();
    }

    @Test
    void printsRequestAndResponseWithSensitiveValuesMasked() {
        RestfulResponse response = new RestfulResponse();
        response.setStatus(200);
        response.setRespHeaderMap(Map.of("X-Auth-Token", "tok", "Via", "a"));
        response.setResponseContent("{\"user\":\"bob\",\"password\":\"p\"}");
        InteractionLog log = new InteractionLog("login");
        // The lowercase "post" is expected uppercased in the URL line.
        log.printRequest("post", "http://127.0.0.1/login", Map.of("X-Auth-Token", "tok", "Accept", "json"),
            Map.of("user", "bob", "password", "secret"), KEYS);
        log.printReceivedResponse(response, KEYS);
        List<String> lines = capture.messages();
        // Layout of eight lines: request banner, URL, headers JSON and body JSON, then response
        // banner, status, headers JSON and content JSON.
        assertEquals(List.of("[InteractionDetail]: ----- login Request -----",
            P + " Request Url: POST http://127.0.0.1/login"), lines.subList(0, 2));
        assertEquals(Map.of("X-Auth-Token", "******", "Accept", "json"), json(lines.get(2)));
        assertEquals(Map.of("user", "bob", "password", "******"), json(lines.get(3)));
        assertEquals(List.of("[InteractionDetail]: ----- login Response -----", P + " Response Status: 200"),
            lines.subList(4, 6));
        assertEquals(Map.of("X-Auth-Token", "******", "Via", "a"), json(lines.get(6)));
        assertEquals(Map.of("user", "bob", "password", "******"), json(lines.get(7)));
        assertEquals(8, lines.size());
    }

    @Test
    void receivedRequestIsReadFromTheServletRequest() {
        // getHeader answers "json" for any name, but only the listed header "Accept" is printed;
        // null keys leave password unmasked.
        Map<String, Object> answers = Map.of("getHeader", "json", "getMethod", "get",
            "getRequestURL", new StringBuffer("http://127.0.0.1/a"));
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> answers.get(method.getName()));
        new InteractionLog().printReceivedRequest(new HttpContext(request), List.of("Accept"),
            new JSONObject(Map.of("password", "p")), null);
        List<String> lines = capture.messages();
        assertEquals("[InteractionDetail]: * Request Url: GET http://127.0.0.1/a", lines.get(1));
        assertEquals(Map.of("Accept", "json"), json(lines.get(2)));
        assertEquals(Map.of("password", "p"), json(lines.get(3)));
    }

    @Test
    void missingUnreadableAndPlainResponses() {
        InteractionLog log = new InteractionLog("login");
        // A null response prints one NULL line; content that is not JSON logs a parseContent error
        // carrying the trace id, and each of the status, headers and content lines is still
        // printed.
        log.printReceivedResponse(null, KEYS);
        log.printReceivedResponse(500, null, "not json", KEYS);
        RestfulResponse plain = new RestfulResponse();
        plain.setResponseContent("{\"password\":\"p\"}");
        log.printReceivedPlainResponse(plain);
        List<String> lines = capture.messages();
        assertEquals(P + " Response : NULL", lines.get(0));
        assertTrue(lines.get(1).contains("opname:parseContent,") && lines.get(1).endsWith(",traceID:tr-5"));
        assertEquals(List.of(P + " Response Status: 500", P + " Response Headers: ", P + " Response Content: "),
            lines.subList(3, 6));
        // The plain variant prints the content as is, without masking.
        assertEquals(P + " Response Content: {\"password\":\"p\"}", lines.get(9));
        // A JSON array text gives "", and a null key list leaves map values unmasked.
        assertEquals("", MaskSensitiveValueUtil.maskKeys("[1]", List.of("pwd")));
        assertEquals("{\"pwd\":2}", MaskSensitiveValueUtil.maskKeys(Map.of("pwd", 2), null));
    }

    @Test
    void queryParamsJoinTheUrlAndAllParamsCombine() {
        // A LinkedHashMap fixes parameter order so that the URL text is predictable.
        Map<String, String> query = new LinkedHashMap<>();
        query.put("a", "1");
        query.put("b", "2");
        assertEquals("/r?a=1&b=2", InteractionLog.appendQueryParamsToUrl("/r", query));
        assertEquals("/r", InteractionLog.appendQueryParamsToUrl("/r", Map.of()));
        RestfulParametes parametes = new RestfulParametes();
        parametes.setRawData("{\"a\":1,\"b\":1,\"c\":1}");
        parametes.setParamMap(Map.of("c", "q"));
        // Only paramMap joins the URL; rawData keys do not.
        assertEquals("/r?c=q", InteractionLog.appendQueryParamsToUrl("/r", parametes));
        // Later sources win: rawData gives a, the extra map overrides b, and paramMap overrides c.
        assertEquals(Map.of("a", 1, "b", "p", "c", "q"), InteractionLog.combineParams(parametes, Map.of("b", "p", "c", "p")));
        // Unparsable raw text adds nothing, so only the extra map remains.
        assertEquals(Map.of("b", "p"), InteractionLog.combineParams("not json", Map.of("b", "p"), null));
    }

    /**
     * Parses the JSON part of a log line, from its first '{'.
     */
    private static JSONObject json(String line) {
        return JSON.parseObject(line.substring(line.indexOf('{')));
    }
}
