/*
 * Converts between objects and maps through reflection on the class's own declared fields, using
 * each field's @JsonProperty value as the map key when present and its name otherwise.
 * getMapFromObject reads each field through its get-prefixed getter, and getObjectFromMap creates
 * an instance and writes entries through set-prefixed setters; both build accessor names with
 * convertGetName or convertSetName. Inherited fields and accessors are not seen, since only
 * getDeclaredFields and getDeclaredMethod are used, and a field whose accessor is missing or fails
 * is logged and skipped.
 */
package com.huawei.cloudsop.snb.sdk.utils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Maps;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;

/**
 * 对象转Map时，支持@JsonProperty注解的赋值转换
 *
 */
public class JsonPropertyConverter {

    private static final OCLogger LOG = OCLoggerFactory.getLogger(JsonPropertyConverter.class);

    /**
     * @param object
     *            待转换的对象
     * @return 返回Map
     */
    public static Map<String, Object> getMapFromObject(Object object) {
        Map<String, Object> map = Maps.newHashMap();
        if (null == object) {
            return map;
        }

        // Static fields are listed too; they end up in the map only when a matching getter exists.
        Field[] fields = object.getClass().getDeclaredFields();
        if (fields.length == 0) {
            return map;
        }

        for (Field aField : fields) {
            // 过滤掉内部类对外部类实例的引用
            if (aField.getName().startsWith("this$0")) {
                continue;
            }

            try {
                JsonProperty jsonProperty = aField.getAnnotation(JsonProperty.class);
                String key;
                if (null == jsonProperty) {
                    key = aField.getName();
                } else {
                    key = jsonProperty.value();
                }
                LOG.debug(aField.getName());
                // Boolean getters named isX are not found by this lookup, so such fields are
                // skipped.
                Method method = object.getClass().getDeclaredMethod(convertGetName(aField.getName()));
                // A key that repeats, for example an annotation value equal to another field's
                // name, keeps the value of whichever field is read last.
                map.put(key, method.invoke(object));
            } catch (IllegalAccessException e) {
                LOG.error("IllegalAccessException", e);
            } catch (NoSuchMethodException e) {
                LOG.error("NoSuchMethodException", e);
            } catch (InvocationTargetException e) {
                LOG.error("InvocationTargetException", e);
            }
        }
        return map;
    }

    /**
     * @param map
     *            map
     * @param clazz
     *            clazz
     * @param <T>
     *            T
     * @return T
     */
    public static <T> T getObjectFromMap(Map<String, Object> map, Class<T> clazz) {
        try {
            // newInstance needs an accessible no-argument constructor; without one the method
            // returns null.
            T object = clazz.newInstance();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                // Each entry scans every declared field; a key matching no field is ignored, and
                // the first field matched by name or annotation value takes the value.
                Field[] fields = object.getClass().getDeclaredFields();
                for (Field aField : fields) {
                    if (compareAnnotation(key, aField)) {
                        setObjectValue(object, aField, value);
                        break;
                    }
                }
            }
            return object;
        } catch (InstantiationException e) {
            LOG.error("InstantiationException", e);
        } catch (IllegalAccessException e) {
            LOG.error("IllegalAccessException", e);
        }
        return null;
    }

    private static String convertGetName(String name) {
        char firstChar = name.charAt(0);
        String nameAfter = name.substring(1, name.length());
        // For example count becomes getCount; the rest of the name is kept unchanged.
        return "get" + String.valueOf(firstChar).toUpperCase(Locale.ROOT) + nameAfter;
    }

    private static String convertSetName(String name) {
        char firstChar = name.charAt(0);
        String nameAfter = name.substring(1, name.length());
        return "set" + String.valueOf(firstChar).toUpperCase(Locale.ROOT) + nameAfter;
    }

    private static boolean compareAnnotation(String key, Field field) {
        // A plain field name matches even when the field carries a different @JsonProperty value,
        // so both spellings are accepted.
        if (key.equals(field.getName())) {
            return true;
        }

        JsonProperty jsonProperty = field.getAnnotation(JsonProperty.class);
        return (null != jsonProperty && key.equals(jsonProperty.value()));
    }

    private static void setObjectValue(Object object, Field aField, Object value) {
        LOG.debug(aField.getName());
        Method method = null;
        try {
            // The setter must take exactly the field's declared type; a setter taking a subtype or
            // wrapper type is not found.
            method = object.getClass().getDeclaredMethod(convertSetName(aField.getName()), aField.getType());
        } catch (NoSuchMethodException e) {
            LOG.error("NoSuchMethodException", e);
            return;
        }

        try {
            method.invoke(object, value);
        } catch (IllegalAccessException e) {
            LOG.error("IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            LOG.error("InvocationTargetException", e);
        } catch (IllegalArgumentException e) {
            // On a type mismatch the value is retried as String.valueOf(value), so 5 given to a
            // String setter becomes "5". If that fails too, the value is skipped.
            try {
                method.invoke(object, String.valueOf(value));
            } catch (IllegalAccessException e1) {
                LOG.error("IllegalAccessException", e1);
            } catch (InvocationTargetException e1) {
                LOG.error("InvocationTargetException", e1);
            } catch (IllegalArgumentException e1) {
                LOG.error("IllegalArgumentException", e1);
            }
        }
    }

}
