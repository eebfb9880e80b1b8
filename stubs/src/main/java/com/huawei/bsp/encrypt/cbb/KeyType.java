/*
 * Stand-in for the platform's cipher KeyType: which key family a secret is encrypted with.
 */
package com.huawei.bsp.encrypt.cbb;

/**
 * Key families; each one derives its own key.
 */
public enum KeyType {
    /** keys of this node */
    LOCAL
}
