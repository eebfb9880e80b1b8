/*
 * Translates text containing FreeMarker placeholders by rendering it as a template against an
 * I18nCache's key map for the requested language. The cache is fetched by bean name from the
 * Spring context that setApplicationContext stores, then kept in instanceMap. The context must
 * therefore be injected before the first translate for any name. Template, IO and cache-lookup
 * failures are logged, and the input text is returned unchanged.
 */
package com.huawei.cloudsop.snb.sdk.utils.i18n.servicemonitor;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;

import freemarker.cache.MruCacheStorage;
import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

import org.apache.commons.collections4.MapUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 功能描述 监控service接口层翻译器封装类
 *
 */
public class I18nTranslator implements ApplicationContextAware {

    private static final OssLog LOG = OssLogFactory.getLog(I18nTranslator.class);

    /**
     * 字符串模板的名称
     */
    private static final String TEMPLATE_NAME = "default";

    /**
     * 模板字符串的编码类型
     */
    private static final String ENCODE = "UTF-8";

    /**
     * 模板字符串的加载时间
     */
    private static final int LOAD_DELAY_TIME = 60 * 60;

    /**
     * 对于FreeMarker配置的相关配置
     */
    private static final int MAX_STRONG_SIZE = 20;

    /**
     * 对于FreeMarker配置的相关配置
     */
    private static final int MAX_SOFT_SIZE = 250;

    /**
     * spring上下文，用于获取对应的Bean
     */
    private static ApplicationContext ac = null;

    private Map<String, I18nCache> instanceMap = new ConcurrentHashMap<String, I18nCache>();

    /**
     * Not set: each translate call keeps the cache it uses in a local variable.
     */
    private I18nCache i18nCache;

    /**
     * @return the i18nCache
     */
    private I18nCache getI18nCache(String dbName) {
        // A name seen before returns its stored cache without touching the Spring context.
        if (instanceMap.containsKey(dbName)) {
            return instanceMap.get(dbName);
        }
        else {
            I18nCache cache = null;
            Object bean = getBean(dbName);
            if (bean instanceof I18nCache) {
                cache = (I18nCache) bean;
            }
            // The named bean must be an I18nCache, because ConcurrentHashMap rejects a null value
            // and this put would throw NullPointerException.
            instanceMap.put(dbName, cache);
            LOG.info("firstly get i18 bean of id {} success", dbName);
            return cache;
        }
    }

    /**
     * 功能描述 翻译方法
     *
     * @param before 需要处理带freemarker语法的字符串
     * @param language 语言客户端请求头
     * @return java.lang.String 返回处理好的字符串
     */
    public String translate(String before, String language, String dbName) {

        I18nCache cache = getI18nCache(dbName);
        LOG.info("Translate {} to language: {}.", before, language);

        // Starts as the input, so every failure path below returns the original text.
        String after = before;
        StringWriter stringWriter = new StringWriter();
        try {
            // A new Configuration and Template are built from the text on every call.
            Template template = createTemplate(before);
            Map<String, Object> templateMap = cache.getCachedEntity(language);
            // An empty map, for example after a database failure inside I18nCache, skips rendering
            // and keeps the original text.
            if (MapUtils.isNotEmpty(templateMap)) {
                // With classic compatibility on, a placeholder whose key is missing from the map
                // renders as empty text instead of failing.
                template.process(templateMap, stringWriter);
                after = stringWriter.toString();
            } else {
                LOG.error("I18n key map is empty for language: {} return origin message.", language);
            }
        } catch (IOException e) {
            LOG.error("Error occurred when translate.");
        } catch (TemplateException e) {
            LOG.error("Template error when translate.");
        } catch (ExecutionException e) {
            LOG.error("Error occurred when get i18n keymap from cache.", e);
        } finally {
            stringWriter.flush();
            try {
                stringWriter.close();
            } catch (IOException exception) {
                LOG.error("Failed to close string writer.");
            }
        }
        return after;
    }

    /**
     * 功能描述 创建template对象
     *
     * @return Template
     */
    private static Template createTemplate(String before) throws IOException {
        Configuration configuration =new Configuration(Configuration.VERSION_2_3_28);
        // 告知FreeMarker怎样解码模板
        configuration.setEncoding(Locale.getDefault(), ENCODE);
        // 启用经典兼容模式
        configuration.setClassicCompatible(true);

        //模板更新延迟与缓存设置
        configuration.setTemplateUpdateDelayMilliseconds(LOAD_DELAY_TIME * 1000);
        configuration.setCacheStorage(new MruCacheStorage(MAX_STRONG_SIZE, MAX_SOFT_SIZE));
        configuration.setDefaultEncoding(ENCODE);

        //配置模板加载器
        StringTemplateLoader loader = new StringTemplateLoader();
        //以字符串注册模板
        loader.putTemplate(TEMPLATE_NAME, before);
        // The loader holds only this text under the name default, which getTemplate then parses.
        configuration.setTemplateLoader(loader);
        //加载模板
        return configuration.getTemplate(TEMPLATE_NAME);
    }

    /**
     * 功能描述 注入对应的监控告警的ApplicationContext
     *
     * @param applicationContext ApplicationContext spring的上下文对象
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        LOG.info("step in set i18 Application Context");
        // The context is kept in a static field, so every I18nTranslator shares the context set
        // most recently.
        I18nTranslator.setContext(applicationContext);
        LOG.info("set i18 Application Context success");
    }

    public static synchronized void setContext(ApplicationContext applicationContext) {
        ac = applicationContext;
    }

    public static synchronized Object getBean(String beanName) {
        // Throws NullPointerException before any context is set. Spring's getBean throws when no
        // bean has that name.
        return ac.getBean(beanName);
    }

}
