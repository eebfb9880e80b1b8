/*
 * Stand-in for the platform's remote-service ServiceException: an error with an id (error code),
 * an HTTP status and ExceptionArgs, or one wrapping a cause.
 */
package com.huawei.bsp.remoteservice.exception;

/**
 * Checked error of a service call.
 */
public class ServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String id;

    private final int httpCode;

    private final ExceptionArgs exceptionArgs;

    /**
     * @param id error code
     * @param httpCode HTTP status to answer with
     * @param exceptionArgs description, reason and advice arguments, may be null
     */
    public ServiceException(String id, int httpCode, ExceptionArgs exceptionArgs) {
        super(buildMessage(id, exceptionArgs));
        this.id = id;
        this.httpCode = httpCode;
        this.exceptionArgs = exceptionArgs;
    }

    /**
     * Wraps a cause. A wrapped ServiceException passes on its id, status and arguments.
     *
     * @param cause the cause
     */
    public ServiceException(Throwable cause) {
        super(cause);
        if (cause instanceof ServiceException) {
            ServiceException inner = (ServiceException) cause;
            this.id = inner.getId();
            this.httpCode = inner.getHttpCode();
            this.exceptionArgs = inner.getExceptionArgs();
        } else {
            this.id = null;
            this.httpCode = 0;
            this.exceptionArgs = null;
        }
    }

    private static String buildMessage(String id, ExceptionArgs exceptionArgs) {
        if (exceptionArgs == null || exceptionArgs.getDescArgs() == null) {
            return id;
        }
        return id + ": " + String.join(", ", exceptionArgs.getDescArgs());
    }

    public String getId() {
        return id;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public ExceptionArgs getExceptionArgs() {
        return exceptionArgs;
    }
}
