/*
 * Hashes a string's UTF-8 bytes with 128-bit MurmurHash3 and keeps only the first four bytes, read
 * as a little-endian int.
 */
package com.huawei.cloudsop.snb.sdk.utils;

import com.google.common.base.Charsets;
import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

public abstract class HashUtil {

    public static int getHashCode(String str) {
        HashFunction hf = Hashing.murmur3_128();
        HashCode hc = hf.newHasher().putString(str, Charsets.UTF_8).hash();
        return hc.asInt();
    }
}
