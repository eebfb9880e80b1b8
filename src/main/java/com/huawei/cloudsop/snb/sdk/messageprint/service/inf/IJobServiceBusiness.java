/*
 * Contract for a background job that can be started and stopped.
 */
package com.huawei.cloudsop.snb.sdk.messageprint.service.inf;

public interface IJobServiceBusiness {
    void start();

    void stop();
}
