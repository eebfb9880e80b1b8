/*
 * Authenticates each HTTP request by its X-Auth-Token header before letting it continue down the
 * filter chain. init splits the iamServerUrl parameter into a host and port, which decodeToken
 * later uses to fetch a signing certificate for every token. doFilter passes URIs that match the
 * white list straight through and sends all others to doFilterChecker. doFilterChecker decodes the
 * token, parses its JSON into a TokenInfo, rejects it if it is expired or has no user id, and
 * copies user, project, domain and role data into request attributes. Every failed check writes a
 * 401 JSON body through validateFailed and does not continue the chain.
 */
package com.huawei.cloudsop.snb.sdk.tokenvalidate.filter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class TokenValidateFilter implements Filter {
    /**
     * Each entry is a regex that Pattern.matches tests against the whole normalized URI.
     * "/rest/x/v1/healthcheck" matches, but "/rest/x/v1/healthcheck/a" does not, and ".*" may span
     * several path segments.
     */
    private static List<String> WHITE_LIST = Arrays.asList("/rest/.*/v1/healthcheck");

    /**
     * 字符编码
     */
    private static final String DEFAULT_CHARACTER_ENCODING = "UTF-8";

    /**
     * 默认内容类型
     */
    private static final String DEFAULT_CONTENT_TYPE = "application/json";

    /**
     * 缓存控制
     */
    private static final String CACHE_CONTROL = "Cache-Control";

    /**
     * 缓存控制内容
     */
    private static final String CACHE_CONTROL_CONTENT = "no-store, no-cache, must-revalidate";

    /**
     * Pragma
     */
    private static final String PRAGMA = "Pragma";

    /**
     * Pragma内容
     */
    private static final String NO_CACHE = "no-cache";

    /**
     * Expires
     */
    private static final String EXPIRES = "Expires";

    /**
     * Expires头的值
     */
    private static final long EXPIRES_TIME = 0L;

    /**
     * GET请求
     */
    private static final String GET = "GET";

    /**
     * Status sent by validateFailed for every rejected token.
     */
    private static final int HTTP_STATUS_UNAUTHORIZED = 401;

    private static final OssLog LOGGER = OssLogFactory.getLogger(TokenValidateFilter.class);

    /**
     * Set once in init and read on each request by decodeToken. Requests therefore rely on init
     * having finished without throwing.
     */
    private String iamServerIP;

    private int iamServerPort;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // A missing or empty value stops filter start-up with a ServletException instead of
        // failing later on each request.
        String iamServerUrl = filterConfig.getInitParameter("iamServerUrl");

        if (StringUtils.isEmpty(iamServerUrl)) {
            LOGGER.error("TokenValidFilter must has iamServerUrl!");
            throw new ServletException("TokenValidFilter must has iamServerUrl!");
        }

        iamServerUrl = StringUtils.replace(iamServerUrl, "https://", "");
        String[] params = StringUtils.split(iamServerUrl, ":");
        // StringUtils.split merges adjacent colons. A trailing path such as "host:8443/api" still
        // gives two parts, but parseInt then fails on "8443/api".
        if ((null == params) || (params.length != 2)) {
            LOGGER.error("TokenValidFilter's iamServerUrl invalid!");
            throw new ServletException("TokenValidFilter's iamServerUrl invalid!");
        }
        iamServerIP = params[0];
        try {
            iamServerPort = Integer.parseInt(params[1]);
        } catch (NumberFormatException e) {
            LOGGER.error("TokenValidFilter's iamServerUrl invalid!");
            throw new ServletException("TokenValidFilter's iamServerUrl invalid!");
        }
    }

    @Override
    public void destroy() {
        // no code
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
            throws IOException, ServletException {
        // A request or response that is not HTTP is only logged and returned. Neither the chain
        // nor any response body is written.
        HttpServletRequest request = null;
        if (servletRequest instanceof HttpServletRequest) {
            request = (HttpServletRequest) servletRequest;
        }
        HttpServletResponse response = null;
        if (servletResponse instanceof HttpServletResponse) {
            response = (HttpServletResponse) servletResponse;
        }

        if ((null == request) || (null == response)) {
            LOGGER.error("servletRequest is not HttpServletRequest, or servletResponse is not HttpServletResponse");
            return;
        }

        String url = request.getRequestURI();
        // NFKC folds compatibility characters, such as fullwidth letters, into their standard
        // forms, so the white-list patterns are matched against the folded text.
        url = Normalizer.normalize(url, Normalizer.Form.NFKC);

        for (String whiteUrl : WHITE_LIST) {
            if (Pattern.matches(whiteUrl, url)) {
                chain.doFilter(request, response);
                return;
            }
        }

        // Every URI that matches no white-list pattern must pass the token checks.
        this.doFilterChecker(request, response, chain);

    }

    private void doFilterChecker(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // The method is used only so validateFailed can add no-cache headers when a GET is
        // rejected.
        String method = request.getMethod();

        String tokenId = request.getHeader("X-Auth-Token");

        // 校验请求头中是否携带Token_id
        if (StringUtils.isBlank(tokenId)) {
            LOGGER.error("invalid request.");
            // Each failure branch writes the 401 response and returns, so chain.doFilter is
            // reached only after every check passes.
            this.validateFailed(response, method, "invalid request.");
            return;
        }

        // 登录校验
        TokenInfo tokenInfo = null;

        // Null here covers a failed signature decode, unreadable JSON and a payload with no
        // "token" object.
        tokenInfo = decodeToken(tokenId);

        // token_id解码后为空，或token为空
        if (tokenInfo == null) {
            LOGGER.error("invalid auth.");
            this.validateFailed(response, method, "invalid token.");
            return;
        }

        // Expiry is checked before the user fields, so an expired token that also lacks a user is
        // reported as expired.
        if (this.isTokenExpired(tokenInfo)) {
            LOGGER.error("Expired auth. Please check auth and time synchronization.");
            this.validateFailed(response, method, "Expired auth. Please check auth and time synchronization.");
            return;
        }

        // The user is null when the token JSON had no "user" object, had an empty one, or its
        // parsing threw.
        TokenInfo.User user = tokenInfo.getUser();

        // 解码token_id后，user对象下的信息有缺失
        if (user == null) {
            LOGGER.error("invalid auth.");
            this.validateFailed(response, method, "invalid token.");
            return;
        }

        String userId = user.getId();

        // 解码tokenj_id后，报文中的userID为空 未认证
        if (StringUtils.isBlank(userId)) {
            LOGGER.error("invalid request.");
            this.validateFailed(response, method, "invalid request.");
            return;
        }

        // Attributes are written only after all checks pass, so code later in the chain sees only
        // validated values.
        this.reSetCheckItemInReq(request, tokenInfo, user, userId);

        chain.doFilter(request, response);
        return;
    }

    /**
     * 改变request内信息
     * 
     * @param request 请求
     * @param tokenInfo 令牌信息
     * @param user 用户
     * @param userId 用户id
     */
    private void reSetCheckItemInReq(HttpServletRequest request, TokenInfo tokenInfo, TokenInfo.User user,
            String userId) {
        // X-User-ID always ends up holding the token's user id, whatever the request carried
        // before.
        request.removeAttribute("X-User-ID");
        request.setAttribute("X-User-ID", userId);

        ProjectData project = tokenInfo.getProject();
        // 删除request里有关ProjectId的内容，且判断ProjectID是否存在，插入ProjectId
        request.removeAttribute("X-Project-ID");
        // Removal comes first, so with no project in the token the X-Project-ID attribute is
        // absent rather than stale.
        if (project != null) {
            request.setAttribute("X-Project-ID", project.getId());
        }

        // The domain comes from the user's domain, not the project's, which parsePoject stores
        // separately.
        String tokenDomainId = (user.getDomain() == null) ? null : user.getDomain().getId();
        // 删除request里有关tokenDomainId的内容，且判断tokenDomainId是否存在，插入tokenDomainId
        request.removeAttribute("X-Token-Domain-ID");
        if (tokenDomainId != null) {
            request.setAttribute("X-Token-Domain-ID", tokenDomainId);
        }

        // IAM角色赋值及校验
        List<RoleData> lstRoleData = tokenInfo.getRoles();

        // Roles are written as a fastjson-serialized JSON string, and both the remove and the set
        // run only when the list has entries.
        if (CollectionUtils.isNotEmpty(lstRoleData)) {
            request.removeAttribute("X-Iam-Roles");
            request.setAttribute("X-Iam-Roles", JSON.toJSONString(lstRoleData));
        }
    }

    /**
     * 检测令牌是否过期 未过期返回false 已过期或者时间格式错误返回true
     * 
     * @param tokenInfo
     * @return boolean
     */
    private boolean isTokenExpired(TokenInfo tokenInfo) {
        String strExpiresTime = tokenInfo.getExpiresAt();

        // A missing expires_at is treated as expired.
        if (StringUtils.isBlank(strExpiresTime)) {
            LOGGER.error("ExpiresTime Empty");
            return true;
        }

        // This initial 0 is replaced on a successful parse. Every failure returns true before the
        // value is read.
        long expiresTime = EXPIRES_TIME;

        try {
            // A new formatter is created per call because SimpleDateFormat is not thread-safe and
            // one filter instance serves concurrent requests. The 'Z' is matched as a literal
            // character, and the UTC zone supplies the offset.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Cuts a six-digit fraction to its first three digits so that it fits the three-digit
            // "SSS" pattern. For example ".123456Z" becomes ".123Z". Without it, the lenient
            // parser would read 123456 milliseconds, which is 123 extra seconds. Other fraction
            // lengths, such as ".000Z", are passed through unchanged.
            Date expiresDate = sdf.parse(strExpiresTime.replaceFirst("(\\.\\d{3})\\d{3}Z", "$1Z"));

            expiresTime = expiresDate.getTime();
        } catch (ParseException e) {
            LOGGER.error("Time fomate is invalid. ExpiresTime={}", strExpiresTime);
            return true;
        }

        long currentTime = System.currentTimeMillis();

        // For example, with expires_at "2030-01-01T00:00:00.000Z" the token stays valid until the
        // clock passes that instant. Exact equality still counts as valid.
        return (currentTime > expiresTime);
    }

    /**
     * 解析Token
     * 
     * @param tokenId
     * @return TokenInfo
     */
    private TokenInfo decodeToken(String tokenId) {
        // The certificate is requested for every token, using the host and port taken from
        // iamServerUrl in init.
        String signCertificate = CertificateOperator.getInstance().getSignCertificate(iamServerIP, iamServerPort);

        String decodeToken = PkiParse.decodeToken(tokenId, signCertificate);

        if (null == decodeToken) {
            LOGGER.error("decodeToken is null. ");
            return null;
        }

        AuthResponse resp = convert2AuthResponse(decodeToken);
        if (null == resp) {
            LOGGER.error("resp is null");
            return null;
        }
        // When convert2AuthResponse returns an object, its token is always set, so this method
        // returns null only through the two early exits above.
        return resp.getToken();
    }

    /**
     * 将获取到的Token转换为AuthResponse对象内容
     * 
     * @param jsonToken
     * @return AuthResponse
     */
    private AuthResponse convert2AuthResponse(String jsonToken) {

        if (StringUtils.isEmpty(jsonToken)) {
            LOGGER.error("jsonToken is null");
            return null;
        }

        // Jackson reads the text into fastjson's JSONObject type, whose getters then drive the
        // parse helpers below.
        ObjectMapper mapper = new ObjectMapper();
        JSONObject tokenJsonObject = null;
        try {
            tokenJsonObject = mapper.readValue(jsonToken, JSONObject.class);
        } catch (IOException e) {
            LOGGER.error("read JSONObject error");
            return null;
        }

        if ((null == tokenJsonObject) || tokenJsonObject.isEmpty()) {
            LOGGER.error("tokenJsonObject is null");
            return null;
        }

        // The payload must wrap everything in a top-level "token" object, e.g.
        // {"token":{"user":{...},"expires_at":"..."}}.
        JSONObject infoObject = tokenJsonObject.getJSONObject("token");
        if (null == infoObject) {
            LOGGER.error("infoObject is null");
            return null;
        }

        TokenInfo tokenInfo = new TokenInfo();

        // Each helper catches its own JSONException and logs it, so a malformed section only
        // leaves that field unset. A missing user is rejected later in doFilterChecker, while
        // project and roles are optional.
        parseUser(infoObject, tokenInfo);
        parsePoject(infoObject, tokenInfo);
        parseRole(infoObject, tokenInfo);

        tokenInfo.setExpiresAt(infoObject.getString("expires_at"));
        // issued_at is stored but not read anywhere in this class. A missing expires_at stays null
        // and is treated as expired.
        tokenInfo.setIssuedAt(infoObject.getString("issued_at"));

        AuthResponse resp = new AuthResponse();
        resp.setToken(tokenInfo);

        return resp;
    }

    /**
     * Builds a RoleData list from the "roles" array, skipping null entries. A missing or empty
     * array leaves the roles unset. An array holding only nulls yields an empty list, which
     * reSetCheckItemInReq then ignores.
     */
    private static void parseRole(JSONObject infoObject, TokenInfo tokenInfo) {
        try {
            JSONArray rolesObject = infoObject.getJSONArray("roles");
            if ((null != rolesObject) && !rolesObject.isEmpty()) {
                List<RoleData> roles = new ArrayList<RoleData>();
                for (int i = 0; i < rolesObject.size(); i++) {
                    JSONObject jsonObj = rolesObject.getJSONObject(i);
                    if (null != jsonObj) {
                        RoleData role = new RoleData();
                        role.setId(jsonObj.getString("id"));
                        role.setName(jsonObj.getString("name"));
                        roles.add(role);
                    }

                }
                tokenInfo.setRoles(roles);
            } else {
                LOGGER.warn("rolesObject is null");
            }
        } catch (JSONException e) {
            LOGGER.error("parseRole got exception", e);
        }
    }

    /**
     * Reads "project" with its id, name and optional domain. An empty object is treated the same
     * as an absent one, and an absent domain leaves the project without one.
     */
    private static void parsePoject(JSONObject infoObject, TokenInfo tokenInfo) {
        try {
            JSONObject projectObject = infoObject.getJSONObject("project");
            if ((null != projectObject) && !projectObject.isEmpty()) {
                ProjectData project = new ProjectData();
                project.setId(projectObject.getString("id"));
                project.setName(projectObject.getString("name"));

                JSONObject projectDomainObject = projectObject.getJSONObject("domain");
                if (null != projectDomainObject) {
                    DomainData domain = new DomainData();
                    domain.setId(projectDomainObject.getString("id"));
                    domain.setName(projectDomainObject.getString("name"));
                    project.setDomain(domain);
                } else {
                    LOGGER.warn("projectDomainObject is null");
                }
                tokenInfo.setProject(project);
            } else {
                LOGGER.warn("projectObject is null");
            }
        } catch (JSONException e) {
            LOGGER.warn("no project info", e);
        }
    }

    /**
     * Reads "user" the same way as a project. The user's "domain" id is what later becomes
     * X-Token-Domain-ID, and an absent or empty user object leaves the user unset so the request
     * is rejected.
     */
    private static void parseUser(JSONObject infoObject, TokenInfo tokenInfo) {
        try {
            JSONObject userObject = infoObject.getJSONObject("user");
            if ((null != userObject) && !userObject.isEmpty()) {
                TokenInfo.User user = new TokenInfo.User();
                user.setId(userObject.getString("id"));
                user.setName(userObject.getString("name"));

                JSONObject userDomainObject = userObject.getJSONObject("domain");
                if (null != userDomainObject) {
                    DomainData domain = new DomainData();
                    domain.setId(userDomainObject.getString("id"));
                    domain.setName(userDomainObject.getString("name"));
                    user.setDomain(domain);
                } else {
                    LOGGER.warn("userDomainObject is null");
                }

                tokenInfo.setUser(user);
            } else {
                LOGGER.warn("userObject is null");
            }
        } catch (JSONException e) {
            LOGGER.error("parseUser got exception", e);
        }
    }

    /**
     * Writes the rejection as a 401 with a UTF-8 JSON body. returnMsg is concatenated without
     * escaping, so callers pass fixed texts that contain no quotes.
     */
    private void validateFailed(HttpServletResponse response, String method, String returnMsg) {
        response.setCharacterEncoding(DEFAULT_CHARACTER_ENCODING);
        response.setContentType(DEFAULT_CONTENT_TYPE);
        response.setStatus(HTTP_STATUS_UNAUTHORIZED);

        // No-cache headers are added only for GET, and only when Cache-Control is not already set.
        // Expires 0 yields the epoch date, marking the response as already stale.
        if (GET.equals(method) && !response.containsHeader(CACHE_CONTROL)) {
            response.addHeader(CACHE_CONTROL, CACHE_CONTROL_CONTENT);
            response.addHeader(PRAGMA, NO_CACHE);
            response.addDateHeader(EXPIRES, EXPIRES_TIME);
        }
        PrintWriter out = null;
        try {
            out = response.getWriter();
            // The body looks like {"message":"invalid token."} followed by a line break.
            out.println("{\"message\":\"" + returnMsg + "\"}");
            out.flush();
        } catch (IOException e) {
            LOGGER.error("write response failed!");
        } finally {
            if (null != out) {
                // Closing the writer after flushing ends the response body, and the reference is
                // dropped in finally, whether or not the write threw.
                out.close();
                out = null;
            }
        }
    }

}
