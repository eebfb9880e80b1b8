package com.huawei.cloudsop.snb.sdk.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.huawei.cloudsop.snb.sdk.utils.log.LogFormatBuilder;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * JSON工具类
 *
 */
public final class JsonUtil {

    private static final OCLogger LOG = OCLoggerFactory.getLogger(JsonUtil.class);

    /**
     * One shared mapper, configured only in the static block before any use. Later configuration
     * changes would affect every caller.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        // 禁用FAIL_ON_UNKNOWN_PROPERTIES特性.默认状态下,如果读取的JSON字符串中包含在javaBean中不存在的属性,对应的解析不会成功
        MAPPER.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }

    private JsonUtil() {
    }

    /**
     * 获取json字符串
     *
     * @param object
     *            需要转换的对象
     * @return string
     */
    public static String getJson(Object object) {
        if (null == object) {
            return "";
        }
        // With this flag, an object referenced twice is written out in full both times instead of
        // as a "$ref" path.
        return JSON.toJSONString(object, SerializerFeature.DisableCircularReferenceDetect);
    }

    /**
     * 获取json字符串
     *
     * @param object
     *            需要转换的对象
     * @return string
     */
    public static String getJsonWithNullFiled(Object object) {
        if (null == object) {
            return "";
        }
        return JSON.toJSONString(object, SerializerFeature.DisableCircularReferenceDetect,
                SerializerFeature.WriteMapNullValue);
    }

    /**
     * 获取json字符串，支持@JsonProperty注解的赋值转换
     *
     * @param object
     *            需要转换的对象
     * @return json字符串
     * @throws JsonMappingException
     * @throws JsonGenerationException
     * @throws IOException
     */
    public static String getJsonWithJsonProperty(Object object)
            throws JsonGenerationException, JsonMappingException, IOException {
        if (null == object) {
            return "";
        }
        // Jackson writes the object, so @JsonProperty names apply. fastjson then parses that text
        // and renders it again. getJsonWithJPAndNullField returns the Jackson text directly.
        Object jsonPropertyObject = parse(MAPPER.writeValueAsString(object));
        if (jsonPropertyObject == null) {
            return "";
        }
        return String.valueOf(jsonPropertyObject);
    }

    /**
     *
     * 此方法会把对象中的null字段也会被序列化
     *
     * @param object
     *            对象
     * @return object的json格式
     * @throws JsonGenerationException
     * @throws JsonMappingException
     * @throws IOException
     */
    public static String getJsonWithJPAndNullField(Object object)
            throws JsonGenerationException, JsonMappingException, IOException {
        if (null == object) {
            return "";
        }
        return MAPPER.writeValueAsString(object);
    }

    /**
     * 解析复杂json
     *
     * @param jsonStr
     * @return
     */
    public static Object parse(String jsonStr) {
        if (StringUtils.isBlank(jsonStr)) {
            return null;
        }
        // Blank input gives null rather than an exception. Other input is parsed by fastjson into
        // a JSONObject, JSONArray or plain value.
        return JSON.parse(jsonStr);
    }

    /**
     * 同parse(String jsonStr)，解析复杂json，但返回指定对象
     *
     * @param jsonStr
     * @return
     */
    public static <T> T parse(String jsonStr, Class<T> clazz) {
        if (StringUtils.isBlank(jsonStr)) {
            return null;
        }
        return JSON.parseObject(jsonStr, clazz);
    }

    /**
     * 解析数组，但不返回指定对象
     *
     * @param jsonStr
     * @return
     */
    public static Object[] parseArray(String jsonStr) {
        if (StringUtils.isBlank(jsonStr)) {
            return new Object[0];
        }
        // Blank input gives an empty array rather than null.
        JSONArray array = JSON.parseArray(jsonStr);
        if (null == array) {
            return new Object[0];
        }
        return array.toArray();
    }

    /**
     * 解析数组，并返回指定对象
     *
     * @param jsonStr
     * @return
     */
    public static <T> List<T> parseArray(String jsonStr, Class<T> clazz) {
        if (StringUtils.isBlank(jsonStr)) {
            return new ArrayList<T>(0);
        }

        return JSON.parseArray(jsonStr, clazz);
    }

    /**
     * 解析办存在转义字符的复杂json，简单json同{@link JsonUtil#parse(String)}
     *
     * @param jsonStr
     * @return
     */
    public static Object parseWithEscapes(String jsonStr) {
        return parseWithEscapes(jsonStr, Object.class);
    }

    /**
     * 解析办存在转义字符的复杂json，简单json同{@link JsonUtil#parse(String, Class)}，并返回指定对象
     *
     * @param jsonStr
     * @return
     */
    public static <T> T parseWithEscapes(String jsonStr, Class<T> clazz) {
        if (StringUtils.isBlank(jsonStr)) {
            return null;
        }
        // Every backslash is doubled so that it survives parsing as a literal character. Where an
        // odd run of backslashes escaped a quote, its last doubled backslash is then turned back
        // into a single one, so escaped quotes still act as escapes. Example: {"p":"C:\dir"}
        // becomes {"p":"C:\\dir"}, while \"hi\" stays \"hi\" and the closing quote of "C:\\" stays.
        String jsonStrTemp = jsonStr;
        if (jsonStr.contains("\\")) {
            // 转义反斜杠
            jsonStrTemp = jsonStr.replaceAll("\\\\", "\\\\\\\\");
            if (jsonStrTemp.contains("\"")) {
                jsonStrTemp = jsonStrTemp.replaceAll("(?<!\\\\)((?:\\\\{4})*)\\\\{2}\"", "$1\\\\\"");
            }
        }

        return JSON.parseObject(jsonStrTemp, clazz);
    }

    /**
     * 解析办存在转义字符的数组，简单数组同{@link JsonUtil#parseArray(String)}
     *
     * @param jsonStr
     * @return
     */
    public static Object[] parseArrayWithEscapes(String jsonStr) {
        // null is allowed here. parseArray turns null and blank input into an empty array.
        String jsonStrTemp = jsonStr;
        if (jsonStr != null && jsonStr.contains("\\")) {
            // 转义反斜杠
            jsonStrTemp = jsonStr.replaceAll("\\\\", "\\\\\\\\");
            if (jsonStrTemp.contains("\"")) {
                jsonStrTemp = jsonStrTemp.replaceAll("(?<!\\\\)((?:\\\\{4})*)\\\\{2}\"", "$1\\\\\"");
            }
        }
        return parseArray(jsonStrTemp);
    }

    /**
     * 解析办存在转义字符的数组，简单数组同{@link JsonUtil#parseArray(String, Class)}，并返回指定对象
     *
     * @param jsonStr
     * @return
     */
    public static <T> List<T> parseArrayWithEscapes(String jsonStr, Class<T> clazz) {
        // Blank input gives an empty list. Backslashes are then rewritten the same way as in
        // parseWithEscapes.
        if (StringUtils.isBlank(jsonStr)) {
            return new ArrayList<T>(0);
        }
        String jsonStrTemp = jsonStr;
        if (jsonStr.contains("\\")) {
            // 转义反斜杠
            jsonStrTemp = jsonStr.replaceAll("\\\\", "\\\\\\\\");
            if (jsonStrTemp.contains("\"")) {
                jsonStrTemp = jsonStrTemp.replaceAll("(?<!\\\\)((?:\\\\{4})*)\\\\{2}\"", "$1\\\\\"");
            }
        }

        return JSON.parseArray(jsonStrTemp, clazz);
    }

    /**
     * 把json串转化为JAVA对象,泛型约束
     *
     * @param <T>
     *            泛型参数
     * @param jsonstr
     *            json
     * @param type
     *            泛型类型
     * @return T
     * @throws IOException
     *             unMarshal IOException
     */
    public static <T> T unMarshal(String jsonstr, Class<T> type) throws IOException {
        // Unknown properties in the JSON are ignored, because of the mapper setting in the static
        // block.
        return MAPPER.readValue(jsonstr, type);
    }

    /**
     * 把json串转化为java对象
     *
     * @param jsonstr
     *            json
     * @param type
     *            泛型类型
     * @param <T>
     *            泛型参数
     * @return T
     * @throws IOException
     *             unMarshal IOException
     */
    public static <T> T unMarshal(String jsonstr, TypeReference<T> type) throws IOException {
        return MAPPER.readValue(jsonstr, type);
    }

    /**
     * 把json串转化为Collection对象,泛型约束
     *
     * @param <T>
     *            泛型参数
     * @param jsonstr
     *            json
     * @param type
     *            泛型类型
     * @return T
     * @throws IOException
     *             unMarshalToList IOException
     */
    public static <T> List<T> unMarshalToList(String jsonstr, Class<T> type) throws IOException {
        // The result is always built as an ArrayList of the given element type.
        CollectionType collectionType = MAPPER.getTypeFactory().constructCollectionType(ArrayList.class, type);
        return MAPPER.readValue(jsonstr, collectionType);
    }

    /**
     * 把json串转化为Collection对象,泛型约束
     *
     * @param <T>
     *            泛型参数
     * @param jsonstr
     *            json
     * @param type
     *            泛型类型
     * @return T
     */
    public static <T> List<T> unMarshalToDefaultList(String jsonstr, Class<T> type) {
        // Any IOException gives an immutable empty list, and the cause is not logged. Callers must
        // not add to the list.
        try {
            return JsonUtil.unMarshalToList(jsonstr, type);
        } catch (IOException e) {
            String msg = LogFormatBuilder.buildInternalError("unMarshalToDefaultList",
                    "common.innerService.handlerError", "unmarshal exception");
            LOG.error("function=unMarshalToDefaultList, msg={}", msg);
            return Collections.emptyList();
        }
    }

    /**
     * 把java对象转化为json字符串
     *
     * @param srcObj
     *            object
     * @return String
     * @throws IOException
     *             marshal IOException
     */
    public static String marshal(Object srcObj) throws IOException {
        // fastjson JSON values are rendered by fastjson itself. Everything else is written by
        // Jackson.
        if (srcObj instanceof JSON) {
            return srcObj.toString();
        }
        return MAPPER.writeValueAsString(srcObj);
    }

    /**
     * 用key和value拼装json字符串
     *
     * @param key
     *            关键字
     * @param value
     *            值
     * @return string
     */
    public static String toJsonString(String key, String value) {
        JSONObject obj = new JSONObject();
        obj.put(key, value);
        return obj.toString();
    }

    /**
     * 将对象转变成json字符串，支持null值
     *
     * @param obj
     * @return
     */
    public static String toJsonString(JSONObject obj) {
        // null gives "{}". Null map values are written out, and null strings are written as "".
        JSONObject objTemp = Objects.isNull(obj) ? new JSONObject() : obj;
        return JSON.toJSONString(objTemp, SerializerFeature.WriteNullStringAsEmpty, SerializerFeature.WriteMapNullValue);
    }

    /**
     * 将对象转变成json字符串，支持null值
     *
     * @param obj
     * @return
     */
    public static String toJsonString(JSONArray obj) {
        JSONArray objTemp = Objects.isNull(obj) ? new JSONArray() : obj;
        return JSON.toJSONString(objTemp, SerializerFeature.WriteNullStringAsEmpty, SerializerFeature.WriteMapNullValue);
    }

    /**
     * 将对象转变成json字符串，支持null值
     *
     * @param obj
     * @return
     */
    public static <T> String toJsonString(T obj) {
        // A JSONObject or JSONArray argument resolves to the more specific overloads above. null
        // gives "{}".
        if (Objects.isNull(obj)) {
            return JSON.toJSONString(new JSONObject(), SerializerFeature.WriteNullStringAsEmpty, SerializerFeature.WriteMapNullValue);
        }
        return JSON.toJSONString(obj, SerializerFeature.WriteNullStringAsEmpty, SerializerFeature.WriteMapNullValue);
    }

    /**
     * 判断传入的字符串是否为json数据，json数组也属于json数据
     *
     * @param str
     * @return
     */
    public static boolean isValidJson(String str) {
        // Only the outer brackets are checked after trimming, not the syntax, so "{oops}" passes.
        if (StringUtils.isBlank(str)) {
            return false;
        }
        String strTemp = str.trim();
        return (strTemp.startsWith("{") && strTemp.endsWith("}")) || (strTemp.startsWith("[") && strTemp.endsWith("]"));
    }

    /**
     * 判断传入的字符串是否为json数据，json数组也属于json数据
     *
     * @param css
     * @return
     */
    public static boolean isValidJson(CharSequence... css) {
        // An empty or null argument list gives false. A null element becomes "null" and fails the
        // check.
        if (ArrayUtils.isEmpty(css)) {
            return false;
        }

        for (CharSequence cs : css) {
            if (!isValidJson(String.valueOf(cs))) {
                return false;
            }
        }

        return true;
    }

    /**
     * 判断传入的字符串是否为json对象
     *
     * @param str
     * @return
     */
    public static boolean isValidJsonObject(String str) {
        if (StringUtils.isBlank(str)) {
            return false;
        }
        String strTemp = str.trim();
        return strTemp.startsWith("{") && strTemp.endsWith("}");
    }

    /**
     * 判断传入的字符串是否为json数组
     *
     * @param str
     * @return
     */
    public static boolean isValidJsonArray(String str) {
        if (StringUtils.isBlank(str)) {
            return false;
        }
        String strTemp = str.trim();
        return strTemp.startsWith("[") && strTemp.endsWith("]");
    }
}
