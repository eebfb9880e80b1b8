/*
 * Stand-in for the platform token helper's RestAdapter: a Restful that hands every call to the
 * Restful it wraps.
 */
package com.huawei.cloudsop.common.tokenhelper.util.rpc;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.Restful;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;

/**
 * Delegating {@link Restful}.
 */
public class RestAdapter implements Restful {
    private final Restful rest;

    public RestAdapter(Restful rest) {
        this.rest = rest;
    }

    @Override
    public RestfulResponse get(String path, RestfulParametes parametes) throws ServiceException {
        return rest.get(path, parametes);
    }

    @Override
    public RestfulResponse get(String path, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException {
        return rest.get(path, parametes, options);
    }

    @Override
    public RestfulResponse post(String path, RestfulParametes parametes) throws ServiceException {
        return rest.post(path, parametes);
    }

    @Override
    public RestfulResponse post(String path, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException {
        return rest.post(path, parametes, options);
    }

    @Override
    public RestfulResponse put(String path, RestfulParametes parametes) throws ServiceException {
        return rest.put(path, parametes);
    }

    @Override
    public RestfulResponse put(String path, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException {
        return rest.put(path, parametes, options);
    }

    @Override
    public RestfulResponse delete(String path, RestfulParametes parametes) throws ServiceException {
        return rest.delete(path, parametes);
    }

    @Override
    public RestfulResponse delete(String path, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException {
        return rest.delete(path, parametes, options);
    }
}
