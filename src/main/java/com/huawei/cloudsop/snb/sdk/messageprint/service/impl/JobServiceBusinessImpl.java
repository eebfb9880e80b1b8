/*
 * Spring bean whose start and stop tie OperationTimerUtil's timer to the bean's lifetime: the
 * timer is started once the bean is set up and stopped before it is destroyed.
 */
package com.huawei.cloudsop.snb.sdk.messageprint.service.impl;

import com.huawei.cloudsop.snb.sdk.messageprint.service.inf.IJobServiceBusiness;
import com.huawei.cloudsop.snb.sdk.messageprint.util.OperationTimerUtil;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("JobServiceBusinessImpl")
public class JobServiceBusinessImpl implements IJobServiceBusiness {

    @Resource
    private OperationTimerUtil operationTimerUtil;

    /**
     * Runs after injection, so operationTimerUtil is set by the time startTimer is called.
     */
    @PostConstruct
    @Override
    public void start() {
        operationTimerUtil.startTimer();
    }

    @PreDestroy
    @Override
    public void stop() {
        operationTimerUtil.stopTimer();
    }
}
