package com.huawei.cloudsop.snb.sdk.diagnosis.log;

import com.huawei.bsp.log.OssLog;

import org.slf4j.Marker;

/**
 * 该类继承OssLog
 * 根据配置文件的配置来确定该对象是否记录日志
 */
public class OpsLogger extends OssLog
{
    /**
     * 构造方法1
     *
     * @param name logger名字
     */
    public OpsLogger(String name)
    {
        super(name);
    }

    /**
     * 构造方法2
     *
     * @param clazz 对应类
     */
    public OpsLogger(Class<?> clazz)
    {
        this(clazz.getName());
    }

    /**
     * 读取配置文件判断操作日志是否开启
     */
    private boolean isLogEnabled()
    {
        // Every log call goes through checkConfig, so it takes the OperationUtilConfig class lock
        // and may reread the configuration files.
        return OperationUtilConfig.isOpsLogEnabled();
    }

    /**
     * 重写logData方法
     *
     * @param marker    标记
     * @param level     日志等级
     * @param message   消息
     * @param argArray  参数数值
     * @param throwable 错误信息
     */
    @Override
    public void logData(Marker marker, int level, String message, Object[] argArray, Throwable throwable)
    {
        // When opslogging is off, the message is dropped before OssLog handles it.
        if (isLogEnabled())
        {
            super.logData(marker, level, message, argArray, throwable);
        }
    }
}
