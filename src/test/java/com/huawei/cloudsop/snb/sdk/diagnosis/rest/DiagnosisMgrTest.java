package com.huawei.cloudsop.snb.sdk.diagnosis.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.snb.sdk.bean.Response;
import com.huawei.cloudsop.snb.sdk.diagnosis.log.DiaLogThreadCache;
import com.huawei.cloudsop.snb.sdk.diagnosis.log.RestCallInfo;
import com.huawei.cloudsop.snb.sdk.enums.RetCode;
import com.huawei.cloudsop.snb.sdk.utils.JsonUtil;

import org.junit.jupiter.api.Test;

class DiagnosisMgrTest {
    @Test
    void withoutDiagnosisStateOnTheThreadNothingIsRecorded() {
        DiaLogThreadCache.clear();
        RestCallInfo info = new RestCallInfo("/x", "GET", RetCode.SUCCESS);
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
}
