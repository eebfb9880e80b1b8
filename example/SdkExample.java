/*
 * Runs the SDK's main utilities once each in sequence and prints every result. It reads an
 * operator name from configuration, checks that user's and a fixed user's "admin" authority, posts
 * an audit log, sends a GET to the platform address, then turns a small XML document into JSON and
 * back. The one operator name feeds the auth check, the audit log and the request URL.
 */
import com.huawei.bsp.biz.audit.ann.AuditResult;
import com.huawei.bsp.biz.audit.ann.LogSeverity;
import com.huawei.bsp.biz.audit.model.OperationLog;
import com.huawei.cloudsop.snb.sdk.utils.auth.AuthUtilsProxy;
import com.huawei.cloudsop.snb.sdk.utils.configuration.ConfigurationFactory;
import com.huawei.cloudsop.snb.sdk.utils.http.Node;
import com.huawei.cloudsop.snb.sdk.utils.http.RequestEntity;
import com.huawei.cloudsop.snb.sdk.utils.http.RequestType;
import com.huawei.cloudsop.snb.sdk.utils.http.ResponseEntity;
import com.huawei.cloudsop.snb.sdk.utils.http.protocol.ProtocolManager;
import com.huawei.cloudsop.snb.sdk.utils.http.protocol.ProtocolType;
import com.huawei.cloudsop.snb.sdk.utils.log.LogUtilProxy;
import com.huawei.cloudsop.snb.sdk.utils.xml.XmlUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Uses the SDK as a service would, against the stand-in platform server (see README.md).
 * Run from this folder, so that fileConfiguration.properties beside it is found.
 */
public class SdkExample {
    public static void main(String[] args) {
        // Host and port of the platform server; -DIR_ADDRESS overrides the local default. Only
        // this address part of the URL below changes, and the scheme stays plain http.
        String irAddress = System.getProperty("IR_ADDRESS", "127.0.0.1:8088");

        // Whatever this returns flows unchanged into the auth check, the log's operator field and
        // a path segment of the GET below.
        String user = ConfigurationFactory.getConfigurationObject("example").getPropertyValue("operator");
        System.out.println("operator from configuration: " + user);

        System.out.println("checkAuth(" + user + ", admin): " + AuthUtilsProxy.checkAuth(user, "admin"));
        // Same role with the user fixed to "guest", printed beside the configured user's answer
        // for comparison.
        System.out.println("checkAuth(guest, admin): " + AuthUtilsProxy.checkAuth("guest", "admin"));

        OperationLog log = new OperationLog("example.login", LogSeverity.WARNING, user, "SdkExample",
            "127.0.0.1", "example", AuditResult.SUCCESSFUL);
        System.out.println("audit log posted: " + LogUtilProxy.addLog(log));

        RequestEntity request = new RequestEntity();
        // Puts the user and role from the checkAuth call into the path, so this GET asks the
        // server the same question directly.
        request.setUrl("http://" + irAddress + "/rest/plat/priv/v1/operations/auth/global/" + user + "/admin");
        request.setReqType(RequestType.GET);
        // An empty Node; the client may fill in its extended properties, such as "httpCode", while
        // it sends.
        request.setNode(new Node());
        Map<String, String> header = new HashMap<>();
        header.put("x-service-token", "example");
        request.setHeader(header);
        // The HTTP client dispatches on the GET type. The status and content are printed as
        // returned.
        ResponseEntity response = ProtocolManager.getClient(ProtocolType.HTTP).sendRequest(request);
        System.out.println("HTTP GET: " + response.getHttpCode() + " " + response.getContent());

        // The "id" attribute and the two repeated item elements show how attributes and repeated
        // children come out in JSON.
        String json = XmlUtil.getJsonFromXmlWithAttribute("<order id=\"7\"><item>pen</item><item>ink</item></order>");
        System.out.println("XML to JSON: " + json);
        System.out.println("JSON to XML: " + XmlUtil.getXmlFromJson(json));

        // The SDK starts timer threads; end the JVM here.
        System.exit(0);
    }
}
