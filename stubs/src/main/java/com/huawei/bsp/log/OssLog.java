/*
 * Stand-in for the platform's OssLog: a named logger over slf4j. Every log call goes through the
 * overridable logData, so a subclass can filter or redirect all of them.
 */
package com.huawei.bsp.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.helpers.MessageFormatter;
import org.slf4j.spi.LocationAwareLogger;

/**
 * Logger with {} placeholders; levels are slf4j's LocationAwareLogger levels.
 */
public class OssLog {
    private static final String FQCN = OssLog.class.getName();

    private final Logger logger;

    public OssLog(String name) {
        this.logger = LoggerFactory.getLogger(name);
    }

    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public void debug(String message) {
        logData(null, LocationAwareLogger.DEBUG_INT, message, null, null);
    }

    public void debug(String format, Object... args) {
        logData(null, LocationAwareLogger.DEBUG_INT, format, args, null);
    }

    public void debug(String message, Throwable throwable) {
        logData(null, LocationAwareLogger.DEBUG_INT, message, null, throwable);
    }

    public void info(String message) {
        logData(null, LocationAwareLogger.INFO_INT, message, null, null);
    }

    public void info(String format, Object... args) {
        logData(null, LocationAwareLogger.INFO_INT, format, args, null);
    }

    public void info(String message, Throwable throwable) {
        logData(null, LocationAwareLogger.INFO_INT, message, null, throwable);
    }

    public void warn(String message) {
        logData(null, LocationAwareLogger.WARN_INT, message, null, null);
    }

    public void warn(String format, Object... args) {
        logData(null, LocationAwareLogger.WARN_INT, format, args, null);
    }

    public void warn(String message, Throwable throwable) {
        logData(null, LocationAwareLogger.WARN_INT, message, null, throwable);
    }

    public void error(String message) {
        logData(null, LocationAwareLogger.ERROR_INT, message, null, null);
    }

    public void error(String format, Object... args) {
        logData(null, LocationAwareLogger.ERROR_INT, format, args, null);
    }

    public void error(String message, Throwable throwable) {
        logData(null, LocationAwareLogger.ERROR_INT, message, null, throwable);
    }

    /**
     * Writes one record; every log method of this class ends here.
     *
     * @param marker slf4j marker, may be null
     * @param level a LocationAwareLogger level (TRACE_INT ... ERROR_INT)
     * @param message message with {} placeholders
     * @param argArray placeholder values, may be null; a trailing Throwable not used by a
     *        placeholder is logged as the throwable
     * @param throwable throwable to log, may be null
     */
    public void logData(Marker marker, int level, String message, Object[] argArray, Throwable throwable) {
        if (!isEnabled(marker, level)) {
            return;
        }
        if (logger instanceof LocationAwareLogger) {
            ((LocationAwareLogger) logger).log(marker, FQCN, level, message, argArray, throwable);
            return;
        }
        String text = MessageFormatter.arrayFormat(message, argArray).getMessage();
        Throwable thrown = throwable != null ? throwable : MessageFormatter.getThrowableCandidate(argArray);
        switch (level) {
            case LocationAwareLogger.TRACE_INT:
                logger.trace(marker, text, thrown);
                break;
            case LocationAwareLogger.DEBUG_INT:
                logger.debug(marker, text, thrown);
                break;
            case LocationAwareLogger.INFO_INT:
                logger.info(marker, text, thrown);
                break;
            case LocationAwareLogger.WARN_INT:
                logger.warn(marker, text, thrown);
                break;
            default:
                logger.error(marker, text, thrown);
                break;
        }
    }

    private boolean isEnabled(Marker marker, int level) {
        if (marker == null) {
            return isEnabled(level);
        }
        switch (level) {
            case LocationAwareLogger.TRACE_INT:
                return logger.isTraceEnabled(marker);
            case LocationAwareLogger.DEBUG_INT:
                return logger.isDebugEnabled(marker);
            case LocationAwareLogger.INFO_INT:
                return logger.isInfoEnabled(marker);
            case LocationAwareLogger.WARN_INT:
                return logger.isWarnEnabled(marker);
            default:
                return logger.isErrorEnabled(marker);
        }
    }

    private boolean isEnabled(int level) {
        switch (level) {
            case LocationAwareLogger.TRACE_INT:
                return logger.isTraceEnabled();
            case LocationAwareLogger.DEBUG_INT:
                return logger.isDebugEnabled();
            case LocationAwareLogger.INFO_INT:
                return logger.isInfoEnabled();
            case LocationAwareLogger.WARN_INT:
                return logger.isWarnEnabled();
            default:
                return logger.isErrorEnabled();
        }
    }
}
