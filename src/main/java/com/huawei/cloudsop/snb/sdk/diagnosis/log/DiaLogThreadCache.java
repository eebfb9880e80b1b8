/*
 * Keeps per-thread diagnosis state in static ThreadLocals so code on the same request thread can
 * share it without passing it along: the trace id, the business type, the outgoing header map, the
 * current RestCallInfo and the OperationUtil. A request either starts a new chain with
 * createFirstChainHeader, which generates a fresh id, or joins an existing one with
 * setChainHeader(HttpContext), which copies the incoming trace headers. createDiagOperationUtil
 * builds an OperationUtil only when joining succeeded. The header map must be filled before any
 * OperationUtil is built, because its constructor reads that map. clear must run when the request
 * ends, otherwise a pooled thread carries these values into its next request.
 */
package com.huawei.cloudsop.snb.sdk.diagnosis.log;

import com.huawei.bsp.biz.util.HttpUtil;
import com.huawei.bsp.roa.common.HttpContext;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.MapUtils;

/**
 * threadlocal的cache
 * 
 * 
 */
public class DiaLogThreadCache {
    /**
     * There is no initialValue, so get returns null on a thread until
     * setDiagRestCallInfo(RestCallInfo) stores an object there.
     */
    private static ThreadLocal<RestCallInfo> RESTCALLINFO = new ThreadLocal<RestCallInfo>() {

    };

    /**
     * Null on a thread until createDiagOperationUtil or setDiagOperationUtil sets it, so callers
     * of getDiagOperationUtil must handle null.
     */
    private static ThreadLocal<OperationUtil> operationUtil = new ThreadLocal<OperationUtil>();

    private static ThreadLocal<String> bizid = new ThreadLocal<>();

    /**
     * This default comes back only after remove or on a fresh thread; calling setBizType(null)
     * stores null and does not restore the default.
     */
    private static ThreadLocal<String> bizType = new ThreadLocal<String>() {
        @Override
        protected String initialValue() {
            return "icto.orchestration";
        }
    };

    /**
     * Each thread lazily gets its own empty HashMap, so getDiagHeaderMap returns null only if
     * setDiagHeaderMap stored null.
     */
    private static ThreadLocal<Map<String, String>> diagHeaderMap = new ThreadLocal<Map<String, String>>() {
        @Override
        protected Map<String, String> initialValue() {
            return new HashMap<>();
        }
    };

    /**
     * 设置操作工具类的diag 的ThreadLocal
     * 
     * @param context
     *            HTTP上下文
     * @param bizType
     *            需要设置诊断的业务类型
     * @return Map
     */
    public static Map<String, String> createFirstChainHeader(HttpContext context, String bizType) {
        // This is the thread's existing map, not a new one, so the puts below add to any entries
        // left by earlier calls on this thread.
        Map<String, String> headerMap = getDiagHeaderMap();
        String bizId = UUID.randomUUID().toString();
        setId(bizId);
        setBizType(bizType);

        // 设置traceId和traceBizType
        headerMap.put("x-trace-bizid", bizId);
        // Source and business both get the caller's bizType, so OperationUtil.init finds both
        // present and fills in the id and trace switch from config.
        headerMap.put("x-trace-source", bizType);
        headerMap.put("x-trace-business", bizType);
        // Tenant name and user id come from the servlet request carried by the context, so that
        // downstream calls forward the caller's identity.
        headerMap.put("Tenant-Name", HttpUtil.getUserName(context.getHttpServletRequest()));
        headerMap.put("x-user-id", String.valueOf(HttpUtil.getUserId(context.getHttpServletRequest())));
        setDiagHeaderMap(headerMap);
        return headerMap;
    }

    /**
     * 设置操作工具类的diag 的ThreadLocal
     * 
     * @param context
     *            HTTP上下文
     * @param isDecisionPoint
     *            是否是诊断点，0代表不是，1代表接口型诊断点，2代表任务型诊断点
     */
    public static void createDiagOperationUtil(HttpContext context, int isDecisionPoint) {
        // 设置traceId和traceBizType
        boolean chainHeaderSet = setChainHeader(context);
        // Only when the incoming request carried x-trace-bizid; otherwise the thread keeps
        // whatever OperationUtil it already had, which is null after clear.
        if (chainHeaderSet) {
            operationUtil.set(new OperationUtil(isDecisionPoint));
        }
    }

    /**
     * 设置cchain的traceId和traceBizType
     * 
     * @param context
     *            上下文
     * @return boolean
     */
    public static boolean setChainHeader(HttpContext context) {

        HttpServletRequest request = context.getHttpServletRequest();
        if (request == null) {
            return false;
        }
        // A missing trace id means a backend call that did not start a chain; returning false
        // tells createDiagOperationUtil not to build an OperationUtil.
        String bizId = request.getHeader("x-trace-bizid");
        // 后端调用,traceId没有生成,默认不记录日志
        if (bizId == null) {
            return false;
        }
        setId(bizId);
        // If this header is absent, the thread's bizType becomes null and is not reset to the
        // default.
        String traceBusinessType = request.getHeader("x-trace-business");
        setBizType(traceBusinessType);

        // 其他服务接收到其他服务调用时，将Header头 put到ThreadLocal中，为后续相关接口所使用
        Map<String, String> headerMap = getDiagHeaderMap();
        headerMap.put("x-trace-bizid", bizId);
        headerMap.put("x-trace-business", traceBusinessType);
        // The tenant name is a fixed placeholder on this path, unlike createFirstChainHeader,
        // which reads it from the request; no x-trace-source is written here.
        headerMap.put("Tenant-Name", "-");
        setDiagHeaderMap(headerMap);
        return true;
    }

    /**
     * 设置cchain的traceId和traceBizType
     * 
     * @param headerMap
     *            Map
     */
    public static void setChainHeader(Map<String, String> headerMap) {
        // A null or empty map is ignored and the thread keeps its current headers. Otherwise the
        // caller's own map instance is stored, so later puts on this thread go into that map.
        if (MapUtils.isEmpty(headerMap)) {
            return;
        }
        setDiagHeaderMap(headerMap);
    }

    /**
     * 获取threadLocal里面的restCallInfo对象的引用
     * 
     * @return RestCallInfo
     */
    public static RestCallInfo getDiagRestCallInfo() {
        return RESTCALLINFO.get();
    }

    /**
     * 替换threadlocal里面的restCallInfo，在clear时被清除
     * 
     * @param callInfo
     *            RestCallInfo
     */
    public static void setDiagRestCallInfo(RestCallInfo callInfo) {
        RESTCALLINFO.set(callInfo);
    }

    /**
     * 设置threadlocal里面restCallInfo的url和method
     * 
     * @param url
     *            String
     * @param method
     *            Object
     */
    public static void setDiagRestCallInfo(String url, Object method) {
        // A RestCallInfo must already have been stored on this thread; if none was, get returns
        // null and setUrl throws NullPointerException.
        RestCallInfo callInfo = RESTCALLINFO.get();
        callInfo.setUrl(url);
        callInfo.setMethod(method);
        RESTCALLINFO.set(callInfo);
    }

    /**
     * 获取 Threadlocal中的 OperationUtil 对象
     * 
     * @return OperationUtil
     */
    public static OperationUtil getDiagOperationUtil() {
        return operationUtil.get();
    }

    /**
     * 替换threadlocal 里面 的 OperationUtil
     * 
     * @param operUtil
     *            OperationUtil
     */
    public static void setDiagOperationUtil(OperationUtil operUtil) {
        operationUtil.set(operUtil);
    }

    /**
     * 获取业务id
     * 
     * @return bizid
     */
    public static String getId() {
        return bizid.get();
    }

    /**
     * 设置业务ID
     * 
     * @param value
     *            bizid
     */
    public static void setId(String value) {
        bizid.set(value);
    }

    /**
     * 获取业务类型
     * 
     * @return BizType
     */
    public static String getBizType() {
        return bizType.get();
    }

    /**
     * 设置业务类型
     * 
     * @param value
     *            String
     */
    public static void setBizType(String value) {
        bizType.set(value);
    }

    /**
     * 获取Header Map
     * 
     * @return Map
     */
    public static Map<String, String> getDiagHeaderMap() {
        return diagHeaderMap.get();
    }

    /**
     * 设置Header Map
     * 
     * @param value
     *            Map
     */
    public static void setDiagHeaderMap(Map<String, String> value) {
        diagHeaderMap.set(value);
    }

    /**
     * 清理线程中的threadlocal
     */
    public static void clear() {
        // remove is used instead of set(null) so that bizType and diagHeaderMap fall back to their
        // initial values on the next get.
        diagHeaderMap.remove();
        operationUtil.remove();
        RESTCALLINFO.remove();
        bizid.remove();
        bizType.remove();
    }
}
