package com.huawei.cloudsop.demo.service;

import com.huawei.bsp.remoteservice.exception.ServiceException;

/**
 * A service-layer bean of a service named "demo", as ServiceExceptionAspect's pointcut expects.
 */
public class DemoService {
    public void fail() throws ServiceException {
        throw new ServiceException(new ServiceException("demo.inner", 500, null));
    }
}
