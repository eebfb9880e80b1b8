/*
 * Fetches signing certificate text over HTTPS from a given server and caches it in a process-wide
 * singleton. getSignCertificate uses double-checked locking on the volatile field so only one
 * thread performs the fetch while the value is empty; once a non-empty value is cached, later
 * calls return it whatever host and port they pass.
 */
package com.huawei.cloudsop.snb.sdk.tokenvalidate.filter;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.snb.sdk.utils.http.IAMHttpsClient;
import com.huawei.cloudsop.snb.sdk.utils.http.RequestType;

import org.apache.commons.lang3.StringUtils;

public final class CertificateOperator {
    private static final OssLog LOGGER = OssLogFactory.getLogger(CertificateOperator.class);

    private static final String SIGN_URI = "/v3/OS-SIMPLE-CERT/certificates";

    private static CertificateOperator instance = new CertificateOperator();
    private volatile String signCertificate = null;

    private CertificateOperator() {
    }

    public static CertificateOperator getInstance() {
        return instance;
    }

    public String getSignCertificate(String iamServerIP, int iamServerPort) {
        if (StringUtils.isEmpty(signCertificate)) {
            synchronized (CertificateOperator.class) {
                // Checked again inside the lock because another thread may have filled the cache
                // while this one waited.
                if (StringUtils.isEmpty(signCertificate)) {
                    signCertificate = retrieveSignCertificate(iamServerIP, iamServerPort);
                }
            }
        }

        return signCertificate;
    }

    private String retrieveSignCertificate(String iamServerIP, int iamServerPort) {
        // Stays empty on a null response or a ServiceException, so the cache stays empty and the
        // next call fetches again.
        String signText = "";
        try {
            RestfulResponse rs = IAMHttpsClient.interactInER(SIGN_URI, RequestType.GET, iamServerIP, iamServerPort);
            if (null != rs) {
                signText = rs.getResponseContent();
            }
        } catch (ServiceException e) {
            LOGGER.error("certificates sign exception", e);
        }

        return signText;
    }
}
