/*
 * Builds, per language, a nested map of translation texts read from the database through
 * I18nMapper, splitting each entity key on dots into levels. A Guava loading cache builds a
 * language's map on its first request and drops it twenty minutes after loading, and flushCache
 * forces reloads. dbName and mapperManager must be set before the first lookup, because the loader
 * reads both.
 */
package com.huawei.cloudsop.snb.sdk.utils.i18n.servicemonitor;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.mybatis.session.MapperManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.dao.DataAccessException;

public class I18nCache {

    private static final OssLog LOG = OssLogFactory.getLog(I18nCache.class);

    private static final int CACHE_EXPIRE_TIME = 20;

    private String dbName = null;

    /**
     * 多语言支持的映射关系缓存
     */
    private LoadingCache<String, Map<String, Object>> entityCache = null;

    private MapperManager mapperManager;

    public I18nCache() {

        // Because the size bound is Integer.MAX_VALUE, only expiry or flushCache removes entries
        // in practice.
        entityCache = CacheBuilder.newBuilder().maximumSize(Integer.MAX_VALUE).expireAfterWrite(CACHE_EXPIRE_TIME,
                TimeUnit.MINUTES).build(new CacheLoader<String, Map<String, Object>>() {

            @Override
            public Map<String, Object> load(String key) {
                LOG.warn("Cache didn't contain i18n key map for language: {}.", key);
                Map<String, Object> i18nEntities = new HashMap<String, Object>();
                try {
                    List<I18nEntity> i18nEntityList = getI18nEntities(key);
                    if (CollectionUtils.isNotEmpty(i18nEntityList)) {
                        for (I18nEntity entity : i18nEntityList) {
                            // Each entity is merged into a fresh copy of the running map. For keys
                            // alarm.title and alarm.desc, the result is {alarm={title=...,
                            // desc=...}}.
                            i18nEntities = (Map<String, Object>) parseI18nEntity(i18nEntities, entity.getKey(),
                                    entity.getValue());
                        }
                    }
                } catch (DataAccessException exception) {
                    // A database failure yields an empty map, which the cache keeps until it
                    // expires.
                    LOG.error("Failed to get i18n key map for language: {}.", key);
                }
                return i18nEntities;
            }
        });
    }

    public Map<String, Object> getCachedEntity(String language) throws ExecutionException {
        // On a miss, the loader above runs; concurrent misses for one language wait on a single
        // load.
        return entityCache.get(language);
    }

    public void flushCache() {
        entityCache.invalidateAll();
    }

    /**
     *
     * @param nodeMap
     *            : 用来维护map到字符串的映射关系
     * @param key
     *            : ".",用来表层级关系.
     * @param value
     *            ： 真实翻译文字信息
     * @return Object: 返回处理完成后 值
     */
    private Object parseI18nEntity(Map<String, Object> nodeMap, String key, String value) {
        // split takes a regex, so the dot is escaped. A key without dots gives one element and is
        // stored as a leaf.
        String[] keys = key.split("\\.");
        Map<String, Object> resultMap = new HashMap<String, Object>();
        if (null != nodeMap) {
            resultMap.putAll(nodeMap);
        }
        //处理非循环时或循环最后一次的情况
        if (keys.length == 1) {
            //将最终的key对应的value,放入resultMap中
            resultMap.put(key, value);
        } else {
            Object result = null;
            // For key a.b.c, keys[0] is a, and b.c recurses into the child map under a.
            Object mapTemp = resultMap.get(keys[0]);

            // If keys[0] already holds a plain string, neither branch runs and the existing leaf
            // is kept.
            if (mapTemp instanceof Map) {
                result = parseI18nEntity((Map<String, Object>) mapTemp, StringUtils.substringAfter(key, "."), value);
                resultMap.put(keys[0], result);
            }

            //循环处理keys[0]不存在情况
            if (null == mapTemp) {
                result = parseI18nEntity(null, StringUtils.substringAfter(key, "."), value);
                resultMap.put(keys[0], result);
            }
        }
        return resultMap;
    }

    /**
     * 功能描述 调出指定languauge类型所有I18nEntity对象
     *
     * @param language 语言类型
     * @return java.util.List<com.huawei.cloudsop.snb.sdk.utils.i18n.servicemonitor.I18nEntity> 对应类型的实体对象
     */
    private List<I18nEntity> getI18nEntities(String language) {
        I18nMapper i18nMapper = getMapper(I18nMapper.class);
        return i18nMapper.getI18nEntities(language);
    }

    /**
     * 功能描述 获取Mybatis的Mapper
     *
     * @return T
     */
    private <T> T getMapper(Class<T>  type) {
        return (T) mapperManager.getMapper(type, dbName);
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public void setMapperManager(MapperManager mapperManager) {
        this.mapperManager = mapperManager;
    }

}
