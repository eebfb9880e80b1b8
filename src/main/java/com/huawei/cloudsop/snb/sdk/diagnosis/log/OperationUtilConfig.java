/*
 * Holds the node and logging settings that the diagnosis log classes read, kept in one static
 * Properties object filled first from opsutil.properties and then from nodeconf.json. The static
 * block loads them once at class init. The three property getters first call checkConfig, which
 * reloads both files once the configured timeout has passed since the last load; the timeout is 5
 * to 60 minutes, otherwise 5. Read and parse failures are caught rather than thrown to callers:
 * they set diaglogging to false and go to logConfigHealthRecord, which writes at most once per
 * five minutes to the info log and to the health logger from OpsLoggerFactory.
 */
package com.huawei.cloudsop.snb.sdk.diagnosis.log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.huawei.cloudsop.snb.sdk.diagnosis.util.CommonUtil;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.Logger;

/**
 * 本类用于读取配置配置文件。包括：读取SNB云服务作业配置文件，操作工具日志配置文件opsutil.properties中的配置，serviceTree文件中的配置等。
 */
public class OperationUtilConfig
{
    public static final boolean SECURITY_FILTER_ENABLED = false;

    /**
     * 配置文件地址 nodeconfig
     */
    private static final String CONFIG_PATH_BASE = CommonUtil.getDiagnosisLogBasePath();
    private static final String OPERATIONUTIL_PATH_BASE = CommonUtil.getOperationutilLogBasePath();

    private static final OCLogger OSSLOGGER = OCLoggerFactory.getLogger(OperationUtilConfig.class);

    /**
     * Both paths are plain string concatenations, so the base paths from CommonUtil must end with
     * a separator for the file names to land inside them.
     */
    private static final String NODE_CONF_PATH = CONFIG_PATH_BASE + "nodeconf.json";

    private static final String PROPERTIES_PATH = OPERATIONUTIL_PATH_BASE + "opsutil.properties";

    private static final String CONFIG_PATH = OPERATIONUTIL_PATH_BASE + "tracingconfig.json";

    /**
     * Key names shared by opsutil.properties and nodeconf.json; the first three feed BizInfo.
     */
    private static final String INSTANCE_KEY = "instanceid";

    private static final String NODENAME_KEY = "nodename";

    private static final String NODEIP_KEY = "nodeip";

    private static final String OPS_LOGGING_KEY = "opslogging";

    private static final String DIAG_LOGGING_KEY = "diaglogging";

    /**
     * The value is in minutes and is read by checkConfig on every getter call, so a changed value
     * takes effect at the next check.
     */
    private static final String CONFIG_EXPIRE_KEY = "config.timeout";

    /**
     * 毫秒换算常量，用于将配置时间（分钟）转换为毫秒
     */
    private static final int MINUTE = 60;

    private static final long MILLISECOND = 1000;

    /**
     * 默认超时时间：5分钟
     */
    private static final long DEFAULT_TIMEOUT = 5 * MINUTE * MILLISECOND;

    /**
     * 超时时间限制范围：从5分钟到60分钟
     */
    private static final int MAX_TIMEOUT = 60;

    private static final int MIN_TIMEOUT = 5;

    /**
     * Fallbacks used when the flag is absent or blank in prop.
     */
    private static final boolean OPS_LOGGING_ENABLED = false;

    private static final boolean DIAG_LOGGING_ENABLED = false;

    /**
     * Keys that loadConfig requires to be non-blank, and the only keys copied from nodeconf.json;
     * opslogging is not among them, so it comes only from opsutil.properties.
     */
    private static List<String> keyConfig = Arrays.asList(INSTANCE_KEY, NODENAME_KEY, NODEIP_KEY, DIAG_LOGGING_KEY);

    /**
     * Shared by every getter. loadConfig fills it in place and replaces it only when
     * opsutil.properties or nodeconf.json cannot be read.
     */
    private static volatile Properties prop = new Properties();

    /**
     * Set during class init, just before the static block runs loadConfig, so the first reload
     * comes one timeout after the class loads.
     */
    private static volatile long lastConfigTime = System.currentTimeMillis();

    /**
     * Starting at -1 lets the first report pass the five-minute check at once; each report kind
     * keeps its own timestamp, so the two throttle independently.
     */
    private static volatile long lastConfigHealthReportTime = -1L;

    private static volatile long lastBizLogicHealthReportTime = -1L;

    /**
     * Declared above the static block, so it is already set when the first loadConfig reports a
     * problem; it is null if OpsLoggerFactory found no usable log directory.
     */
    private static final Logger HEALTH_LOG =
            OpsLoggerFactory.getHealthReportLogger(OperationUtilConfig.class.getName() + ".health");

    static
    {
        loadConfig();
    }

    /**
     * 获取业务信息
     *
     * @return BizInfo 包含业务信息的bean
     */
    public static BizInfo getBizInfoFromProperties()
    {
        // After a read failure prop holds only diaglogging, so all three values come back null;
        // after a key check failure the values that were loaded remain.
        checkConfig();
        BizInfo bizInfo = new BizInfo();
        bizInfo.setInstanceId(prop.getProperty(INSTANCE_KEY));
        bizInfo.setNodeName(prop.getProperty(NODENAME_KEY));
        bizInfo.setNodeIp(prop.getProperty(NODEIP_KEY));
        return bizInfo;
    }

    /**
     * 操作日志开关标记获取
     *
     * @return true-开关开启 false-开关关闭
     */
    public static boolean isOpsLogEnabled()
    {
        checkConfig();
        String flag = prop.getProperty(OPS_LOGGING_KEY);
        if (CommonUtil.isValidString(flag))
        {
            // Boolean.parseBoolean accepts only "true" in any letter case; any other non-blank
            // text, such as "yes" or "1", gives false.
            return Boolean.parseBoolean(flag);
        }
        else
        {
            return OPS_LOGGING_ENABLED;
        }
    }

    /**
     * 诊断日志开关标记获取
     *
     * @return true-开关开启 false-开关关闭
     */
    public static boolean getDiagLogEnabled()
    {
        checkConfig();
        String flag = prop.getProperty(DIAG_LOGGING_KEY);
        // Same rule as isOpsLogEnabled. loadConfig forces this key to "false" whenever a key
        // setting is invalid or either file cannot be read.
        if (CommonUtil.isValidString(flag))
        {
            return Boolean.parseBoolean(flag);
        }
        else
        {
            return DIAG_LOGGING_ENABLED;
        }
    }

    /**
     * 配置文件错误信息上报
     *
     * @param message 出错信息
     */
    public static synchronized void logConfigHealthRecord(String message)
    {
        /*
         * 五分钟最多打印一次
         */
        if (System.currentTimeMillis() - lastConfigHealthReportTime > 5 * MINUTE * MILLISECOND)
        {
            // Only the first message inside each 300000 ms window is logged; later messages in
            // that window are dropped, not queued.
            OSSLOGGER.info(String.format(Locale.ROOT, "function=logConfigHealthRecord, [%s] - %s",
                    "OPS_ERROR_10510", message));
            // The timestamp is taken after the log line and reused in the HealthStatus body, so
            // the record and the throttle share one time.
            lastConfigHealthReportTime = System.currentTimeMillis();

            try
            {
                // JSONObject将message转换为json格式返回
                String messageBody = JSON.toJSONString(new HealthStatus(lastConfigHealthReportTime, message));
                // Null when OpsLoggerFactory found the log directory missing, unreadable or
                // unwritable.
                if (HEALTH_LOG == null)
                {
                    OSSLOGGER.warn("logConfigHealthRecord() HEALTH_LOG is null!!!");
                }
                else
                {
                    // Logged at ERROR so it passes the WARN level that OpsLoggerFactory sets on
                    // the health logger.
                    HEALTH_LOG.error(messageBody);
                }
            }
            catch (JSONException e)
            {
                OSSLOGGER.warn("function=logConfigHealthRecord, logging health record failed, caused by: "
                        + e.getMessage());
            }
        }
    }

    /**
     * 日志心跳上报
     *
     * @param message 埋点信息
     */
    public static synchronized void logBizLogicHealthRecord(String message)
    {
        // Same five-minute throttle as logConfigHealthRecord, but on its own timestamp, and here
        // the plain log line is ERROR rather than INFO.
        if (System.currentTimeMillis() - lastBizLogicHealthReportTime > 5 * MINUTE * MILLISECOND)
        {
            OSSLOGGER.error(String.format(Locale.ROOT, "function=logBizLogicHealthRecord, [%s] - %s",
                    "OPS_ERROR_10509", message));
            lastBizLogicHealthReportTime = System.currentTimeMillis();

            try
            {
                String messageBody =
                        JSON.toJSONString(new HealthStatus(lastBizLogicHealthReportTime, message));
                if (HEALTH_LOG == null)
                {
                    OSSLOGGER.error("logBizLogicHealthRecord() , OSSLOGGER is null");
                }
                else
                {
                    HEALTH_LOG.error(messageBody);
                }

            }
            catch (JSONException e)
            {
                OSSLOGGER.error("function=logBizLogicHealthRecord, logging health record failed, caused by: "
                        + e.getMessage());
            }
        }
    }

    /**
     * 检查配置文件是否到了更新时间
     */
    public static synchronized void checkConfig()
    {
        long current = System.currentTimeMillis();
        long timeoutMillis;
        try
        {
            // A missing key makes this parseInt(null), which throws NumberFormatException just as
            // non-numeric text does, so both cases end on the 5-minute default.
            int timeout = Integer.parseInt(prop.getProperty(CONFIG_EXPIRE_KEY));
            // Example: a value of 10 gives 600000 ms; 3 or 90 fails validate and gives 300000 ms.
            if (!validate(timeout))
            {
                timeoutMillis = DEFAULT_TIMEOUT;
                OSSLOGGER
                        .info(String.format(Locale.ROOT, "[%s] - %s", "OPS_ERROR_10500",
                                String.format(Locale.ROOT, "Timeout out of range, must be in [%s,%s].", MIN_TIMEOUT,
                                        MAX_TIMEOUT)));
            }
            else
            {
                timeoutMillis = fromMinuteToMillisecond(timeout);
            }
        }
        catch (NumberFormatException e)
        {
            timeoutMillis = DEFAULT_TIMEOUT;
            OSSLOGGER.info(String.format(Locale.ROOT, "[%s] - %s", "OPS_ERROR_10500",
                    "Invalid config timeout string from opsutil.properties."));
        }
        // Strictly greater: with the default, a call exactly 300000 ms after the last load does
        // not reload yet.
        if (current - lastConfigTime > timeoutMillis)
        {
            // Reset before loadConfig, so a load that fails is not tried again until another full
            // timeout has passed.
            lastConfigTime = System.currentTimeMillis();
            loadConfig();
            OSSLOGGER.info(String.format(Locale.ROOT, "[%s] - %s", "OPS_INFO_10203",
                    "Config expired, config reloaded."));
        }
    }

    /**
     * agent配置超时时间的合法性验证（配置要求超时时间在5-60分钟。）
     *
     * @param timeout agent配置的超时时间（配置文件中单位为分钟）
     * @return agent配置的超时时间是否合法
     */
    private static boolean validate(int timeout)
    {
        // Both bounds are inclusive, so 5 and 60 are valid values.
        if (timeout > MAX_TIMEOUT || timeout < MIN_TIMEOUT)
        {
            return false;
        }
        return true;
    }

    /**
     * 配置文件读取
     */
    private static synchronized void loadConfig()
    {
        // A missing or unreadable opsutil.properties throws an IOException here and goes straight
        // to the catch, so nodeconf.json is not read.
        try (FileInputStream propertiesFis = new FileInputStream(PROPERTIES_PATH))
        {
            // Loads into the existing object, so keys from an earlier load stay unless the file
            // sets them again; only the catch below starts from an empty Properties.
            prop.load(propertiesFis);
            // Read after opsutil.properties, so its values for the key settings win. Its
            // IllegalArgumentException takes the same path as an IOException below.
            JSONObject nodeConfig = loadJsonConfig(NODE_CONF_PATH);
            encapProperties(prop, nodeConfig);
            // Stops at the first invalid key, leaving later keys unchecked; diaglogging is itself
            // in the list, so a missing flag also lands here and is set to false.
            for (String config : keyConfig)
            {
                if (!CommonUtil.isValidString(prop.getProperty(config)))
                {
                    String message =
                            String.format(Locale.ROOT, "Key config [%s] is not valid.", config);
                    // Only nodeip has a fallback: a non-blank local IP fills it in, the problem is
                    // still reported, and the loop goes on to the next key.
                    if (config.equals(NODEIP_KEY))
                    {
                        String localIp = CommonUtil.getLocalIp();
                        if (CommonUtil.isValidString(localIp))
                        {
                            message = message + " nodeIp has been retrieved via " + "cloudsop api";
                            prop.put(NODEIP_KEY, localIp);
                            logConfigHealthRecord(message);
                            continue;
                        }
                    }
                    // Any other invalid key turns diagnosis logging off but keeps the rest of prop
                    // as loaded.
                    prop.put(DIAG_LOGGING_KEY, "false");
                    logConfigHealthRecord(message);
                    return;
                }
            }
        }
        catch (IOException | IllegalArgumentException e)
        {
            String message = "Config load exception caught, caused by: " + e.getMessage();
            // Replaces the whole object, dropping nodename, nodeip and all other values, so only
            // the diaglogging entry added next remains.
            prop = new Properties();
            prop.put(DIAG_LOGGING_KEY, "false");
            logConfigHealthRecord(message);
        }
    }

    /**
     * 时间转换工具
     *
     * @param minute 传入的分钟时间
     * @return 传出的毫秒时间
     */
    private static long fromMinuteToMillisecond(int minute)
    {
        // Example: 5 gives 5 * 60 * 1000 = 300000; the only caller passes values already checked
        // to lie in 5..60.
        return minute * MINUTE * MILLISECOND;
    }


    /**
     * 判断是否使能上报
     *
     * @param url     请求或方法所在的完整URL
     * @param tenant  tenant名称
     * @param bizType 业务类型，AGENT或SERVER
     * @return 是否使能
     */
    public static synchronized boolean isEnabled(String url, String tenant, String bizType)
    {
        OSSLOGGER.info(String.format(Locale.ROOT, "function=isEnabled, [%s] - url:%s - tenant:%s - bizType:%s",
                "OPS_INFO_10000", url, tenant, bizType));

        // url, tenant and bizType are only logged; the answer depends on tracingconfig.json being
        // present and readable, and each false result goes through the throttled health report.
        File file = new File(CONFIG_PATH);
        String message = "";
        if (file.exists() && file.canRead())
        {
            return true;
        }
        else
        {
            OSSLOGGER.info("isEnabled: can not get service tree file.");
            message = "Tracingconfig file does not exist or cannot be read.";
            logConfigHealthRecord(message);
            return false;
        }
    }

    private static JSONObject loadJsonConfig(String path)
    {
        JSONObject confObject = null;

        File file = new File(path);
        String message = "";
        // Each failure path here throws IllegalArgumentException, which loadConfig catches
        // together with IOException.
        if (file.exists() && file.canRead())
        {
            String jsonString = "";
            try
            {
                jsonString = FileUtils.readFileToString(file, "UTF-8");
            }
            catch (IOException e)
            {
                message = "IO error caused by: " + e.getMessage();
                throw new IllegalArgumentException(message);
            }
            // 将字符串转换成JSONObject
            try
            {
                confObject = JSONObject.parseObject(jsonString);
            }
            catch (JSONException e)
            {
                message = String.format(Locale.ROOT,
                        "text read is not valid json object string, please check the nodeconf file, error=%s",
                        e.getMessage());
                throw new IllegalArgumentException(message);
            }
        }
        else
        {
            message = String.format(Locale.ROOT, "Conf file %s does not exist or cannot be read.", path);
            throw new IllegalArgumentException(message);
        }
        return confObject;
    }

    /**
     * 将json对象的部分内容封装到properties中
     */
    private static void encapProperties(Properties dest, JSONObject src)
    {
        // A null src adds nothing and leaves the values from opsutil.properties as they are.
        if (src == null || dest == null)
        {
            return;
        }

        for (Map.Entry<String, Object> entry : src.entrySet())
        {
            String key = entry.getKey();
            Object value = entry.getValue();

            // 如果发现key或value为null，则抛出异常
            if (key == null || value == null)
            {
                // A single null entry stops the whole merge, and loadConfig's catch then replaces
                // prop with only diaglogging set to false.
                String message = String.format(Locale.ROOT, "null key or value found in nodeconf, key=%s, value=%s", key, value);
                throw new IllegalArgumentException(message);
            }
            // 将被关心的key，封装到properties中
            else if (keyConfig.contains(key))
            {
                // Stored as text, because Properties.getProperty returns null for a non-String
                // value: a JSON number or boolean such as true is kept as "true".
                dest.put(key, String.valueOf(value));
            }
        }
    }

}
