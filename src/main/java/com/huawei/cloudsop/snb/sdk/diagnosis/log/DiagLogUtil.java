/*
 * Wraps a BizSeqTemp and a BizInfo in a BizCompoundInfo, serializes it to JSON with fastjson and
 * writes it at warn level to the diagnosis logger, but only when the global switch in the
 * configuration is on.
 */
package com.huawei.cloudsop.snb.sdk.diagnosis.log;

import com.alibaba.fastjson.JSON;

import org.apache.logging.log4j.Logger;

/**
 * 诊断Log输出工具
 * 
 * 
 */

public class DiagLogUtil {
    private static final Logger DIAG_LOGGER = OpsLoggerFactory.getDiagLogger(DiagLogUtil.class + ".diag");

    /**
     * 记录诊断的日志
     * 
     * @param bizSeqTemp
     *            可选实体
     * @param bizInfo
     *            bizInfo
     * @return boolean
     */
    public static boolean logDiagRecord(BizSeqTemp bizSeqTemp, BizInfo bizInfo) {
        boolean flag = OperationUtilConfig.getDiagLogEnabled();
        if (flag) {
            BizCompoundInfo compoundInfo = new BizCompoundInfo(bizSeqTemp, bizInfo);
            String messageBody = JSON.toJSONString(compoundInfo);
            if (null != DIAG_LOGGER) {
                DIAG_LOGGER.warn(messageBody);
            }
            // Returns true whenever the switch is on, even when the logger is null and nothing was
            // written.
            return true;
        }
        return false;
    }
}
