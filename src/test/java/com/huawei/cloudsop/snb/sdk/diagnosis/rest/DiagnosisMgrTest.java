/*
 * Checks that every DiagnosisMgr overload does nothing when the thread carries no diagnosis state,
 * and checks the timestamp format of CommonUtil.
 */
package com.huawei.cloudsop.snb.sdk.diagnosis.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.snb.sdk.bean.Response;
import com.huawei.cloudsop.snb.sdk.diagnosis.log.DiaLogThreadCache;
import com.huawei.cloudsop.snb.sdk.diagnosis.log.RestCallInfo;
import com.huawei.cloudsop.snb.sdk.diagnosis.util.CommonUtil;
import com.huawei.cloudsop.snb.sdk.enums.RetCode;
import com.huawei.cloudsop.snb.sdk.utils.JsonUtil;

import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.jupiter.api.Test;

class DiagnosisMgrTest {
    @Test
    void withoutDiagnosisStateOnTheThreadNothingIsRecorded() {
        // Clears any state left on the thread by other tests so that the no-state path is the one
        // taken.
        DiaLogThreadCache.clear();
        RestCallInfo info = new RestCallInfo("/x", "GET", RetCode.SUCCESS);
        // A JSON snapshot shows whether any overload taking info changed it.
        String before = JsonUtil.getJson(info);
        Response failed = new Response(500, "E1", "boom", "INTERNAL_EXCEPTION");
        DiagnosisMgr.operNormalFinished("/x", "GET", "{}");
        DiagnosisMgr.operNormalFinished("/x", "GET", Response.createSuccessResult(), true);
        DiagnosisMgr.exceptionProcess("/x", "GET", failed, true);
        DiagnosisMgr.exceptionProcess(info, failed, true);
        DiagnosisMgr.exceptionProcess(info, new ServiceException("E2", 500, null));
        DiagnosisMgr.exceptionProcess(info, "E3", "bad");
        assertEquals(before, JsonUtil.getJson(info));
        assertNull(DiaLogThreadCache.getDiagOperationUtil());
        assertNull(DiaLogThreadCache.getId());
    }

    @Test
    void timestampsHaveTwoDigitDays() {
        // The local time is converted in the system zone, so the text must show the same
        // wall-clock time with two-digit month and day and a four-digit offset.
        long time = LocalDateTime.of(2024, 3, 5, 7, 8, 9).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        String text = CommonUtil.getCurrentTimeWithTimeZone(Long.toString(time));
        assertTrue(text.matches("2024-03-05T07:08:09\\.000[+-]\\d{4}"), text);
    }
}
