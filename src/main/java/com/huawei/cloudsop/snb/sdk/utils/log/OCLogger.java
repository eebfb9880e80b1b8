package com.huawei.cloudsop.snb.sdk.utils.log;

import org.apache.log4j.Level;
import org.apache.logging.slf4j.Log4jLogger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;
import org.slf4j.spi.LocationAwareLogger;

/**
 * 基于slf4j的日志实现类
 * 
 */
public class OCLogger implements Logger {
    
    private static final int MAX_COUNT = 4;
    
    private static final String FQCN = OCLogger.class.getName();
    
    private transient org.slf4j.Logger logger = null;
    
    
    public OCLogger() {
        this(OCLogger.class);
    }
    
    /**
     * 传入字符串
     * @param name 类名
     */
    public OCLogger(String name) {
        this.logger = LoggerFactory.getLogger(name);
    }
    
    /**
     * 传入Class对象
     * @param clazz Class对象
     */
    public OCLogger(Class<?> clazz) {
        // The logger name is the fully qualified class name, which matches what
        // OCLoggerFactory.getLogger(Class) uses as its cache key.
        this(clazz.getName());
    }
    
    @Override
    public boolean isDebugEnabled() {
        return this.logger.isDebugEnabled();
    }
    
    @Override
    public boolean isErrorEnabled() {
        return this.logger.isErrorEnabled();
    }
    
    @Override
    public boolean isFatalEnabled() {
        // slf4j has no FATAL level, so fatal output is enabled exactly when ERROR is.
        return this.logger.isErrorEnabled();
    }
    
    @Override
    public boolean isInfoEnabled() {
        return this.logger.isInfoEnabled();
    }
    
    @Override
    public boolean isTraceEnabled() {
        return this.logger.isTraceEnabled();
    }
    
    @Override
    public boolean isWarnEnabled() {
        return this.logger.isWarnEnabled();
    }
    
    @Override
    public void trace(String message, Throwable exception) {
        if (isTraceEnabled()) {
            logData(null, LocationAwareLogger.TRACE_INT, message, null, exception);
        }
    }
    
    @Override
    public void debug(String message, Throwable exception) {
        if (isDebugEnabled()) {
            logData(null, LocationAwareLogger.DEBUG_INT, message, null, exception);
        }
    }
    
    @Override
    public void info(String message, Throwable exception) {
        if (isInfoEnabled()) {
            logData(null, LocationAwareLogger.INFO_INT, message, null, exception);
        }
    }
    
    @Override
    public void warn(String message, Throwable exception) {
        if (isWarnEnabled()) {
            logData(null, LocationAwareLogger.WARN_INT, message, null, exception);
        }
    }
    
    @Override
    public void error(String message, Throwable exception) {
        if (isErrorEnabled()) {
            logData(null, LocationAwareLogger.ERROR_INT, message, null, exception);
        }
    }
    
    @Override
    public void fatal(String message, Throwable exception) {
        if (isFatalEnabled()) {
            // Fatal entries go out at ERROR level, and the FATAL marker is what tells them apart
            // from plain errors.
            Marker fatal = MarkerFactory.getMarker("FATAL");
            logData(fatal, LocationAwareLogger.ERROR_INT, message, null, exception);
        }
    }

    @Override
    public void methodEntry(Object... params) {
        methodAction("entry:", params);
    }

    @Override
    public void methodExit(Object... params) {
        methodAction("exit:", params);
    }

    /**
     * The message is the action followed by each param and ", ". For example, params ("a", 3) give
     * "entry:a, 3, ", and a null array gives just "entry:". All of this is skipped unless DEBUG is
     * enabled.
     */
    private void methodAction(String action, Object... params) {
        if (isDebugEnabled()) {
            StringBuilder sb = new StringBuilder(action);
            if (params != null) {
                for (Object param : params) {
                    sb.append(param).append(", ");
                }
            }
            logData(null, LocationAwareLogger.DEBUG_INT, sb.toString(), null, null);
        }
    }

    // 获取日志等级
    
    /**
     * @return return current level of the logger 
     */
    public String getLevelString() {
        // Level queries and changes act only when the slf4j logger is backed by log4j, on the log4j
        // Logger of the same name. Otherwise the getters return "" or 0 and the setters do nothing.
        if (this.logger instanceof Log4jLogger) {
            org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(this.logger.getName());
            return log.getEffectiveLevel().toString();
        }
        return "";
    }
    
    /**
     * @return return current level of the logger 
     */
    public int getLevelInt() {
        if (this.logger instanceof Log4jLogger) {
            org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(this.logger.getName());
            // This returns log4j's own integer for the level, which is a different scale from the
            // 0 to 4 index accepted by setLevel(int).
            return log.getEffectiveLevel().toInt();
        }
        return 0;
    }
    
    // 设置日志等级
    /**
     * @param slevel to set
     */
    public void setLevel(String slevel) {
        if (this.logger instanceof Log4jLogger) {
            org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(this.logger.getName());
            log.setLevel(Level.toLevel(slevel));
        }
    }
    
    /**
     * @param ilevel to set
     */
    public void setLevel(int ilevel) {
        // Indexes 0 to 4 map to DEBUG through FATAL, for example 2 gives "WARN". Any other value
        // gives "NONE".
        String slevel = OMSLogLevel.levelFromInt(ilevel);
        setLevel(slevel);
    }
    
    /**
     * 记录普通日志
     * @param message 自定义message
     */
    @Override
    public void trace(String message) {
        logData(null, LocationAwareLogger.TRACE_INT, message, null, null);
    }
    
    /**
     * 记录普通日志
     * @param message 自定义message
     */
    @Override
    public void debug(String message) {
        if (isDebugEnabled()) {
            logData(null, LocationAwareLogger.DEBUG_INT, message, null, null);
        }
    }
    
    /**
     * 记录普通日志
     * @param message 自定义message
     */
    @Override
    public void info(String message) {
        if (isInfoEnabled()) {
            logData(null, LocationAwareLogger.INFO_INT, message, null, null);
        }
    }
    
    /**
     * 记录普通日志
     * @param message 自定义message
     */
    @Override
    public void warn(String message) {
        if (isWarnEnabled()) {
            logData(null, LocationAwareLogger.WARN_INT, message, null, null);
        }
    }
    
    /**
     * 记录普通日志
     * @param message 自定义message
     */
    @Override
    public void error(String message) {
        if (isErrorEnabled()) {
            logData(null, LocationAwareLogger.ERROR_INT, message, null, null);
        }
    }
    
    /**
     * 记录普通日志
     * @param message 自定义message
     */
    @Override
    public void fatal(String message) {
        if (isFatalEnabled()) {
            Marker fatal = MarkerFactory.getMarker("FATAL");
            logData(fatal, LocationAwareLogger.ERROR_INT, message, null, null);
        }
    }
    
    /**
     * 记录普通日志
     * @param format format括号
     * @param argArray va_list
     */
    @Override
    public void trace(String format, Object... argArray) {
        if (isTraceEnabled()) {
            logData(null, LocationAwareLogger.TRACE_INT, format, argArray, null);
        }
    }
    
    /**
     * 记录普通日志
     * @param format format括号
     * @param arg1 the first argument
     * @param arg2 the second argument
     */
    @Override
    public void trace(String format, Object arg1, Object arg2) {
        if (isTraceEnabled()) {
            // The fixed-argument overloads wrap their values in an array so that every variant
            // shares the same formatting path in logData.
            logData(null, LocationAwareLogger.TRACE_INT, format, new Object[] {arg1, arg2}, null);
        }
    }
    
    /**
     * 记录普通日志
     * @param format format括号
     * @param arg the argument
     */
    @Override
    public void trace(String format, Object arg) {
        if (isTraceEnabled()) {
            logData(null, LocationAwareLogger.TRACE_INT, format, new Object[] {arg}, null);
        }
    }
    
    /**
     * 记录普通日志
     * @param format format括号
     * @param argArray va_list
     */
    @Override
    public void debug(String format, Object... argArray) {
        if (isDebugEnabled()) {
            logData(null, LocationAwareLogger.DEBUG_INT, format, argArray, null);
        }
    }
    
    /**
     * 记录普通日志
     * @param format format括号
     * @param arg1 the first argument
     * @param arg2 the second argument
     */
    @Override
    public void debug(String format, Object arg1, Object arg2) {
        if (isDebugEnabled()) {
            logData(null, LocationAwareLogger.DEBUG_INT, format, new Object[] {arg1, arg2}, null);
        }
    }
    
    /**
     * 记录普通日志
     * @param format format括号
     * @param arg the argument
     */
    @Override
    public void debug(String format, Object arg) {
        if (isDebugEnabled()) {
            logData(null, LocationAwareLogger.DEBUG_INT, format, new Object[] {arg}, null);
        }
    }
    
    /**
     * 记录普通日志
     * @param format format括号
     * @param argArray va_list
     */
    @Override
    public void info(String format, Object... argArray) {
        if (isInfoEnabled()) {
            logData(null, LocationAwareLogger.INFO_INT, format, argArray, null);
        }
    }
    
    /**
     * 记录普通日志
     * @param format format括号
     * @param arg1 the first argument
     * @param arg2 the second argument
     */
    @Override
    public void info(String format, Object arg1, Object arg2) {
        if (isInfoEnabled()) {
            logData(null, LocationAwareLogger.INFO_INT, format, new Object[] {arg1, arg2}, null);
        }
    }
    
    /**
     * 记录普通日志
     * @param format format括号
     * @param arg the argument
     */
    @Override
    public void info(String format, Object arg) {
        if (isInfoEnabled()) {
            logData(null, LocationAwareLogger.INFO_INT, format, new Object[] {arg}, null);
        }
    }
    
    /**
     * 记录普通日志
     * @param format format括号
     * @param argArray va_list
     */
    @Override
    public void warn(String format, Object... argArray) {
        if (isWarnEnabled()) {
            logData(null, LocationAwareLogger.WARN_INT, format, argArray, null);
        }
    }
    
    /**
     * 记录普通日志
     * @param format format括号
     * @param arg1 the first argument
     * @param arg2 the second argument
     */
    @Override
    public void warn(String format, Object arg1, Object arg2) {
        if (isWarnEnabled()) {
            logData(null, LocationAwareLogger.WARN_INT, format, new Object[] {arg1, arg2}, null);
        }
    }
    
    /**
     * 记录普通日志
     * @param format format括号
     * @param arg the argument
     */
    @Override
    public void warn(String format, Object arg) {
        if (isWarnEnabled()) {
            logData(null, LocationAwareLogger.WARN_INT, format, new Object[] {arg}, null);
        }
    }
    
    /**
     * 记录普通日志
     * @param format format括号
     * @param argArray va_list
     */
    @Override
    public void error(String format, Object... argArray) {
        if (isErrorEnabled()) {
            logData(null, LocationAwareLogger.ERROR_INT, format, argArray, null);
        }
    }
    
    /**
     * 记录普通日志
     * @param format format括号
     * @param arg1 the first argument
     * @param arg2 the second argument
     */
    @Override
    public void error(String format, Object arg1, Object arg2) {
        if (isErrorEnabled()) {
            logData(null, LocationAwareLogger.ERROR_INT, format, new Object[] {arg1, arg2}, null);
        }
    }
    
    /**
     * 记录普通日志
     * @param format format括号
     * @param arg the argument
     */
    @Override
    public void error(String format, Object arg) {
        if (isErrorEnabled()) {
            logData(null, LocationAwareLogger.ERROR_INT, format, new Object[] {arg}, null);
        }
    }
    
    /**
     * 记录普通日志
     * @param format format括号
     * @param argArray va_list
     */
    @Override
    public void fatal(String format, Object... argArray) {
        if (isFatalEnabled()) {
            Marker fatal = MarkerFactory.getMarker("FATAL");
            logData(fatal, LocationAwareLogger.ERROR_INT, format, argArray, null);
        }
    }
    
    /**
     * 记录普通日志
     * @param format format括号
     * @param arg1 the first argument
     * @param arg2 the second argument
     */
    @Override
    public void fatal(String format, Object arg1, Object arg2) {
        if (isFatalEnabled()) {
            Marker fatal = MarkerFactory.getMarker("FATAL");
            logData(fatal, LocationAwareLogger.ERROR_INT, format, new Object[] {arg1, arg2}, null);
        }
    }
    
    /**
     * 记录普通日志
     * @param format format括号
     * @param arg the argument
     */
    @Override
    public void fatal(String format, Object arg) {
        if (isFatalEnabled()) {
            Marker fatal = MarkerFactory.getMarker("FATAL");
            logData(fatal, LocationAwareLogger.ERROR_INT, format, new Object[] {arg}, null);
        }
    }
    
    /**
     * 日志打印函数
     * @param marker 日志标记
     * @param level 日志级别
     * @param message Log消息体
     * @param argArray Log消息参数
     * @param exception Log异常信息
     */
    public void logData(
        Marker marker, int level, String message, Object[] argArray, Throwable exception) {
        // Output happens only when the slf4j backend is location aware; with any other backend the
        // call produces nothing.
        if (this.logger instanceof LocationAwareLogger) {
            LocationAwareLogger ll = (LocationAwareLogger) this.logger;
            String messageTemp = message;
            Throwable thrown = exception;
            
            // Placeholders are filled here in slf4j "{}" style, for example "a={} b={}" with {1,
            // 2} becomes "a=1 b=2". With a null array the message is passed through untouched.
            if (argArray != null) {
                FormattingTuple ft = MessageFormatter.arrayFormat(messageTemp, argArray);
                messageTemp = ft.getMessage();
                thrown = (thrown == null) ? ft.getThrowable() : thrown;
            }
            
            // FQCN lets the backend skip this wrapper's frames, so the reported location is the
            // caller of this class rather than logData.
            ll.log(marker, FQCN, level, messageTemp, null, thrown);
        }
    }
    
    /**
     * Utils for OMSLog Control definition
     */
    private static class OMSLogLevel {
        /**
         * The order is significant because the position in this array is the level index used by
         * levelFromInt.
         */
        private static final String[] LEVEL_STRINGS =
            {"DEBUG", "INFO", "WARN", "ERROR", "FATAL"};
        
        /**
         * @param level origin input, it should be between 0 to 4
         * @return string to its level
         */
        private static String levelFromInt(final int level) {
            String levelStr = "NONE";
            // MAX_COUNT is the last valid index of LEVEL_STRINGS, so this check keeps the array
            // access in range.
            if (level >= 0 && level <= MAX_COUNT) {
                levelStr = LEVEL_STRINGS[level];
            }
            return levelStr;
        }
    }
}
