/*
 * getOpsStatus finds each TaskType by its exact type text only. Constant names, other casing and
 * null all give null.
 */
package com.huawei.cloudsop.snb.sdk.constant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class TaskTypeTest {
    @Test
    void looksUpByTypeTextOnly() {
        for (TaskType type : TaskType.values()) {
            assertSame(type, TaskType.getOpsStatus(type.getType()));
        }
        assertEquals(TaskType.INVAID, TaskType.getOpsStatus("invalid"));
        assertNull(TaskType.getOpsStatus("INVAID"));
        assertNull(TaskType.getOpsStatus("Final"));
        assertNull(TaskType.getOpsStatus(null));
    }
}
