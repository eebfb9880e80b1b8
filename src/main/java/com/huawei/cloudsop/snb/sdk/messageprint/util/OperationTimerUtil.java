package com.huawei.cloudsop.snb.sdk.messageprint.util;

import java.util.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Runs OperationTimerTask on a java.util.Timer: once at start, then once a day.
 */
@Component
public class OperationTimerUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(OperationTimerUtil.class);

    /**
     * 24 × 3600 × 1000 ms, one day.
     */
    private static final long PERIOD = 86400000L;

    private Timer timer;

    /**
     * Starts the timer; a timer already running is stopped first. A new task is made each time,
     * because a TimerTask once scheduled cannot be scheduled again.
     */
    public synchronized void startTimer() {
        stopTimer();
        timer = new Timer("OperationTimer", true);
        timer.schedule(new OperationTimerTask(), 0L, PERIOD);
        LOGGER.info("operation timer started");
    }

    /**
     * Cancels the timer and its task; nothing happens when it is not running.
     */
    public synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            LOGGER.info("operation timer stopped");
        }
    }
}
