package com.huawei.cloudsop.snb.sdk.utils.configuration;

import com.huawei.cloudsop.snb.sdk.utils.FileUtil;
import com.huawei.cloudsop.snb.sdk.utils.StringUtil;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Normalizer;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Configuration Manager that loads the configured files and keeps their contents by nameSpace.
 */
public class ConfigurationManager {

    private static final OCLogger LOG = OCLoggerFactory.getLogger(ConfigurationManager.class);
    /**
     * Holds Properties for .properties files and a String for any other file. load() only adds or
     * replaces entries and never removes them.
     */
    private final Map<String, Object> fileContentMap = new ConcurrentHashMap<>(16);

    /**
     * Files are read when the manager is built, so the first use of ConfigurationFactory triggers
     * loading.
     */
    public ConfigurationManager() {
        load();
    }

    /**
     * Each pair in fileConfiguration.properties maps a nameSpace to a file name. A blank key or
     * value, null content or an IOException skips only that pair.
     */
    public void load() {
        Properties managerProperties = loadFile("fileConfiguration.properties");
        if (null == managerProperties || managerProperties.isEmpty()) {
            LOG.error("There is no configuration in fileConfiguration.properties");
            return;
        }
        // Iterates fileConfiguration.properties to load <nameSpace:fileName> pairs one by one
        for (Map.Entry<Object, Object> config : managerProperties.entrySet()) {
            try {
                String nameSpace = StringUtil.getStringOrDefault(config.getKey(), "");
                String fileName = StringUtil.getStringOrDefault(config.getValue(), "");
                if (StringUtils.isEmpty(nameSpace) || StringUtils.isEmpty(fileName)) {
                    LOG.error("nameSpace:{}/fileName:{} got is empty!", nameSpace, fileName);
                    continue;
                }
                LOG.info("nameSpace:{}/fileName:{} got to be loaded... ...", nameSpace, fileName);
                // Gets the file as String
                String fileContent = FileUtil.getFileAsString(fileName);
                // Converts the file content to different java instance as different files
                Object contentObj = loadFile(fileName, fileContent);
                if (null == contentObj) {
                    LOG.error("Content of file:{} got failed!", fileName);
                    continue;
                }
                fileContentMap.put(nameSpace, contentObj);
                LOG.info("Load file:{} successfully.", fileName);
            } catch (IOException e) {
                LOG.error("IOException", e);
            }
        }
    }

    public Map<String, Object> getFileContentMap() {
        return fileContentMap;
    }

    /**
     * 此处读取properties使用行级方式，而不是使用java自带的loadFromXML
     *
     * @param fileName file's name
     * @return content in properties format
     */
    private Properties loadFile(String fileName) {
        // Properties.load(InputStream) decodes as ISO-8859-1. A missing file or a read error
        // returns null.
        try (InputStream stream = FileUtil.getFileAsStream(fileName)) {
            if (null == stream) {
                LOG.error("Cant not load file. {}", fileName);
                return null;
            }

            Properties properties = new Properties();
            properties.load(stream);
            return properties;
        } catch (IOException e) {
            LOG.error("IOException", e);
            return null;
        }
    }

    /**
     * Chooses the different implementation of ConfigurationObject according to the suffix of filename
     *
     * @param fileName file's name
     * @param fileContent file's content
     * @return content in object format
     */
    private Object loadFile(String fileName, String fileContent) {
        // Null content yields null, so load() skips this nameSpace.
        if (null == fileContent) {
            LOG.error("Cant not load file. {}", fileName);
            return null;
        }
        // NFKC folds compatibility forms such as fullwidth letters, so such a suffix still counts
        // as ".properties".
        String normalizedFileName = Normalizer.normalize(fileName, Normalizer.Form.NFKC);
        if (normalizedFileName.endsWith(".properties")) {
            // If the file content is properties then convert it to Properties, read back as the
            // UTF-8 that FileUtil read the file as
            try (InputStream stream = new ByteArrayInputStream(fileContent.getBytes("UTF-8"))) {
                Properties properties = new Properties();
                properties.load(new InputStreamReader(stream, "UTF-8"));
                return properties;
            } catch (IOException e) {
                LOG.error("IOException", e);
                return null;
            }
        } else {
            // If the file content is not properties then return itself as String
            return fileContent;
        }
    }

}
