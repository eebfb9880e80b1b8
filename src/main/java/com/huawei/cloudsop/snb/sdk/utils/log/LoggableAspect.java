/*
 * Wraps each method that carries the Loggable annotation and takes an HttpContext as its first
 * argument, runs it, and records an audit entry for the outcome. doAround drives the call and the
 * error handling, and createAuditLog builds a SystemLog or OperationLog from the annotation fields
 * and the request. A normal return is recorded as SUCCESSFUL and a ServiceException as FAILURE,
 * and both entries go to LogUtilProxy.
 */
package com.huawei.cloudsop.snb.sdk.utils.log;

import com.huawei.bsp.biz.audit.ann.AuditResult;
import com.huawei.bsp.biz.audit.model.AuditLog;
import com.huawei.bsp.biz.audit.model.OperationLog;
import com.huawei.bsp.biz.audit.model.SystemLog;
import com.huawei.bsp.biz.util.HttpUtil;
import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.MessageUtil;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * 记录日志AOP切面，失败时以ServiceException重新抛出异常
 * 
 */
@Aspect
public class LoggableAspect {

    private static final OCLogger LOG = OCLoggerFactory.getLogger(LoggableAspect.class);

    /**
     * 增加around advice 处理@Loggable标记的service方法
     * @param joinPoint 切入点
     * @param context HttpContext
     * @param logEntity 注解中属性
     * @return result
     * @throws ServiceException 业务异常
     */
    @Around("execution(* *(com.huawei.bsp.roa.common.HttpContext,..)) && args(context,..) && @annotation(logEntity)")
    public Object doAround(ProceedingJoinPoint joinPoint, HttpContext context, Loggable logEntity)
            throws ServiceException {
        LOG.info("In Log util Advice");
        try {
            // The audit entry is built only after proceed returns, so a call that throws never
            // gets a SUCCESSFUL record.
            Object retValue = joinPoint.proceed();
            AuditLog log = createAuditLog(context, logEntity, AuditResult.SUCCESSFUL);
            // createAuditLog returns null for an unsupported log type. In that case nothing is
            // recorded, but the target's result is still returned.
            if (null != log) {
                LogUtilProxy.addLog(log);
            }
            return retValue;
        } catch (ServiceException e) {
            AuditLog log = createAuditLog(context, logEntity, AuditResult.FAILURE);
            // createAuditLog has already set the detail to fDetail. The exception's localized
            // message replaces it only when fDetail is empty. If the exception has no description
            // args, the message is looked up by its id alone.
            if (null != log && StringUtils.isEmpty(logEntity.fDetail())) {
                ExceptionArgs exceptionArgs = e.getExceptionArgs();
                if (null != exceptionArgs) {
                    String[] args = exceptionArgs.getDescArgs();
                    if (null == args) {
                        log.setDetail(MessageUtil.getMessage(e.getId()));
                    } else {
                        log.setDetail(MessageUtil.getMessage(e.getId(), args));
                    }
                }
            }
            if (null != log) {
                LogUtilProxy.addLog(log);
            }
            // Once any audit entry has been added, the caller gets a new ServiceException that
            // wraps the original.
            throw new ServiceException(e);
        } catch (Throwable e) {
            // Any other throwable, Errors included, is logged and wrapped. No audit entry is
            // written for it.
            LOG.error("Error occurred: {}", e);
            throw new ServiceException(e);
        }
    }

    /**
     * 根据注解内容创建日志
     * @param context HttpContext
     * @param loggable 注解内容
     * @param result 操作结果
     * @return 日志信息
     */
    private AuditLog createAuditLog(HttpContext context, Loggable loggable, AuditResult result) {
        AuditLog log = null;
        // A null annotation or context yields null, which doAround treats as "record nothing".
        if (null != loggable && null != context) {
            switch (loggable.type()) {
                case SYSTEM_LOG:
                    // A system entry takes the source as it is. An operation entry below passes
                    // both source and target through MessageUtil, as it does the operation.
                    log = new SystemLog(MessageUtil.getMessage(loggable.operation()), loggable.severity(), result,
                            loggable.source());
                    break;
                case OPERATION_LOG:
                    // The user name and the terminal address both come from the servlet request
                    // held by the HttpContext.
                    String userName = HttpUtil.getUserName(context.getHttpServletRequest());
                    String terminal = HttpUtil.getRemoteAddr(context.getHttpServletRequest());
                    log = new OperationLog(MessageUtil.getMessage(loggable.operation()), loggable.severity(), userName,
                            MessageUtil.getMessage(loggable.source()), terminal, MessageUtil.getMessage(loggable.target()), result);
                    break;
                default:
                    LOG.error("Not support log type: #{}#.", loggable.type());
                    // Returning null here skips the detail step below, which would otherwise run
                    // on a null log.
                    return log;
            }

            if (result == AuditResult.SUCCESSFUL) {
                log.setDetail(loggable.sDetail());
            } else {
                log.setDetail(loggable.fDetail());
            }
        }
        return log;
    }
}
