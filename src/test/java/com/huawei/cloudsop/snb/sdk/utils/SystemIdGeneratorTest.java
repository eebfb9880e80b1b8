/*
 * Checks that SystemIdGenerator derives ids from a name-based UUID of its input, with -1 for empty
 * or null input, and that each id kind puts its own prefix before its parts.
 */
package com.huawei.cloudsop.snb.sdk.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.UnsupportedEncodingException;

import org.junit.jupiter.api.Test;

class SystemIdGeneratorTest {
    @Test
    void idIsTheHighHalfOfTheNameUuidWithoutSign() throws UnsupportedEncodingException {
        // MD5("abc") = 900150983cd24fb0...; version 3 sets the 13th digit: 900150983cd23fb0, negative
        assertEquals(-0x900150983cd23fb0L, SystemIdGenerator.generateId("abc"));
        assertEquals(-1, SystemIdGenerator.generateId(""));
        assertEquals(-1, SystemIdGenerator.generateId(null));
    }

    @Test
    void prefixesKeepIdKindsApart() throws UnsupportedEncodingException {
        // A system resource id is the id of S followed by the number; a tenant resource id is the
        // id of T followed by its four parts, in order.
        assertEquals(SystemIdGenerator.generateId("S5"), SystemIdGenerator.generateSystemResId(5));
        assertEquals(SystemIdGenerator.generateId("Tr1onc"), SystemIdGenerator.generateTenantResId("r1", "o", "n", "c"));
        // A driver id equals a tenant resource id with -1 as the second part.
        assertEquals(SystemIdGenerator.generateTenantResId("r", "-1", "n", "c"),
            SystemIdGenerator.generateDriverId("r", "n", "c"));
    }
}
