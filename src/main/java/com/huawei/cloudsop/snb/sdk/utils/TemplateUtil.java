/*
 * Renders FreeMarker templates supplied as strings against a parameter map. convert checks its
 * arguments and gets a compiled Template from getTemplate. getTemplate looks it up in a shared
 * Configuration whose only source is an in-memory StringTemplateLoader, and the template then
 * writes its output into a string. The Configuration and loader are static and shared by all
 * callers. Template lookup and registration are synchronized on the class. A name is registered
 * with its content the first time it is seen. Later calls with that name reuse the stored template
 * and ignore the content passed in, unless the lookup throws.
 */
package com.huawei.cloudsop.snb.sdk.utils;

import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import freemarker.cache.MruCacheStorage;
import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class TemplateUtil {
    private static final OCLogger LOG = OCLoggerFactory.getLogger(TemplateUtil.class);

    private static final int LOAD_DELAY_TIME = 3600; // 模板秒级重加载间隔
    private static final int MAX_STRONG_SIZE = 20;
    private static final int MAX_SOFT_SIZE = 250;
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String CODE = "UTF-8";
    private static final Configuration CFG = new Configuration(Configuration.VERSION_2_3_28);
    private static final StringTemplateLoader LOADER = new StringTemplateLoader();

    static {
        CFG.setEncoding(Locale.getDefault(), CODE); // 设置本地语言环境使用的编码
        CFG.setClassicCompatible(true); // 为空或null输出为空字符串
        // 3600 s times 1000 gives 3600000 ms, so the cache rechecks a template's source at most
        // once an hour.
        CFG.setTemplateUpdateDelayMilliseconds(LOAD_DELAY_TIME * 1000);
        CFG.setDateTimeFormat(TIME_FORMAT);
        // Keeps up to 20 recently used templates strongly referenced and up to 250 more softly
        // referenced, which the JVM may reclaim under memory pressure.
        CFG.setCacheStorage(new MruCacheStorage(MAX_STRONG_SIZE, MAX_SOFT_SIZE));

        CFG.setDefaultEncoding(CODE);
        CFG.setTemplateLoader(LOADER);
    }


    /**
     * 转换
     *
     * @param templateName 模板名称
     * @param templateContent 模板内容
     * @param param    参数
     * @return 字符串
     */
    public static String convert(String templateName,
                                 String templateContent, Map<String, Object> param) {
        // On a blank name or content or a null map, the content is returned unprocessed; it is
        // null if the content was null.
        if ((StringUtils.isBlank(templateName)) || (StringUtils.isBlank(templateContent)) || (null == param)) {
            LOG.error("params error");
            return templateContent;
        }

        // Stays "" if processing throws, so a rendering error yields an empty string rather than
        // an exception.
        String result = "";
        StringWriter writer = new StringWriter();
        Template template = getTemplate(templateName, templateContent);
        if (null == template) {
            LOG.error("Failed to get template! {}", templateName);
            return "";
        }
        try {
            template.process(param, writer);
            result = writer.toString();
        } catch (IOException e) {
            LOG.error("IOException", e);
        } catch (TemplateException e) {
            LOG.error("TemplateException", e);
        } finally {
            writer.flush();
            try {
                writer.close();
            } catch (IOException e) {
                LOG.error("", e);
            }
        }
        return result;
    }

    public static synchronized Template getTemplate(
            String templateName, String templateContent) {
        Template template = null;
        // findTemplateSource returns null for a name never put into the loader, which triggers
        // registration with the given content.
        if (LOADER.findTemplateSource(templateName) == null) {
            // 模板未加载过时，放入加载器并获取
            return freshAndgetTemplate(templateName, templateContent);
        } else {
            try {
                template = CFG.getTemplate(templateName);
            } catch (IOException e) {
                LOG.warn("New template '{}' was generated!", templateName);
                // If the stored name cannot be loaded, the given content is registered under it
                // and compiled afresh.
                template = freshAndgetTemplate(templateName, templateContent);
            }
        }
        return template;
    }

    private static synchronized Template freshAndgetTemplate(String templateName, String templateContent) {
        // The content is put first and the cached entry removed next, so the following getTemplate
        // compiles the new content instead of returning an older compiled version.
        LOADER.putTemplate(templateName, templateContent);
        try {
            CFG.removeTemplateFromCache(templateName);
        } catch (IOException e) {
            LOG.warn("removeTemplateFromCache exception. ", e);
        }
        Template template = null;
        try {
            template = CFG.getTemplate(templateName);
        } catch (IOException e) {
            // On failure the method returns null, which convert turns into an empty result.
            LOG.error("IOException", e);
        }
        return template;
    }



}
