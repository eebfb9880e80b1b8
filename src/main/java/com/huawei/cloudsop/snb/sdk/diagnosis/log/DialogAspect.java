/*
 * Wraps every method that is annotated with ChainLogPreFin and takes an HttpContext as its first
 * argument. It sets up the thread's diagnosis state before the call and clears it afterwards.
 */
package com.huawei.cloudsop.snb.sdk.diagnosis.log;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.eclipse.jetty.util.StringUtil;
import org.springframework.stereotype.Component;

/**
 * 面向切面的诊断logAspect
 *
 */
@Aspect
@Component
public class DialogAspect {
    private static final OCLogger LOGGER = OCLoggerFactory.getLogger(DialogAspect.class);

    @Around(value = "execution(* *(com.huawei.bsp.roa.common.HttpContext,..)) && args(context,..) "
            + "&& @annotation(chainLogPreFin)")
    public static Object diaglogPreAndFin(final ProceedingJoinPoint joinPoint, HttpContext context,
            ChainLogPreFin chainLogPreFin) throws Throwable {

        /*
         * 用于诊断记录RP信息
         */
        LOGGER.debug("diaglogPreAndFin(), traceId = {}", DiaLogThreadCache.getId());
        String diagFeature = chainLogPreFin.diagFeature();
        // A blank diagFeature joins an existing chain from the request headers, and an
        // OperationUtil is created only if x-trace-bizid was present. A non-blank value starts a
        // new chain named after it and always sets one. The order matters, because
        // createFirstChainHeader fills the header map that the OperationUtil constructor reads.
        if (StringUtil.isBlank(diagFeature)) {
            DiaLogThreadCache.createDiagOperationUtil(context, chainLogPreFin.isDecisionPoint());
        } else {
            DiaLogThreadCache.createFirstChainHeader(context, chainLogPreFin.diagFeature());
            DiaLogThreadCache.setDiagOperationUtil(new OperationUtil(chainLogPreFin.isDecisionPoint()));
        }

        // The finally block removes the ThreadLocals even when the target throws, so a pooled
        // thread does not carry this trace into its next request.
        try {
            return joinPoint.proceed();
        } finally {
            // 清除诊断相关的ThreadLocal
            clear();
        }
    }

    /**
     * 清理线程中的诊断缓存
     */
    public static void clear() {
        LOGGER.debug("clear, traceId = {}", DiaLogThreadCache.getId());

        DiaLogThreadCache.clear();
    }

}
