/*
 * Writes the outcome of the current call into the extension info of the tracker from
 * TrackerFactory.getCurrentTracker(), under the keys result, resultCode and resultDesc, plus
 * reasonDesc and adviceDesc for exceptions. The three methods fill the same keys from different
 * inputs. In the first two, an argument that is null or blank is skipped, so nothing is written
 * for it.
 */
package com.huawei.cloudsop.snb.sdk.utils.trace;

import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.talc.api.TrackerFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * 日志跟踪工具类
 */
public class TraceUtil {

    public static void append(TraceResultEnum traceResultEnum, BusinessResultEnum businessResultEnum, String msg){

        if(null!=traceResultEnum){
            TrackerFactory.getCurrentTracker().appendExtInfo("result", traceResultEnum.getCode());
        }
        if(null!= businessResultEnum){
            TrackerFactory.getCurrentTracker().appendExtInfo("resultCode", businessResultEnum.getCode());
        }
        if(StringUtils.isNotBlank(msg)){
            TrackerFactory.getCurrentTracker().appendExtInfo("resultDesc", msg);
        }
    }

    /**
     * Same as append above, but the business code comes as a raw string and is skipped when blank,
     * for example "" or "   ".
     */
    public static void appendStringCode(TraceResultEnum traceResultEnum, String businessResultCode, String msg){
        if(null!=traceResultEnum){
            TrackerFactory.getCurrentTracker().appendExtInfo("result", traceResultEnum.getCode());
        }
        if(StringUtils.isNotBlank(businessResultCode))
        {
            TrackerFactory.getCurrentTracker().appendExtInfo("resultCode", businessResultCode);
        }
        if(StringUtils.isNotBlank(msg)){
            TrackerFactory.getCurrentTracker().appendExtInfo("resultDesc", msg);
        }
    }

    public static void append(ServiceException serviceException){
        // result is written with ERROR's code before the null check, so a null exception still
        // records a failure but no resultCode.
        TrackerFactory.getCurrentTracker().appendExtInfo("result", TraceResultEnum.ERROR.getCode());
        if(null != serviceException){
            TrackerFactory.getCurrentTracker().appendExtInfo("resultCode", serviceException.getId());
            ExceptionArgs exceptionArgs = serviceException.getExceptionArgs();
            if(null!=exceptionArgs) {
                // The three argument values are appended exactly as ExceptionArgs returns them,
                // without the blank checks used above.
                TrackerFactory.getCurrentTracker().appendExtInfo("resultDesc", exceptionArgs.getDescArgs());
                TrackerFactory.getCurrentTracker().appendExtInfo("reasonDesc", exceptionArgs.getReasonArgs());
                TrackerFactory.getCurrentTracker().appendExtInfo("adviceDesc", exceptionArgs.getAdviceArgs());
            }
        }
    }



}
