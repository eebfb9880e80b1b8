/*
 * Stand-in for the platform's ROA Restful client interface: REST calls to a path, on the host and
 * port of the options or, without options, on the internal router (setting IR_ADDRESS).
 */
package com.huawei.bsp.roa.util.restclient;

import com.huawei.bsp.remoteservice.exception.ServiceException;

/**
 * REST client. A call that cannot reach its target throws {@link ServiceException}; any HTTP
 * answer, error statuses included, comes back as a {@link RestfulResponse}.
 */
public interface Restful {
    RestfulResponse get(String path, RestfulParametes parametes) throws ServiceException;

    RestfulResponse get(String path, RestfulParametes parametes, RestfulOptions options) throws ServiceException;

    RestfulResponse post(String path, RestfulParametes parametes) throws ServiceException;

    RestfulResponse post(String path, RestfulParametes parametes, RestfulOptions options) throws ServiceException;

    RestfulResponse put(String path, RestfulParametes parametes) throws ServiceException;

    RestfulResponse put(String path, RestfulParametes parametes, RestfulOptions options) throws ServiceException;

    RestfulResponse delete(String path, RestfulParametes parametes) throws ServiceException;

    RestfulResponse delete(String path, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException;
}
