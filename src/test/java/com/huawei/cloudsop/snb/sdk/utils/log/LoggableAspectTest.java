/*
 * Builds a Spring context with LoggableAspect and AuditedService, points IR_ADDRESS at StubServer
 * and calls three @Loggable methods, then reads the three JSON lines written to STUB_AUDIT_FILE.
 * Without a type the record goes to systemlogs, and with OPERATION_LOG to logs. The user name and
 * terminal come from the request inside the HttpContext argument. A thrown ServiceException still
 * reaches the caller and is recorded as FAILURE with its id as detail.
 */
package com.huawei.cloudsop.snb.sdk.utils.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

import stubserver.StubServer;

/**
 * {@code @Loggable} methods in a Spring context post their audit logs to the stand-in audit service.
 */
class LoggableAspectTest {
    @TempDir
    static Path dir;

    private static StubServer stub;

    private static AnnotationConfigApplicationContext context;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("STUB_HTTP_PORT", "0");
        System.setProperty("STUB_HTTPS_PORT", "0");
        // The server starts before IR_ADDRESS is set because only then is its port known; the
        // context comes last.
        stub = StubServer.start();
        System.setProperty("IR_ADDRESS", "127.0.0.1:" + stub.getHttpPort());
        context = new AnnotationConfigApplicationContext(Config.class);
    }

    @AfterAll
    static void stop() {
        context.close();
        stub.stop();
        System.clearProperty("STUB_AUDIT_FILE");
    }

    @Test
    void successAndFailureArePosted() throws Exception {
        Path audit = dir.resolve("audit.log");
        // Set inside the test, before any audited call.
        System.setProperty("STUB_AUDIT_FILE", audit.toString());
        AuditedService service = context.getBean(AuditedService.class);
        HttpContext http = new HttpContext(request("alice"));

        // The aspect returns the method's own result unchanged.
        assertEquals("made a", service.create(http, "a"));
        service.delete(http);
        ServiceException e = assertThrows(ServiceException.class, () -> service.fail(http));
        // The exception is rethrown as the same ServiceException, id intact.
        assertEquals("t4b.error", e.getId());

        ObjectMapper mapper = new ObjectMapper();
        List<String> lines = Files.readAllLines(audit);
        // One line per call, in call order.
        assertEquals(3, lines.size());
        JsonNode system = mapper.readTree(lines.get(0));
        assertEquals("systemlogs", system.get("type").asText());
        assertEquals("t4b.create", system.at("/log/operation").asText());
        assertEquals("SUCCESSFUL", system.at("/log/result").asText());
        // sDetail from the annotation becomes the record's detail.
        assertEquals("created", system.at("/log/detail").asText());
        JsonNode operation = mapper.readTree(lines.get(1));
        assertEquals("logs", operation.get("type").asText());
        assertEquals("SUCCESSFUL", operation.at("/log/result").asText());
        assertEquals("alice", operation.at("/log/userName").asText());
        // terminal is the request's getRemoteAddr value; userName is its X-User-Name header.
        assertEquals("127.0.0.1", operation.at("/log/terminal").asText());
        assertEquals("t4b-target", operation.at("/log/target").asText());
        JsonNode failure = mapper.readTree(lines.get(2));
        assertEquals("logs", failure.get("type").asText());
        assertEquals("t4b.remove", failure.at("/log/operation").asText());
        assertEquals("FAILURE", failure.at("/log/result").asText());
        // The failure detail is the exception id "t4b.error", not its description arguments.
        assertEquals("t4b.error", failure.at("/log/detail").asText());
    }

    /**
     * A JDK dynamic proxy answering only getHeader("X-User-Name") and getRemoteAddr; every other
     * method returns null, which fails for any method with a primitive return type.
     */
    private static HttpServletRequest request(String user) {
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
            new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getHeader":
                        return "X-User-Name".equals(args[0]) ? user : null;
                    case "getRemoteAddr":
                        return "127.0.0.1";
                    default:
                        return null;
                }
            });
    }

    @Configuration
    @EnableAspectJAutoProxy
    static class Config {
        @Bean
        LoggableAspect loggableAspect() {
            return new LoggableAspect();
        }

        @Bean
        AuditedService auditedService() {
            return new AuditedService();
        }
    }

    /**
     * A service whose methods are audited.
     */
    public static class AuditedService {
        /**
         * No type is given, and the first record shows it lands as a system log.
         */
        @Loggable(operation = "t4b.create", source = "t4b-source", sDetail = "created")
        public String create(HttpContext context, String name) {
            return "made " + name;
        }

        /**
         * target comes only from the annotation and shows up as the record's target.
         */
        @Loggable(type = LogType.OPERATION_LOG, operation = "t4b.delete", target = "t4b-target")
        public void delete(HttpContext context) {
        }

        @Loggable(type = LogType.OPERATION_LOG, operation = "t4b.remove")
        public void fail(HttpContext context) throws ServiceException {
            ExceptionArgs args = new ExceptionArgs();
            args.setDescArgs(new String[] {"x"});
            throw new ServiceException("t4b.error", 500, args);
        }
    }
}
