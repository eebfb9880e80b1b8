package com.huawei.cloudsop.snb.sdk.utils.log;

/**
 * 日志点类
 * 
 */
public interface Logger {
    /**
     * @return true if enabled
     */
    boolean isDebugEnabled();
    
    /**
     * @return true if enabled
     */
    boolean isErrorEnabled();
    
    /**
     * @return true if enabled
     */
    boolean isFatalEnabled();
    
    /**
     * @return true if enabled
     */
    boolean isInfoEnabled();
    
    /**
     * @return true if enabled
     */
    boolean isTraceEnabled();
    
    /**
     * @return true if enabled
     */
    boolean isWarnEnabled();
    
    /**
     * 记录异常日志
     * @param message 自定义message
     * @param exception 出错的异常堆栈
     */
    void trace(String message, Throwable exception);
    
    /**
     * 记录异常日志
     * @param message 自定义message
     * @param exception 异常信息
     */
    void debug(String message, Throwable exception);
    
    /**
     * 记录异常日志
     * @param message 自定义message
     * @param exception 异常信息
     */
    void info(String message, Throwable exception);
    
    /**
     * 记录异常日志
     * @param message 自定义message
     * @param exception 异常信息
     */
    void warn(String message, Throwable exception);
    
    /**
     * 记录异常日志
     * @param message 自定义message
     * @param exception 异常信息
     */
    void error(String message, Throwable exception);
    
    /**
     * 记录异常日志
     * @param message 自定义message
     * @param exception 异常信息
     */
    void fatal(String message, Throwable exception);
    
    /**
     * 记录普通日志
     * @param message 自定义message
     */
    void trace(String message);
    
    /**
     * 记录普通日志
     * @param message 自定义message
     */
    void debug(String message);
    
    /**
     * 记录普通日志
     * @param message 自定义message
     */
    void info(String message);
    
    /**
     * 记录普通日志
     * @param message 自定义message
     */
    void warn(String message);
    
    /**
     * 记录普通日志
     * @param message 自定义message
     */
    void error(String message);
    
    /**
     * 记录普通日志
     * @param message 自定义message
     */
    void fatal(String message);
    
    /**
     * 记录格式化日志
     * @param format format括号
     * @param argArray va_list
     */
    void trace(String format, Object... argArray);
    
    /**
     * 记录格式化日志
     * @param format format括号
     * @param arg1 the first argument
     * @param arg2 the second argument
     */
    void trace(String format, Object arg1, Object arg2);
    
    /**
     * 记录格式化日志
     * @param format format括号
     * @param arg the argument
     */
    void trace(String format, Object arg);
    
    /**
     * 记录格式化日志
     * @param format format括号
     * @param argArray va_list
     */
    void debug(String format, Object... argArray);
    
    /**
     * 记录格式化日志
     * @param format format括号
     * @param arg1 the first argument
     * @param arg2 the second argument
     */
    void debug(String format, Object arg1, Object arg2);
    
    /**
     * 记录格式化日志
     * @param format format括号
     * @param arg the argument
     */
    void debug(String format, Object arg);
    
    /**
     * 记录格式化日志
     * @param format format括号
     * @param argArray va_list
     */
    void info(String format, Object... argArray);
    
    /**
     * 记录格式化日志
     * @param format format括号
     * @param arg1 the first argument
     * @param arg2 the second argument
     */
    void info(String format, Object arg1, Object arg2);
    
    /**
     * 记录格式化日志
     * @param format format括号
     * @param arg the argument
     */
    void info(String format, Object arg);
    
    /**
     * 记录格式化日志
     * @param format format括号
     * @param argArray va_list
     */
    void warn(String format, Object... argArray);
    
    /**
     * 记录格式化日志
     * @param format format括号
     * @param arg1 the first argument
     * @param arg2 the second argument
     */
    void warn(String format, Object arg1, Object arg2);
    
    /**
     * 记录格式化日志
     * @param format format括号
     * @param arg the argument
     */
    void warn(String format, Object arg);
    
    /**
     * 记录格式化日志
     * @param format format括号
     * @param argArray va_list
     */
    void error(String format, Object... argArray);
    
    /**
     * 记录格式化日志
     * @param format format括号
     * @param arg1 the first argument
     * @param arg2 the second argument
     */
    void error(String format, Object arg1, Object arg2);
    
    /**
     * 记录格式化日志
     * @param format format括号
     * @param arg the argument
     */
    void error(String format, Object arg);
    
    /**
     * 记录格式化日志
     * @param format format括号
     * @param argArray va_list
     */
    void fatal(String format, Object... argArray);
    
    /**
     * 记录格式化日志
     * @param format format括号
     * @param arg1 the first argument
     * @param arg2 the second argument
     */
    void fatal(String format, Object arg1, Object arg2);
    
    /**
     * 记录格式化日志
     * @param format format括号
     * @param arg the argument
     */
    void fatal(String format, Object arg);

    /**
     * Log a message at the DEBUG level including the specified parameters
     * @param params params
     */
    void methodEntry(Object... params);

    /**
     * Log a message at the DEBUG level including the specified parameters
     * @param params params
     */
    void methodExit(Object... params);
}
