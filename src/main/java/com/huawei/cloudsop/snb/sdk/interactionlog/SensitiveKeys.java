package com.huawei.cloudsop.snb.sdk.interactionlog;

import java.util.List;

public class SensitiveKeys{
    //use for request printing and http response printing.
    private List<String> inHeaders;
    //use for request body/restful params/http response body.
    private List<String> inParams;

    public SensitiveKeys(List<String> inHeaders, List<String> inParams) {
        this.inHeaders = inHeaders;
        this.inParams = inParams;
    }

    public List<String> getInHeaders() {
        return inHeaders;
    }

    public List<String> getInParams() {
        return inParams;
    }
}
