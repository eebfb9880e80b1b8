/*
 * Holds one error entry, made of a code, a message and a type, as a mutable bean. Jackson fills it
 * through the no-argument constructor and the setters, and skips any JSON property it does not
 * know.
 */
package com.huawei.cloudsop.snb.sdk.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One error entry of a Response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorData {
    private String errorCode;

    private String errorMessage;

    private String errorType;

    /**
     * Jackson needs this to build the object empty before it calls the setters.
     */
    public ErrorData() {

    }

    /**
     * All three values are stored as given, with no null or format check.
     */
    public ErrorData(String errorCode, String errorMessage, String errorType) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorType = errorType;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }
}
