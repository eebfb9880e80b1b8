/*
 * Exercises ConfigurationFactory, which maps namespace keys from fileConfiguration.properties on
 * the classpath to ConfigurationObjects holding parsed properties or raw file text. The tests read
 * plain and typed values. They check that blank or missing files give an empty, cached object.
 * They also show that reloading refreshes an object handed out earlier. The reload test swaps the
 * thread's context class loader for one over a temp directory so that a new mapping file is found,
 * then restores it.
 */
package com.huawei.cloudsop.snb.sdk.utils.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * fileConfiguration.properties (test resources) names ConfigurationFactoryTest.properties and .txt.
 */
class ConfigurationFactoryTest {
    /**
     * Text content is expected with the platform line separator after every line, the last one
     * included.
     */
    private static final String SEP = System.lineSeparator();

    @Test
    void loadsPropertiesAndTextFilesByNameSpace() {
        assertEquals("demo", ConfigurationFactory.getConfigurationObject("cfgTestProps").getPropertyValue("name"));
        // The non-ASCII value must come back unchanged, so the properties file has to be read with
        // an encoding that covers it.
        assertEquals("告警", ConfigurationFactory.getConfigurationObject("cfgTestProps").getPropertyValue("title"));
        assertEquals("line1" + SEP + "line2" + SEP,
            ConfigurationFactory.getConfigurationObject("cfgTestText").getFileContent());
    }

    @Test
    void typedValues() {
        ConfigurationObject config = ConfigurationFactory.getConfigurationObject("cfgTestProps");
        assertEquals(42, config.getPropertyValue("count", Integer.class));
        assertEquals(9000000000L, config.getPropertyValue("big", Long.class));
        assertEquals(0.5, config.getPropertyValue("ratio", Double.class));
        assertTrue(config.getPropertyValue("on", Boolean.class));
        assertEquals("demo", config.getPropertyValue("name", String.class));
        // An absent key gives "" from the untyped getter but null from the typed String getter. A
        // typed Integer read throws NumberFormatException, so numeric reads of optional keys need
        // a guard.
        assertEquals("", config.getPropertyValue("absent"));
        assertNull(config.getPropertyValue("absent", String.class));
        assertThrows(NumberFormatException.class, () -> config.getPropertyValue("absent", Integer.class));
    }

    @Test
    void blankOrMissingFilesAreSkipped() {
        // A blank file is not registered in the manager's content map at all.
        assertFalse(ConfigurationFactory.getConfigurationManager().getFileContentMap().containsKey("cfgTestEmpty"));
        ConfigurationObject missing = ConfigurationFactory.getConfigurationObject("cfgTestMissing");
        assertEquals("", missing.getFileContent());
        assertTrue(missing.getProperties().isEmpty());
        // A namespace with no file still gets an empty object, and the same instance comes back on
        // the next lookup.
        assertSame(missing, ConfigurationFactory.getConfigurationObject("cfgTestMissing"));
    }

    @Test
    void reloadRereadsTheFiles(@TempDir Path dir) throws Exception {
        // Fetched before the temp files exist; the loop then shows that this same instance picks
        // up each new value.
        ConfigurationObject config = ConfigurationFactory.getConfigurationObject("cfgReload");
        Files.writeString(dir.resolve("fileConfiguration.properties"), "cfgReload=reload.properties");
        Thread thread = Thread.currentThread();
        ClassLoader original = thread.getContextClassLoader();
        // A null parent keeps the classpath's own fileConfiguration.properties out of view, so the
        // temp directory's mapping is the one found.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {dir.toUri().toURL()}, null)) {
            thread.setContextClassLoader(loader);
            for (String value : new String[] {"1", "2"}) {
                Files.writeString(dir.resolve("reload.properties"), "v=" + value);
                // load runs while the temp loader is the context loader. reload then refreshes
                // existing objects, so config shows "1" and then "2" without being fetched again.
                ConfigurationFactory.getConfigurationManager().load();
                ConfigurationFactory.reload();
                assertEquals(value, config.getPropertyValue("v"));
            }
        } finally {
            // Restored in finally so that later tests resolve configuration from the normal
            // classpath.
            thread.setContextClassLoader(original);
        }
    }
}
