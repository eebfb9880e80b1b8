/*
 * Around advice for methods marked with I18n. It runs the method, passes the result through
 * I18nTranslator with the language from DefaultEnvUtil.getOssLang() and the annotation's dbName,
 * and returns the translated value. String results are translated as they are. Any other result is
 * serialized to JSON, translated as text, and parsed back into the annotation's type.
 */
package com.huawei.cloudsop.snb.sdk.utils.i18n.servicemonitor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 自定义注解的切面
 *
 */
@Aspect
public class I18nAspect {

    private static final OssLog LOG = OssLogFactory.getLog(I18nAspect.class);

    @Autowired
    private I18nTranslator i18nTranslator;

    /**
     * 功能描述 aop处理方法
     *
     * @param joinPoint 切点
     * @param i18n 注解
     * @return java.lang.Object  处理后的返回值
     */
    @Around("@annotation(i18n)")
    public Object doAround(ProceedingJoinPoint joinPoint, I18n i18n) throws Throwable {
        try {
            Object retValue = joinPoint.proceed();
            if (null != retValue) {
                if (String.class.isInstance(retValue)) {
                    // The returned String is used directly as the FreeMarker template text.
                    return i18nTranslator.translate(String.valueOf(retValue), DefaultEnvUtil.getOssLang()
                            , i18n.dbName());
                } else {
                    // Serializing lets placeholders inside field values be translated. Parsing
                    // back uses i18n.type(), so that type must be assignable to the advised
                    // method's return type.
                    String afterString = i18nTranslator.translate(JSON.toJSONString(retValue),
                            DefaultEnvUtil.getOssLang(), i18n.dbName());
                    return JSON.parseObject(afterString, i18n.type());
                }
            } else {
                LOG.warn("Return value is null, return directly");
                // A null result skips translation and is returned as null.
                return null;
            }

        } catch (JSONException exception) {
            LOG.error("Parse return value error.");
            // Both handlers only log and rethrow the same exception, so callers still see the
            // failure.
            throw exception;
        } catch (ServiceException exception) {
            LOG.error("Exception occurred. Abort i18n");
            throw exception;
        }
    }
}
