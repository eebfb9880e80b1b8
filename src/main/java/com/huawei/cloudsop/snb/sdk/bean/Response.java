/*
 * Response is a JSON-mapped result envelope that carries a numeric return code twice (retCode and
 * returnCode), an optional list of ErrorData entries, an optional data payload and optional
 * headers. Every constructor writes the same code into both code fields, while the setters change
 * them one at a time, so the two only drift apart through setters. Jackson ignores unknown
 * properties on read and leaves out error, data and headers when they are null.
 */
package com.huawei.cloudsop.snb.sdk.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.cloudsop.snb.sdk.enums.ErrorType;
import com.huawei.cloudsop.snb.sdk.enums.RetCode;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Response{
    private int retCode = 0;
    private int returnCode = 0;

    @JsonProperty("error")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<ErrorData> error = null;

    @JsonProperty("data")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Object data = null;

    @JsonProperty("headers")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Object headers = null;

    /**
     * The no-argument form leaves both codes at 0 and lets Jackson build the object before it
     * fills in the fields.
     */
    public Response() {

    }

    public Response(int returnCode, Object data) {
        this.returnCode = returnCode;
        this.retCode = returnCode;
        this.data = data;
    }

    public Response(int returnCode, Object data, Object headers) {
        this.returnCode = returnCode;
        this.retCode = returnCode;
        this.data = data;
        this.headers = headers;
    }

    public Response(int returnCode) {
        this.retCode = returnCode;
        this.returnCode = returnCode;
    }

    public Response(int returnCode, String errorCode, String errorMsg, String errorType) {
        this.retCode = returnCode;
        this.returnCode = returnCode;
        this.error = new ArrayList<>();
        ErrorData errorData = new ErrorData(errorCode, errorMsg, errorType);
        error.add(errorData);
    }

    /**
     * Takes the code from the RetCode enum through getCode(). A null errorType is allowed here and
     * gives an ErrorData with a null type.
     */
    public Response(RetCode returnCode, String errorCode, String errorMsg, ErrorType errorType) {
        this.retCode = returnCode.getCode();
        this.returnCode = returnCode.getCode();
        this.error = new ArrayList<>();
        ErrorData errorData = new ErrorData(errorCode, errorMsg, errorType == null ? null : errorType.getType());
        error.add(errorData);
    }

    public static Response createSuccessResult() {
        return new Response(RetCode.SUCCESS.getCode());
    }

    /**
     * The argument order differs from the constructor it calls: errorType comes second here and
     * fourth there. errorType must not be null, because getType() is called on it directly.
     */
    public static Response createErrorResult(int returnCode, ErrorType errorType, String errorCode, String errorMsg) {
        return new Response(returnCode, errorCode, errorMsg, errorType.getType());
    }

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public List<ErrorData> getError() {
        return error;
    }

    public void setError(List<ErrorData> error) {
        this.error = error;
    }

    public Object getHeaders() {
        return headers;
    }

    public void setHeaders(Object headers) {
        this.headers = headers;
    }

}
