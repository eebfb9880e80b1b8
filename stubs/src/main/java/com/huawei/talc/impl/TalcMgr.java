/*
 * Stand-in for the platform's tracing TalcMgr: holds each thread's trace context.
 */
package com.huawei.talc.impl;

import java.util.UUID;

/**
 * Owner of the per-thread trace context; a thread given none gets one with a generated trace id.
 */
public final class TalcMgr {
    private static final TalcMgr INSTANCE = new TalcMgr();

    private final ThreadLocal<TalcThreadCtxExchange> threadLocal = ThreadLocal.withInitial(
        () -> new TalcThreadCtxExchange(UUID.randomUUID().toString().replace("-", "")));

    private TalcMgr() {
    }

    public static TalcMgr getInstance() {
        return INSTANCE;
    }

    /**
     * @return the thread local holding the current thread's context
     */
    public ThreadLocal<TalcThreadCtxExchange> getThreadLocal() {
        return threadLocal;
    }
}
