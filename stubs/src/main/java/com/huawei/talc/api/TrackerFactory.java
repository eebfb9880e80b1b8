/*
 * Stand-in for the platform's tracing TrackerFactory: the tracker of the current thread.
 */
package com.huawei.talc.api;

/**
 * Gives each thread its tracker.
 */
public final class TrackerFactory {
    private static final ThreadLocal<Tracker> TRACKERS = ThreadLocal.withInitial(Tracker::new);

    private TrackerFactory() {
    }

    public static Tracker getCurrentTracker() {
        return TRACKERS.get();
    }
}
