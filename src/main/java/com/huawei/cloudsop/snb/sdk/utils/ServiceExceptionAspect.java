/*
 * Spring aspect that trims the stack traces of ServiceException instances thrown from public
 * service methods. Frames are kept or dropped by class-name rules read once from
 * customize_exception_trace.properties under the app root. The static block fills the include and
 * exclude lists from the comma-separated "include" and "exclude" properties. afterThrowing then
 * walks the exception and its causes and replaces each trace with the frames that pass the rules.
 * If the file cannot be read, the lists stay null and the aspect changes nothing.
 */
package com.huawei.cloudsop.snb.sdk.utils;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.collections4.CollectionUtils;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@Aspect
public class ServiceExceptionAspect
{
    private static final Logger LOG = LoggerFactory.getLogger(ServiceExceptionAspect.class);

    private static final String CUSTOMIZE_EXCEPTION_PATH = DefaultEnvUtil.getAppRoot() + File.separator + "etc"
        + File.separator + "customize_exception_trace.properties";

    private static List<String> excludeTraceList;

    private static List<String> includeTraceList;

    /**
     * Limits how far down the cause chain trimming goes: causes beyond the eighth keep their full
     * traces.
     */
    private static int MAX_DEPTH = 8;
    //根据配置文件加载对应的异常调用栈过滤列表
    static
    {
        String exceptionPath = Normalizer.normalize(CUSTOMIZE_EXCEPTION_PATH, Normalizer.Form.NFKC);
        LOG.info("start load exception config from file: {}.", exceptionPath);
        Properties prop = new Properties();
        try (FileInputStream fis = new FileInputStream(exceptionPath))
        {
            prop.load(fis);
            excludeTraceList = getTraceListFrom(prop, "exclude");
            includeTraceList = getTraceListFrom(prop, "include");
            LOG.info("finish load exception config file.");
        }
        catch (IOException e)
        {
            LOG.error("failed to load exception config file.");
        }

    }

    private static List<String> getTraceListFrom(Properties prop, String ruleName)
    {
        String traceItem = prop.getProperty(ruleName);
        if (org.eclipse.jetty.util.StringUtil.isBlank(traceItem))
        {
            LOG.info("{} item is not exist in config file.", ruleName);
            return new ArrayList<>();
        }
        // Entries are used exactly as written, so "a, b" yields "a" and " b" with its leading
        // space.
        String[] array = traceItem.split(",");

        return Arrays.asList(array);
    }

    // 在app的返回service层 方法的外面添加切面方法.
    @AfterThrowing(throwing = "exception", pointcut = "execution(public * com.huawei.ies.*.service.*.*(..)) "
        + " || execution(public * com.huawei.cloudsop.*.service.*.*(..))")
    public void afterThrowing(Throwable exception)
    {
        // With neither list configured, or after a failed load, nothing is altered.
        if (CollectionUtils.isEmpty(excludeTraceList) && CollectionUtils.isEmpty(includeTraceList))
        {
            return;
        }
        if (exception instanceof ServiceException)
        {
            int depth = 0;
            cutServiceException(exception, depth);
        }

    }

    private void cutServiceException(Throwable exception, int depth)
    {
        // Causes are trimmed before this exception's own trace, deepest first.
        if (exception.getCause() != null && depth < MAX_DEPTH)
        {
            cutServiceException(exception.getCause(), depth + 1);
        }
        StackTraceElement[] traceList = exception.getStackTrace();
        //移除不被允许打印的异常调用栈
        List<StackTraceElement> shoterTraceList = new ArrayList<>();
        for (StackTraceElement trace : traceList)
        {
            if (ifKeepExceptionTrace(trace))
            {
                shoterTraceList.add(trace);
            }
        }

        StackTraceElement[] shoterTraceArray = shoterTraceList.toArray(new StackTraceElement[0]);
        if (shoterTraceArray.length == 0)
        {
            // When the filter would remove every frame, the original trace is left in place rather
            // than emptied.
            return;
        }

        exception.setStackTrace(shoterTraceArray);
    }

    private boolean ifKeepExceptionTrace(StackTraceElement trace)
    {
        // A non-empty include list wins and the exclude list is then ignored; e.g. include
        // "com.huawei" keeps only frames whose class name contains that text.
        if (CollectionUtils.isNotEmpty(includeTraceList))
        {
            return ifMatchRule(trace, includeTraceList);
        }
        else if (CollectionUtils.isNotEmpty(excludeTraceList))
        {
            return !ifMatchRule(trace, excludeTraceList);
        }
        return true;
    }

    private boolean ifMatchRule(StackTraceElement trace, List<String> ruleTraceList)
    {
        for (String target : ruleTraceList)
        {
            // This is a substring match on the fully qualified class name, so "service" also
            // matches "com.x.serviceimpl.Foo".
            if (trace.getClassName().contains(target))
            {
                return true;
            }
        }

        return false;
    }
}
