/*
 * Writes four access rules to a temporary JSON file and loads them once into PolicyValidator's
 * static state before any test runs. Each test then calls enforce with a proxy request that
 * answers only the method, the path info and the X-Iam-Roles header. Together the tests cover
 * public rules, rules with no roles, case-insensitive methods, role matching by name, and lookup
 * that moves on past a pattern matched under another method. They also cover refusal of unknown
 * paths, and show that loading a missing file keeps the rules already loaded.
 */
package com.huawei.cloudsop.snb.sdk.policycheck.filter;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PolicyValidator rules loaded from a JSON file, enforced on requests by method, path and roles.
 */
class PolicyValidatorTest {
    /**
     * A roles header as a JSON array of id/name objects, one of them named admin.
     */
    private static final String ADMIN = "[{\"id\":\"r1\",\"name\":\"viewer\"},{\"id\":\"r2\",\"name\":\"admin\"}]";

    @TempDir
    static Path dir;

    @BeforeAll
    static void load() throws Exception {
        Path rules = dir.resolve("rules.json");
        // The DELETE pattern with {id} also matches /v1/p1/items/count, which is placed after it
        // so the count test shows lookup continues to the GET rule.
        Files.writeString(rules, "[{\"method\":\"GET\",\"uriPattern\":\"/v1/{projectId}/status\",\"isAuth\":false},"
            + "{\"method\":\"GET\",\"uriPattern\":\"/v1/{projectId}/items\"},"
            + "{\"method\":\"DELETE\",\"uriPattern\":\"/v1/{projectId}/items/{id}\",\"isAuth\":true,"
            + "\"roles\":[\"admin\"]},{\"method\":\"GET\",\"uriPattern\":\"/v1/{projectId}/items/count\"}]");
        PolicyValidator.loadRules(rules.toString());
    }

    private static HttpServletRequest request(String method, String path, String roles) {
        // Any request method other than the three handled ones throws, so the test fails if
        // enforce reads anything else from the request.
        return (HttpServletRequest) Proxy.newProxyInstance(PolicyValidatorTest.class.getClassLoader(),
            new Class<?>[] {HttpServletRequest.class}, (proxy, m, args) -> {
                switch (m.getName()) {
                    case "getMethod":
                        return method;
                    case "getPathInfo":
                        return path;
                    case "getHeader":
                        // Only the X-Iam-Roles header has a value; every other header reads as
                        // null.
                        return "X-Iam-Roles".equals(args[0]) ? roles : null;
                    default:
                        throw new UnsupportedOperationException(m.getName());
                }
            });
    }

    @Test
    void publicAndAllRolesRulesPass() {
        assertTrue(PolicyValidator.enforce(request("GET", "/v1/p1/status", null)));
        // A lower-case method still matches, and a rule with neither isAuth nor roles admits a
        // request with no roles header.
        assertTrue(PolicyValidator.enforce(request("get", "/v1/p2/items", null)));
        // No rule exists for POST on this path, so the request is refused.
        assertFalse(PolicyValidator.enforce(request("POST", "/v1/p2/items", null)));
    }

    @Test
    void rolesAreMatchedFromIamRolesHeader() {
        assertTrue(PolicyValidator.enforce(request("DELETE", "/v1/p1/items/7", ADMIN)));
        // Holding only viewer, or no roles header at all, does not satisfy a rule that requires
        // admin.
        assertFalse(PolicyValidator.enforce(request("DELETE", "/v1/p1/items/7", "[{\"id\":\"r1\",\"name\":\"viewer\"}]")));
        assertFalse(PolicyValidator.enforce(request("DELETE", "/v1/p1/items/7", null)));
    }

    @Test
    void ruleForTheRequestMethodIsFoundAfterAnotherMethodsMatchingPattern() {
        assertTrue(PolicyValidator.enforce(request("GET", "/v1/p1/items/count", null)));
    }

    @Test
    void unknownPathAndMissingFileAreRefused() {
        // Having the admin role does not help on a path that no rule's pattern matches.
        assertFalse(PolicyValidator.enforce(request("GET", "/v1/p1/other", ADMIN)));
        assertFalse(PolicyValidator.enforce(request("GET", "/v2/p1/items", ADMIN)));
        // Loading a missing file must not throw; the next line shows the earlier rules stay in
        // force, so test order does not matter.
        assertDoesNotThrow(() -> PolicyValidator.loadRules(dir.resolve("missing.json").toString()));
        assertTrue(PolicyValidator.enforce(request("GET", "/v1/p2/items", null)));
    }
}
