/*
 * Asks the platform's privilege REST service whether an operator holds the given roles,
 * authenticating with a service token header created for each call. A ServiceException, a null
 * response or a body other than "true" all give false.
 */
package com.huawei.cloudsop.snb.sdk.utils.auth;

import com.huawei.bsp.biz.rest.TokenHelp;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.Restful;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;

import java.util.HashMap;
import java.util.Map;

public abstract class AuthUtilsProxy {
    private static final OssLog LOG = OssLogFactory.getLogger(AuthUtilsProxy.class);

    private static final String QUERY_OPRERATOR_PRIVILEGE_PATH =
        "/rest/plat/priv/v1/operations/auth/";

    private static final String SPLIT_PATH = "/";

    public static boolean checkAuth(String operatorId, String roles) {
        RestfulParametes restParametes = new RestfulParametes();
        Map<String, String> headerMap = new HashMap<>();
        String serviceToken = TokenHelp.createServiceToken();
        headerMap.put("Content-Type", "application/json");
        headerMap.put("x-service-token", serviceToken);
        restParametes.setHeaderMap(headerMap);
        // Builds the GET path: for operatorId "op1" and roles "r1" it is
        // "/rest/plat/priv/v1/operations/auth/global/op1/r1".
        StringBuilder path = new StringBuilder(QUERY_OPRERATOR_PRIVILEGE_PATH);
        path.append("global").append(SPLIT_PATH).append(operatorId).append(SPLIT_PATH)
            .append(roles);
        String realPath = path.toString();
        Restful rest = new RestAdapter(RestfulFactory.getRestInstance());
        RestfulResponse restResp;
        try {
            restResp = rest.get(realPath, restParametes);
        }
        catch (ServiceException e) {
            LOG.error("Failed to query opreator right", e);
            return false;
        }
        if (restResp == null) {
            LOG.error("restResp is null");
            return false;
        }
        // Boolean.parseBoolean is true only for "true" in any case; a null body or any other text
        // gives false.
        return Boolean.parseBoolean(restResp.getResponseContent());
    }

}
