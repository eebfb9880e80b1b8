/*
 * Stand-in for the platform's tracing TalcMgr: holds each thread's trace context.
 */
package com.huawei.talc.impl;

/**
 * Owner of the per-thread trace context; a thread has none until one is set.
 */
public final class TalcMgr {
    private static final TalcMgr INSTANCE = new TalcMgr();

    private final ThreadLocal<TalcThreadCtxExchange> threadLocal = new ThreadLocal<>();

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
