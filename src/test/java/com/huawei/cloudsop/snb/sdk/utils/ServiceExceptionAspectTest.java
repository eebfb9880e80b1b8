/*
 * Each test writes one rule file and starts a small Spring context holding the aspect and
 * DemoService, with AspectJ proxying switched on. It then calls the failing service and inspects
 * the stack frames of the ServiceException and of its cause. failWith builds and closes that
 * context. freshAspectClass supplies the aspect as a class defined by a new loader, so its static
 * rule reading runs again against the new file.
 */
package com.huawei.cloudsop.snb.sdk.utils;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.demo.service.DemoService;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 * ServiceExceptionAspect in Spring cuts the traces of a service's ServiceException by the rules of
 * APP_ROOT/etc/customize_exception_trace.properties. The aspect reads its rules when its class loads,
 * so each case loads it afresh, as a service started with that file would.
 */
class ServiceExceptionAspectTest {
    @TempDir
    Path appRoot;

    @AfterEach
    void clear() {
        System.clearProperty("APP_ROOT");
    }

    @Test
    void includeRuleKeepsOnlyMatchingFrames() throws Exception {
        // Under an include rule, every frame left in the exception and in its cause comes from
        // demo.service, and at least one frame remains.
        ServiceException e = failWith("include=demo.service\n");
        for (Throwable t : Arrays.asList(e, e.getCause())) {
            assertTrue(t.getStackTrace().length > 0);
            assertTrue(Arrays.stream(t.getStackTrace()).allMatch(f -> f.getClassName().contains("demo.service")));
        }
    }

    @Test
    void excludeRuleDropsMatchingFrames() throws Exception {
        // The exclude rule lists two prefixes separated by a comma; frames under both are removed
        // while the service frames stay.
        ServiceException e = failWith("exclude=org.junit,org.springframework\n");
        assertTrue(Arrays.stream(e.getStackTrace()).anyMatch(f -> f.getClassName().contains("demo.service")));
        assertTrue(Arrays.stream(e.getStackTrace()).noneMatch(
            f -> f.getClassName().startsWith("org.junit") || f.getClassName().startsWith("org.springframework")));
    }

    private ServiceException failWith(String rules) throws Exception {
        Files.createDirectories(appRoot.resolve("etc"));
        Files.writeString(appRoot.resolve("etc/customize_exception_trace.properties"), rules);
        // APP_ROOT is set before refresh, when the fresh aspect class is first used and reads its
        // rules.
        System.setProperty("APP_ROOT", appRoot.toString());
        // Closing the context when the call returns discards this case's aspect and service.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            context.register(Config.class, freshAspectClass(), DemoService.class);
            context.refresh();
            // The bean is fetched from the context so that the call passes through the proxy and
            // therefore through the aspect.
            return assertThrows(ServiceException.class, () -> context.getBean(DemoService.class).fail());
        }
    }

    private static Class<?> freshAspectClass() throws Exception {
        byte[] code;
        // The bytes are read from the same class resource the normally loaded aspect came from.
        try (InputStream in = ServiceExceptionAspect.class.getResourceAsStream("ServiceExceptionAspect.class")) {
            code = in.readAllBytes();
        }
        // Fresh uses the test's own loader as parent, so the aspect's dependencies resolve to the
        // shared classes, while defineClass makes a separate ServiceExceptionAspect with its own
        // static state.
        class Fresh extends ClassLoader {
            Fresh() {
                super(ServiceExceptionAspectTest.class.getClassLoader());
            }

            Class<?> define() {
                return defineClass(ServiceExceptionAspect.class.getName(), code, 0, code.length);
            }
        }
        return new Fresh().define();
    }

    @EnableAspectJAutoProxy
    static class Config {
    }
}
