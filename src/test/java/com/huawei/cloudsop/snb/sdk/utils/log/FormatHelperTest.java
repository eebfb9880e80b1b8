/*
 * formatMessage fills {} placeholders left to right, leaves surplus placeholders as they are,
 * turns \{} into a literal {} and prints an int array as [2, 3].
 */
package com.huawei.cloudsop.snb.sdk.utils.log;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FormatHelperTest {
    @Test
    void fillsPlaceholdersInOrder() {
        assertEquals("a 1 b x", FormatHelper.formatMessage("a {} b {}", 1, "x"));
        assertEquals("a 1 b {}", FormatHelper.formatMessage("a {} b {}", 1));
        assertEquals("{} 1 [2, 3]", FormatHelper.formatMessage("\\{} {} {}", 1, new int[] {2, 3}));
    }
}
