package com.huawei.cloudsop.snb.sdk.diagnosis;

import com.huawei.cloudsop.snb.sdk.diagnosis.log.RestCallInfo;

/**
 * Implemented by OperationUtil. A caller records either a normal or an exceptional outcome for
 * each traced REST call.
 */
public interface IOperation {
    /**
     * 判断是否是诊断点，如果是诊断点，则将该信息输出
     *
     * @param isDecisionPoint
     *            是否是诊断点，0代表不是，1代表接口型诊断点，2代表任务型诊断点
     */
    void setIsDecisionPoint(int isDecisionPoint);

    /**
     * 接口业务发生异常，记录诊断日志
     *
     * @param callInfo
     *            请求信息
     * @param opStatus
     *            对应的业务状态码
     */
    void recordOperException(RestCallInfo callInfo, int opStatus);

    /**
     * 接口业务处理完成，记录诊断日志
     *
     * @param callInfo
     *            请求接口信息
     */
    void recordOperNormal(RestCallInfo callInfo);
}
