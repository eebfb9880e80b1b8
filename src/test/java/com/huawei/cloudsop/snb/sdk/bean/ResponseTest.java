/*
 * Checks that Response marshals through JsonUtil to a fixed JSON shape and reads back unchanged.
 * The JSON is compared as Jackson trees, so key order and spacing do not matter.
 */
package com.huawei.cloudsop.snb.sdk.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.cloudsop.snb.sdk.enums.ErrorType;
import com.huawei.cloudsop.snb.sdk.enums.RetCode;
import com.huawei.cloudsop.snb.sdk.utils.JsonUtil;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ResponseTest {
    /**
     * RetCode.FAILED_FOR_INNER_ERROR and the plain code 5 are both expected to produce this same
     * JSON, with retCode and returnCode equal.
     */
    private static final String ERROR = "{\"retCode\":5,\"returnCode\":5,\"error\":[{\"errorCode\":\"E1\","
        + "\"errorMessage\":\"boom\",\"errorType\":\"DB_EXCEPTION\"}]}";

    @Test
    void errorResponseIsWrittenAndReadAsJson() throws Exception {
        String json = JsonUtil.marshal(new Response(RetCode.FAILED_FOR_INNER_ERROR, "E1", "boom", ErrorType.DB_EXCEPTION));
        assertJson(ERROR, json);
        // An unknown "extra" key is spliced in front to show that unmarshalling ignores it and the
        // round trip still matches.
        assertJson(ERROR, JsonUtil.marshal(JsonUtil.unMarshal("{\"extra\":1," + json.substring(1), Response.class)));
        assertJson(ERROR, JsonUtil.marshal(Response.createErrorResult(5, ErrorType.DB_EXCEPTION, "E1", "boom")));
        // A null error type stays null on the error entry.
        assertNull(new Response(RetCode.ERROR_PARAMETER, "E3", "m", null).getError().get(0).getErrorType());
    }

    @Test
    void dataAndHeadersAppearOnlyWhenSet() throws Exception {
        // The data and headers keys must be absent, not null, when they were never set.
        assertJson("{\"retCode\":0,\"returnCode\":0}", JsonUtil.marshal(Response.createSuccessResult()));
        String full = "{\"retCode\":3,\"returnCode\":3,\"data\":{\"id\":1},\"headers\":{\"h\":\"v\"}}";
        assertJson(full, JsonUtil.marshal(new Response(3, Map.of("id", 1), Map.of("h", "v"))));
        assertJson(full, JsonUtil.marshal(JsonUtil.unMarshal(full, Response.class)));
    }

    private static void assertJson(String expected, String actual) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        assertEquals(mapper.readTree(expected), mapper.readTree(actual));
    }
}
