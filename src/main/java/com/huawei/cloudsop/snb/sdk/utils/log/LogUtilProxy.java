/*
 * Posts audit log records to the platform audit REST service and reports whether each one was
 * stored. Both addLog overloads serialise the log to a JSON body. The second overload also sends
 * the caller's value in an x-service-token header. Both then hand the parameters to
 * checkRestResponse. That method picks the endpoint from the log's runtime type through getPath,
 * posts through the shared REST client, and treats only an HTTP OK status as success.
 */
package com.huawei.cloudsop.snb.sdk.utils.log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.common.collect.Maps;
import com.huawei.bsp.biz.audit.model.AuditLog;
import com.huawei.bsp.biz.audit.model.OperationLog;
import com.huawei.bsp.biz.audit.model.SecurityLog;
import com.huawei.bsp.biz.audit.model.SystemLog;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.Restful;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.cloudsop.snb.sdk.constant.Constant;

import java.util.Map;

/**
 * 日志处理工具类
 * 
 * <p>
 * Title: LogUtilProxy
 * </p>
 * <p>
 * Description: 根据具体环境实现日志的记录逻辑
 * </p>
 */
public abstract class LogUtilProxy {
    private static final OCLogger LOG = OCLoggerFactory.getLogger(LogUtilProxy.class);

    /**
     * One client instance is built when the class loads and is shared by all calls.
     */
    private static final Restful REST = new RestAdapter(RestfulFactory.getRestInstance());

    /**
     * 添加日志
     */
    public static boolean addLog(AuditLog log) {
        RestfulParametes restParametes = new RestfulParametes();
        restParametes.putHttpContextHeader("Content-Type", "application/json");
        // With circular reference detection off, an object referenced twice is written out in full
        // each time instead of as a fastjson "$ref" marker.
        restParametes.setRawData(JSON.toJSONString(log, SerializerFeature.DisableCircularReferenceDetect));
        return checkRestResponse(restParametes, log);
    }

    /**
     * 添加日志
     */
    public static boolean addLog(AuditLog log, String userProject) {
        RestfulParametes restParametes = new RestfulParametes();
        restParametes.putHttpContextHeader("Content-Type", "application/json");
        Map<String, String> headerMap = Maps.newHashMap();
        // The token travels in its own header map, separate from the Content-Type set through
        // putHttpContextHeader.
        headerMap.put("x-service-token", userProject);
        restParametes.setHeaderMap(headerMap);
        restParametes.setRawData(JSON.toJSONString(log, SerializerFeature.DisableCircularReferenceDetect));
        return checkRestResponse(restParametes, log);
    }

    /**
     * 根据日志类型获取对应的URL路径
     * @param log log
     * @return String
     */
    private static String getPath(AuditLog log) {
        // The instanceof checks run in this order, so the first matching subtype decides the path.
        // A null or unrecognised log yields an empty path.
        if (log == null) {
            return "";
        } else if (log instanceof SecurityLog) {
            return "/rest/plat/audit/v1/seculogs";
        } else if (log instanceof OperationLog) {
            return "/rest/plat/audit/v1/logs";
        } else if (log instanceof SystemLog) {
            return "/rest/plat/audit/v1/systemlogs";
        } else {
            return "";
        }
    }

    /**
     * 校验response状态码，如果不为200则返回false
     * @param restParametes 请求参数
     * @return boolean true或false
     */
    private static boolean checkRestResponse(RestfulParametes restParametes, AuditLog log) {
        try {

            // The post is still attempted when the path is empty. The outcome then depends on the
            // response status like any other call.
            String realPath = getPath(log);

            RestfulResponse response = REST.post(realPath, restParametes);
            // A null response and any status other than HTTP OK are both treated as failure. A
            // ServiceException from the post also returns false, after being logged with its stack
            // trace.
            if (null == response || response.getStatus() != Constant.HTTP_OK) {
                LOG.error("save operLog is failed!");
                return false;
            }

        } catch (ServiceException e) {
            LOG.error("get response of addOperLog is failed.", e);
            return false;
        }
        return true;
    }
}
