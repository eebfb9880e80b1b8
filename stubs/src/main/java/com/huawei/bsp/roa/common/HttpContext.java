/*
 * Stand-in for the platform's ROA HttpContext: the context of one REST request, wrapping its
 * servlet request.
 */
package com.huawei.bsp.roa.common;

import javax.servlet.http.HttpServletRequest;

/**
 * Context of a REST request.
 */
public class HttpContext {
    private final HttpServletRequest httpServletRequest;

    public HttpContext(HttpServletRequest httpServletRequest) {
        this.httpServletRequest = httpServletRequest;
    }

    public HttpServletRequest getHttpServletRequest() {
        return httpServletRequest;
    }
}
