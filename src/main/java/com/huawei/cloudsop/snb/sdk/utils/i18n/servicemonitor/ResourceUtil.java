/*
 * Serves translated messages from an in-memory map that is filled once when the class loads.
 * Properties files are read from each web application's WEB-INF/classes/i18n folder and from
 * pub/i18n/en_US and pub/i18n/zh_CN under the application root, then four built-in entries are
 * added. Each entry is keyed as the locale text, an underscore, then the message key. Lookups use
 * the system locale when no Locale is given. A missing key returns the key itself, and
 * MessageFormat applies arguments only to found messages.
 */
package com.huawei.cloudsop.snb.sdk.utils.i18n.servicemonitor;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.cloudsop.snb.sdk.utils.IOUtils;
import com.huawei.cloudsop.snb.sdk.utils.NormalizeUtil;
import com.huawei.cloudsop.snb.sdk.utils.StringUtil;
import com.huawei.cloudsop.snb.sdk.utils.log.LogFormatBuilder;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;

public class ResourceUtil {
    private static final OCLogger LOGGER = OCLoggerFactory.getLogger(ResourceUtil.class);

    /**
     * 翻译资源 存储结构 "en_US_key",value
     */
    private static Map<String, String> resourceMap = new ConcurrentHashMap<String, String>();

    /**
     * 当前系统的语言
     */
    private static String systemLocaleStr = DefaultEnvUtil.getOssLocale().toString();

    static {
        // Without an application root, no files are read and only the built-in entries exist.
        if (DefaultEnvUtil.getAppRoot() != null) {
            loadFromWebapp();
            // Loaded after the webapps, so a pub value replaces a webapp value with the same
            // locale and key.
            loadFromPub("en_US");
            loadFromPub("zh_CN");
        }

        // Runs last, so these four entries replace any same-keyed values loaded from files.
        loadDefaultResource();
    }

    /**
     * 从各个服务的webapp中读取资源
     */
    private static void loadFromWebapp() {

        File webappPath = FileUtils.getFile(new String[] {DefaultEnvUtil.getAppRoot(), "webapps"});
        File standardWebappPath = NormalizeUtil.normalizeFile(webappPath);
        if (null == standardWebappPath || !standardWebappPath.isDirectory()) {
            return;
        }
        // Children of webapps that lack WEB-INF/classes/i18n are skipped.
        String[] childNameArray = standardWebappPath.list();
        if (null != childNameArray && childNameArray.length != 0) {
            for (String childName : childNameArray) {
                File i18nPath = FileUtils.getFile(standardWebappPath, new String[] {childName, "WEB-INF", "classes",
                        "i18n"});
                if (!i18nPath.isDirectory()) {
                    continue;
                }

                // Only .properties files directly inside the folder are read, not those in
                // subfolders.
                Collection<File> propertiesFiles = FileUtils
                        .listFiles(i18nPath, new String[] {"properties"}, false);
                for (File file : propertiesFiles) {
                    // The locale comes from the file name. messages_zh_CN.properties gives zh_CN,
                    // and any other name, such as messages_fr.properties, is treated as en_US.
                    String locale = getLocaleStr(file.getName());
                    addAppProperties(file, locale);
                }
            }
        }
    }

    /**
     * 从/pub/i18n中读取资源
     *
     * @param language
     *            zh_CN
     */
    private static void loadFromPub(String language) {
        // A language folder that does not exist is skipped.
        File filePath = FileUtils.getFile(new String[] {DefaultEnvUtil.getAppRoot(), "pub", "i18n", language});
        if (null == filePath || !filePath.isDirectory()) {
            return;
        }

        Collection<File> propertiesFiles = FileUtils.listFiles(FileUtils.getFile(filePath),
                new String[] {"properties"}, false);
        for (File file : propertiesFiles) {
            addAppProperties(file, language);
        }
    }

    /**
     * 添加app对应的 properties内容
     *
     * @param resourceFile
     *            资源文件
     * @param locale
     *            语言类型
     */
    private static void addAppProperties(File resourceFile, String locale) {
        InputStream in = null;
        try {
            in = FileUtils.openInputStream(resourceFile);
            Properties pro = new Properties();
            pro.load(in);
            for (Map.Entry<Object, Object> entry : pro.entrySet()) {
                String key = StringUtil.getStringOrDefault(entry.getKey(), null);
                String value = StringUtil.getStringOrDefault(entry.getValue(), null);

                // Locale zh_CN with key a.b is stored as zh_CN_a.b. A later file with the same
                // combined key overwrites the earlier value.
                resourceMap.put(getKey(key, locale), value);
            }
        } catch (IOException e) {
            String msg = LogFormatBuilder.buildInternalError("loadFromPub", "common.innerService.handlerError",
                    "IOException");
            LOGGER.error("fumction=loadFromPub,msg={}",msg);
        } finally {
            // The stream is closed on every path. A file that fails to load is logged and the
            // remaining files still load.
            IOUtils.close(in);
        }
    }

    private static String getLocaleStr(String fileName) {
        if (fileName.contains("zh_CN")) {
            return "zh_CN";
        }
        else {
            return "en_US";
        }
    }

    /**
     * 根据关键字获取信息,无参数。
     *
     * @param key
     *            翻译key
     * @return 翻译结果
     */
    public static String getMessage(String key) {
        return getMessage(key, null, null);
    }

    /**
     * 判断对象是否存在
     *
     * @param key
     * @return true存在
     */
    public static boolean isHaveString(String key) {
        return isHaveString(key, null);
    }

    /**
     * 判断对象是否存在
     *
     * @param key
     * @param locale
     * @return true存在
     */
    public static boolean isHaveString(String key, Locale locale) {
        // Locale.toString gives forms such as zh_CN, matching the prefixes used when loading.
        String language = (locale != null) ? locale.toString() : systemLocaleStr;
        return resourceMap.containsKey(getKey(key, language));
    }

    /**
     * 根据关键字获取信息,无参数。
     *
     * @param key
     *            翻译key
     * @param locale
     *            指定的语言
     * @return 翻译结果
     */
    public static String getMessage(String key, Locale locale) {
        return getMessage(key, null, locale);
    }

    private static String getKey(String key, String language) {
        return (language + "_" + key);
    }

    /**
     * 根据关键字获取信息,有参数。
     *
     * @param key
     *            翻译key
     * @param args
     *            参数
     * @return 翻译结果
     */
    public static String getMessage(String key, Object... args) {
        // A key alone or a key with a Locale resolves to the other overloads, so this one is
        // reached with extra arguments.
        return getMessage(key, args, null);
    }

    /**
     * 根据关键字获取信息,有参数。
     *
     * @param key
     *            翻译key
     * @param args
     *            参数
     * @param locale
     *            指定的语言
     * @return 翻译结果
     */
    public static String getMessage(String key, Object[] args, Locale locale) {
        String message;
        // 指定语言
        String language = ((locale != null) ? locale.toString() : systemLocaleStr);

        // For key a.b with system locale en_US, this looks up en_US_a.b.
        message = resourceMap.get(getKey(key, language));
        if (null == message) {
            // A missing entry returns the key unformatted, even when args are given.
            message = key;
        }
        else if (null != args) {
            // For example, "Host {0} down" with args ["n1"] gives "Host n1 down". MessageFormat
            // treats single quotes as escapes, so apostrophes in a stored message change only on
            // this path.
            message = MessageFormat.format(message, args);
        }

        return message;
    }

    private static void loadDefaultResource() {
        // Built-in entries for two keys, each in zh_CN and en_US.
        resourceMap.put("zh_CN_com.huawei.nfvo.common.authOperation", "访问鉴权");
        resourceMap.put("en_US_com.huawei.nfvo.common.authOperation", "Access authentication");
        resourceMap.put("zh_CN_com.huawei.nfvo.common.authFailure", "鉴权失败。");
        resourceMap.put("en_US_com.huawei.nfvo.common.authFailure", " authentication failed.");
    }

}
