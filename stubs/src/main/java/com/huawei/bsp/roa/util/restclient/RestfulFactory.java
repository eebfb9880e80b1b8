/*
 * Stand-in for the platform's ROA RestfulFactory: hands out plain HTTP and HTTPS Restful clients.
 */
package com.huawei.bsp.roa.util.restclient;

import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * Factory of {@link Restful} clients.
 */
public final class RestfulFactory {
    private RestfulFactory() {
    }

    /**
     * @return a plain HTTP client
     */
    public static Restful getRestInstance() {
        return new HttpRestful(null, false);
    }

    /**
     * An HTTPS client using the factory's SSLContext, protocols, cipher suites and endpoint
     * identification, and its hostname verifier when it has one. The factory is started on the
     * first call if it is not started yet. A null factory gives a client whose calls all fail.
     *
     * @param sslContextFactory the TLS settings
     * @param name name of the client's settings, unused by this stand-in
     * @return an HTTPS client
     */
    public static Restful createHttpsRest(SslContextFactory sslContextFactory, String name) {
        return new HttpRestful(sslContextFactory, true);
    }
}
