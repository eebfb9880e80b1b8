package com.huawei.cloudsop.snb.sdk.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class HashUtilTest {
    @Test
    void murmur3HashOfUtf8Text() {
        // MurmurHash3 x64 128 (seed 0) of "hello" has h1 = 0xcbd8a7b341bd9b02, written little endian: low 32 bits
        assertEquals(0x41bd9b02, HashUtil.getHashCode("hello"));
        assertNotEquals(HashUtil.getHashCode("e\u0301"), HashUtil.getHashCode("\u00e9"));
    }
}
