/*
 * Decides whether the local node is a standby by finding its node id and then reading that node's
 * host type from the node list JSON. The id comes from the NODE_ID environment variable or,
 * failing that, from the first entry with a nodeId in the "processes" array of the app
 * configuration file. The attribute is read at nodeList.<nodeId>.extAttr.<attr> in
 * etc/sysconf/nodelist.json under the app root. Each missing piece is printed to the console and
 * becomes null, which isStandby treats as primary.
 */
package com.huawei.cloudsop.snb.sdk.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.deploy.util.JsonFileUtil;
import com.huawei.bsp.deploy.util.SystemUtil;

import java.io.File;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

public class NodeListUtil
{
    /**
     * 获取本机是否是备节点
     * @return true 备 false 主
     */
    public static boolean isStandby()
    {
        String nodeId = getNodeId();
        if (StringUtils.isBlank(nodeId))
        {
            ConsoleLogUtil.printlog("nodeId is empty.");
            return false;
        }

        String hostType = getExtAttrByNodeId(nodeId, "hostType");
        if (StringUtils.isBlank(hostType))
        {
            ConsoleLogUtil.printlog("hostType is empty.");
            return false;
        }

        ConsoleLogUtil.printlog("hostType is " + hostType);
        // Exact, case-sensitive match: "standby" gives true, while "Standby" or "active" gives
        // false.
        return "standby".equals(hostType);
    }

    private static String getExtAttrByNodeId(String nodeId, String attr)
    {
        // nodelist.json
        String nodeListJson = 
            DefaultEnvUtil.getAppRoot() + File.separator 
            + "etc" + File.separator 
            + "sysconf" + File.separator 
            + "nodelist.json";
        
        JsonNode nodeListNode = getNodeObject(nodeListJson, "nodeList");
        if (null == nodeListNode)
        {
            ConsoleLogUtil.printlog("nodeListNode is null.");
            return null;
        }

        // nodeList is looked up as an object keyed by node id, e.g.
        // {"nodeList":{"n1":{"extAttr":{"hostType":"standby"}}}} gives "standby" for n1.
        JsonNode nodeIdNode = nodeListNode.get(nodeId);
        if (null == nodeIdNode)
        {
            ConsoleLogUtil.printlog("nodeIdNode is null.");
            return null;
        }

        JsonNode extAttrNode = nodeIdNode.get("extAttr");
        if (null == extAttrNode)
        {
            ConsoleLogUtil.printlog("extAttrNode is null");
            return null;
        }

        JsonNode hostTypeNode = extAttrNode.get(attr);
        if (null == hostTypeNode)
        {
            ConsoleLogUtil.printlog("hostTypeNode is null");
            return null;
        }

        // asText gives a non-text JSON value in its text form, so a numeric attribute still comes
        // back as a string.
        return hostTypeNode.asText();

    }

    private static JsonNode getNodeObject(String jsonPath, String key)
    {
        String jsonStr = JsonFileUtil.getJsonString(jsonPath);
        // A blank result from reading the file returns null here, so callers never parse an empty
        // string.
        if (StringUtils.isBlank(jsonStr))
        {
            ConsoleLogUtil.printlog("jsonStr is null.");
            return null;
        }

        return JsonFileUtil.getJsonObject(key, jsonStr);
    }

    private static String getNodeId()
    {
        // 1、 从环境变量NODE_ID获取node id
        String nodeId = SystemUtil.getenv("NODE_ID");
        if (StringUtils.isNotBlank(nodeId))
        {
            ConsoleLogUtil.printlog("NODE_ID is " + nodeId);
            return nodeId;
        }
        
        ConsoleLogUtil.printlog("NODE_ID is null");
        // 2、 如果环境变量中无该值，尝试从APP_CONF_FILE的processes中获取
        String appConfFilePath = DefaultEnvUtil.getAppConfFile();
        if (StringUtils.isBlank(appConfFilePath))
        {
            ConsoleLogUtil.printlog("APP_CONF_FILE is empty.");
            return null;
        }
        
        JsonNode processesNode = getNodeObject(appConfFilePath, "processes");
        if (null == processesNode)
        {
            ConsoleLogUtil.printlog("processesNode is null.");
            return null;
        }
        
        // Entries are scanned in order and the first one carrying a nodeId wins, even if later
        // entries carry others; entries without the field are skipped.
        Iterator<JsonNode> nodeIter = processesNode.iterator();
        while (nodeIter.hasNext())
        {
            JsonNode node = nodeIter.next();
            JsonNode nodeIdNode = node.get("nodeId");
            
            if (null != nodeIdNode)
            {
                return nodeIdNode.asText();
            }
        }
        
        // Returning null here makes isStandby report primary.
        return null;
        
    }

}
