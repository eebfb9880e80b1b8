/*
 * Runs DialogAspect in a Spring context against real configuration files under the diagnosis base
 * path and reads the resulting diag.log lines as JSON. Each test rewrites the three files and
 * resets OperationUtilConfig's private static fields by reflection, so the next check reloads
 * them. Records are picked out by bizSeqId because all tests share one log file. Afterwards the
 * directories the class created are removed, or else only the files and log directory it wrote.
 */
package com.huawei.cloudsop.snb.sdk.diagnosis.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.snb.sdk.bean.Response;
import com.huawei.cloudsop.snb.sdk.diagnosis.rest.DiagnosisMgr;
import com.huawei.cloudsop.snb.sdk.diagnosis.util.CommonUtil;
import com.huawei.cloudsop.snb.sdk.enums.RetCode;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;

/**
 * The diagnosis chain log of a {@code @ChainLogPreFin} method in Spring, configured by the files under
 * /opt/oss/OpsAnalyzer that the platform would provide.
 */
class DialogAspectTest {
    private static final Path BASE = Paths.get(CommonUtil.getDiagnosisLogBasePath());

    private static final Path LOG_DIR = Paths.get(String.format(CommonUtil.getOperationutilLogPath(), "t4bdiag"));

    /**
     * The highest directory that start had to create, or null when the operationutil directory
     * already existed.
     */
    private static Path made;

    private static AnnotationConfigApplicationContext context;

    @BeforeAll
    static void start() throws Exception {
        made = BASE.resolve("operationutil");
        // The climb stops at the first path whose parent exists, so when made is not the existing
        // operationutil directory it is the highest missing ancestor.
        while (!Files.exists(made.getParent())) {
            made = made.getParent();
        }
        made = Files.exists(made) ? null : made;
        Files.createDirectories(BASE.resolve("operationutil"));
        // The log directory and the caller field use "t4bdiag", so the assertions rely on the code
        // under test dropping the "-1" suffix.
        System.setProperty("APP_NAME", "t4bdiag-1");
        context = new AnnotationConfigApplicationContext(Config.class);
    }

    @AfterAll
    static void stop() throws Exception {
        context.close();
        System.clearProperty("APP_NAME");
        // nodeconf.json sits directly under the base path, outside operationutil, so it is deleted
        // in both cases.
        Files.deleteIfExists(BASE.resolve("nodeconf.json"));
        if (made != null) {
            FileUtils.deleteDirectory(made.toFile());
        } else {
            Files.deleteIfExists(BASE.resolve("operationutil/opsutil.properties"));
            Files.deleteIfExists(BASE.resolve("operationutil/tracingconfig.json"));
            FileUtils.deleteDirectory(LOG_DIR.toFile());
        }
    }

    @BeforeEach
    void configure() throws Exception {
        // Default for every test: diagnosis and ops logging both on, and instanceid set.
        configure("diaglogging=true\nopslogging=true\n", "\"instanceid\":\"inst-1\",");
    }

    @Test
    void newChainRecordsEachCallAndClearsTheThread() throws Exception {
        // No trace headers are sent, so a new chain starts; order returns the chain id read from
        // the thread during the call.
        String bizId = service().order(context(Collections.emptyMap()));
        List<JSONObject> records = records(bizId);
        // One record from operNormalFinished and one from exceptionProcess, in call order.
        assertEquals(2, records.size());
        JSONObject normal = records.get(0).getJSONObject("bizSeqTemp");
        assertEquals("POST /orders", normal.getString("bizCompId"));
        assertEquals("final", normal.getString("taskType"));
        assertEquals(1, normal.getIntValue("isDecisionPoint"));
        assertEquals("t4bdiag", normal.getString("caller"));
        JSONObject failed = records.get(1).getJSONObject("bizSeqTemp");
        assertEquals("E1", failed.getString("resultStatus"));
        assertEquals("boom", failed.getString("resultDesc"));
        assertEquals(RetCode.FAILED_FOR_INNER_ERROR.getCode(), failed.getIntValue("opStatus"));
        JSONObject info = records.get(1).getJSONObject("bizInfo");
        assertEquals("t4b.order", info.getString("bizType"));
        assertEquals("alice", info.getString("userName"));
        assertEquals("inst-1", info.getString("instanceId"));
        assertEquals("node-1", info.getString("nodeName"));
        assertEquals("127.0.0.1", info.getString("nodeIp"));

        // After the call returns, the aspect must have cleared all per-thread diagnosis state.
        assertNull(DiaLogThreadCache.getDiagOperationUtil());
        assertNull(DiaLogThreadCache.getId());
        assertTrue(DiaLogThreadCache.getDiagHeaderMap().isEmpty());
    }

    @Test
    void incomingTraceIdContinuesTheChain() throws Exception {
        String bizId = "t4b-chain-" + System.nanoTime();
        // The incoming bizid and business headers set the chain id and bizType, even though
        // query's annotation gives no diagFeature.
        service().query(context(Map.of("x-trace-bizid", bizId, "x-trace-business", "t4b.order")));
        List<JSONObject> records = records(bizId);
        assertEquals(1, records.size());
        assertEquals("t4b.order", records.get(0).getJSONObject("bizInfo").getString("bizType"));
        assertEquals("GET /orders/1", records.get(0).getJSONObject("bizSeqTemp").getString("bizCompId"));
    }

    @Test
    void switchedOffDiagLoggingWritesNothing() throws Exception {
        configure("diaglogging=false\n", "\"instanceid\":\"inst-1\",");
        assertTrue(records(service().order(context(Collections.emptyMap()))).isEmpty());
    }

    @Test
    void missingKeySettingGivesHealthRecordAndNoDiagRecord() throws Exception {
        // Without instanceid, configuration is reported invalid in health.log and no diagnosis
        // record is written.
        configure("diaglogging=true\n", "");
        assertTrue(Files.readString(LOG_DIR.resolve("health.log")).contains("Key config [instanceid] is not valid."));
        assertTrue(records(service().order(context(Collections.emptyMap()))).isEmpty());
    }

    @Test
    void typedNodeConfValuesCountAndAMissingFileSwitchesOff() throws Exception {
        // diaglogging comes only from nodeconf.json as a JSON boolean here, and the numeric
        // instanceid is read back as the text "7".
        configure("opslogging=true\n", "\"instanceid\":7,\"diaglogging\":true,");
        assertTrue(OperationUtilConfig.getDiagLogEnabled());
        assertEquals("7", OperationUtilConfig.getBizInfoFromProperties().getInstanceId());
        Files.delete(BASE.resolve("nodeconf.json"));
        set("lastConfigTime", 0L);
        assertFalse(OperationUtilConfig.getDiagLogEnabled());
        assertTrue(Files.readString(LOG_DIR.resolve("health.log")).contains("nodeconf.json does not exist"));
    }

    @Test
    void rolloverKeepsIndexedBackups() throws Exception {
        // The pid makes the application name, and so the log directory, unique to this run.
        String app = "t4broll" + ProcessHandle.current().pid();
        Path dir = Paths.get(String.format(CommonUtil.getOperationutilLogPath(), app));
        System.setProperty("APP_NAME", app);
        try {
            Logger log = (Logger) OpsLoggerFactory.getDiagLogger("t4b.roll");
            RollingFileAppender appender = (RollingFileAppender) log.getAppenders().get("diagnosislog");
            for (String text : List.of("one", "two")) {
                log.error(text);
                appender.getManager().rollover();
            }
            log.error("three");
            // Backups shift on each rollover, so the newest is diag.log.1 and the oldest has the
            // highest index.
            assertEquals(List.of("three"), Files.readAllLines(dir.resolve("diag.log")));
            assertEquals(List.of("two"), Files.readAllLines(dir.resolve("diag.log.1")));
            assertEquals(List.of("one"), Files.readAllLines(dir.resolve("diag.log.2")));
        } finally {
            // Restores the name set in start so that later tests log to the same directory.
            System.setProperty("APP_NAME", "t4bdiag-1");
            FileUtils.deleteDirectory(dir.toFile());
        }
    }

    @Test
    void opsLoggerWritesOnlyWhenSwitchedOn() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<>();
        // Collects formatted messages in memory from the "t4b.ops" log4j logger.
        AbstractAppender appender = new AbstractAppender("t4b-ops", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                seen.add(event.getMessage().getFormattedMessage());
            }
        };
        appender.start();
        ((LoggerContext) LogManager.getContext(false)).getLogger("t4b.ops").addAppender(appender);
        OpsLogger ops = OpsLoggerFactory.getOpsLogger("t4b.ops");
        ops.error("written {}", 1);
        // Switching opslogging off through reloaded configuration must silence the same OpsLogger
        // instance.
        configure("diaglogging=true\nopslogging=false\n", "\"instanceid\":\"inst-1\",");
        ops.error("dropped {}", 2);
        assertEquals(Collections.singletonList("written 1"), seen);
    }

    /**
     * Writes the three files and reloads them as the configuration does when it starts.
     */
    private static void configure(String properties, String instance) throws Exception {
        Files.writeString(BASE.resolve("operationutil/opsutil.properties"), properties);
        Files.writeString(BASE.resolve("operationutil/tracingconfig.json"), "{}");
        Files.writeString(BASE.resolve("nodeconf.json"),
            "{" + instance + "\"nodename\":\"node-1\",\"nodeip\":\"127.0.0.1\"}");
        set("prop", new Properties());
        set("lastConfigTime", 0L);
        set("lastConfigHealthReportTime", -1L);
        // Before this call, the cached properties are replaced and both timestamps reset, so
        // checkConfig reloads the files and can write its health record again.
        OperationUtilConfig.checkConfig();
    }

    /**
     * The fields are private statics, hence the null target.
     */
    private static void set(String name, Object value) throws Exception {
        Field field = OperationUtilConfig.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * A missing diag.log gives no records. Each line is one JSON record, kept only if its
     * bizSeqTemp.bizSeqId matches.
     */
    private static List<JSONObject> records(String bizId) throws Exception {
        Path diag = LOG_DIR.resolve("diag.log");
        List<String> lines = Files.exists(diag) ? Files.readAllLines(diag) : Collections.emptyList();
        return lines.stream().map(JSON::parseObject)
            .filter(r -> bizId.equals(r.getJSONObject("bizSeqTemp").getString("bizSeqId")))
            .collect(Collectors.toList());
    }

    private static ChainService service() {
        return context.getBean(ChainService.class);
    }

    /**
     * The proxied request answers only getHeader, from the given headers plus a fixed X-User-Name,
     * and returns null for every other method.
     */
    private static HttpContext context(Map<String, String> headers) {
        Map<String, String> all = new HashMap<>(headers);
        all.put("X-User-Name", "alice");
        return new HttpContext((HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
            new Class<?>[] {HttpServletRequest.class},
            (proxy, method, args) -> "getHeader".equals(method.getName()) ? all.get(args[0]) : null));
    }

    /**
     * The aspect runs only on calls through the Spring proxy, which is why service() fetches the
     * bean from the context.
     */
    @EnableAspectJAutoProxy
    @Import(DialogAspect.class)
    static class Config {
        @Bean
        ChainService chainService() {
            return new ChainService();
        }
    }

    /**
     * A service whose methods are diagnosis points.
     */
    public static class ChainService {
        /**
         * Writes a normal record and a failure record, then returns the chain id the aspect set on
         * the thread.
         */
        @ChainLogPreFin(diagFeature = "t4b.order", isDecisionPoint = 1)
        public String order(HttpContext context) {
            DiagnosisMgr.operNormalFinished("/orders", "POST", "{\"id\":1}");
            DiagnosisMgr.exceptionProcess("/orders", "POST",
                new Response(RetCode.FAILED_FOR_INNER_ERROR.getCode(), "E1", "boom", "SYSTEM"), false);
            return DiaLogThreadCache.getId();
        }

        /**
         * Uses the annotation defaults, so bizType can come only from an incoming header.
         */
        @ChainLogPreFin
        public void query(HttpContext context) {
            DiagnosisMgr.operNormalFinished("/orders/1", "GET", "{}");
        }
    }
}
