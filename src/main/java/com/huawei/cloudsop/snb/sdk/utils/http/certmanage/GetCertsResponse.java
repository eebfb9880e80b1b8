package com.huawei.cloudsop.snb.sdk.utils.http.certmanage;

import java.util.Arrays;
import java.util.List;

/**
 * description GetCertsResponse
 *
 */
public class GetCertsResponse {

    /**
     * 返回码
     */
    private String retCode;

    /**
     * 错误消息
     */
    private String errorMsg;

    /**
     * 证书信息列表
     */
    private List<CertInfo> data;

    /**
     * @return 返回 retCode
     */
    public String getRetCode() {
        return retCode;
    }

    /**
     * @param retCode 对retCode进行赋值
     */
    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    /**
     * @param retCode 返回码
     * @return 返回 GetCertsResponse
     */
    public GetCertsResponse initRetCode(String retCode) {
        this.retCode = retCode;
        return this;
    }

    /**
     * @param errorMsg 错误消息
     * @return 返回 GetCertsResponse
     */
    public GetCertsResponse initErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    /**
     * @param data 证书信息
     * @return 返回 GetCertsResponse
     */
    public GetCertsResponse initData(CertInfo[] data) {
        // Arrays.asList wraps the given array without copying, so the list is fixed-size and a
        // null array throws NullPointerException.
        this.data = Arrays.asList(data);
        return this;
    }

    /**
     * @return 返回 errorMsg
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * @param errorMsg 对errorMsg进行赋值
     */
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * @return 返回 data
     */
    public CertInfo[] getData() {
        // Each call returns a new array, or null when no data was set.
        return data != null ? data.toArray(new CertInfo[data.size()]) : null;
    }

    /**
     * @param data 对data进行赋值
     */
    public void setData(CertInfo[] data) {
        // Same wrapping as initData: a null array throws, and the list stays fixed-size.
        this.data = Arrays.asList(data);
    }



    @Override
    public String toString() {
        // The text lists every certificate entry through the list's own toString.
        return "GetCertsResponse [retCode=" + retCode + ", errorMsg=" + errorMsg + ", data=" + String.valueOf(data) + "]";
    }
    

}
