/*
 * Pins down JsonUtil's output and parsing rules as these cases show them. Plain getJson writes
 * field names and drops null fields, while the JsonProperty variants and marshal write the
 * annotated names. parse and parseArray return fastjson types. The WithEscapes forms keep
 * backslashes that JSON would reject, unMarshal reads through Jackson types, and the isValidJson
 * family judges text by its outer brackets.
 */
package com.huawei.cloudsop.snb.sdk.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JsonUtilTest {
    /**
     * name carries the JSON name item_name, so each output shows whether field names or annotated
     * names were used.
     */
    public static class Item {
        @JsonProperty("item_name")
        private String name;

        private Integer size;

        public Item() {
        }

        Item(String name, Integer size) {
            this.name = name;
            this.size = size;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getSize() {
            return size;
        }

        public void setSize(Integer size) {
            this.size = size;
        }
    }

    @Test
    void serialisesAndParsesABean() {
        String json = JsonUtil.getJson(new Item("a", 1));
        // Default output ignores @JsonProperty and writes the field name.
        assertEquals("{\"name\":\"a\",\"size\":1}", json);
        // parse reads the key name back, so getJson and parse round-trip.
        assertEquals("a", JsonUtil.parse(json, Item.class).getName());
        // A null object serialises to an empty string, not to the text null.
        assertEquals("", JsonUtil.getJson(null));
    }

    @Test
    void nullFieldsAndSharedReferences() {
        assertEquals("{\"size\":1}", JsonUtil.getJson(new Item(null, 1)));
        assertEquals("{\"name\":null,\"size\":1}", JsonUtil.getJsonWithNullFiled(new Item(null, 1)));
        Item item = new Item("a", 1);
        // The same object listed twice is written out in full both times, with no reference marker
        // standing in for the second copy.
        assertEquals("[{\"name\":\"a\",\"size\":1},{\"name\":\"a\",\"size\":1}]",
            JsonUtil.getJson(Arrays.asList(item, item)));
    }

    @Test
    void jsonPropertyNames() throws IOException {
        // Both sides are parsed into a JSONObject, so the comparison ignores key order.
        assertEquals(JSON.parseObject("{\"item_name\":\"a\",\"size\":1}"),
            JSON.parseObject(JsonUtil.getJsonWithJsonProperty(new Item("a", 1))));
        JSONObject withNull = JSON.parseObject("{\"item_name\":\"a\",\"size\":null}");
        assertEquals(withNull, JSON.parseObject(JsonUtil.getJsonWithJPAndNullField(new Item("a", null))));
        // marshal gives the same result as getJsonWithJPAndNullField: annotated names, with the
        // null field written.
        assertEquals(withNull, JSON.parseObject(JsonUtil.marshal(new Item("a", null))));
        JSONObject object = JSON.parseObject("{\"k\":1}");
        // A JSONObject given to marshal comes out exactly as its own toString text.
        assertEquals(object.toString(), JsonUtil.marshal(object));
    }

    @Test
    void parseBlankAndArrays() {
        // Blank text parses to null, while array text parses to a fastjson JSONArray.
        assertNull(JsonUtil.parse(" "));
        assertEquals(JSONArray.class, JsonUtil.parse("[1]").getClass());
        // An empty string gives an empty array, and the number comes back as an Integer, so it
        // equals the boxed 1.
        assertArrayEquals(new Object[0], JsonUtil.parseArray(""));
        assertArrayEquals(new Object[] {1, "a"}, JsonUtil.parseArray("[1,\"a\"]"));
        assertEquals("b", JsonUtil.parseArray("[{\"name\":\"b\"}]", Item.class).get(0).getName());
    }

    @Test
    void parseWithEscapesKeepsBackslashes() {
        // the text {"p":"C:\dir","q":"say \"hi\""}
        Map<?, ?> map = (Map<?, ?>) JsonUtil.parseWithEscapes("{\"p\":\"C:\\dir\",\"q\":\"say \\\"hi\\\"\"}");
        // The backslash before d is not a valid JSON escape but is kept as one literal backslash,
        // while the escaped quotes still decode to plain quotes.
        assertEquals("C:\\dir", map.get("p"));
        assertEquals("say \"hi\"", map.get("q"));
        assertArrayEquals(new Object[] {"C:\\dir"}, JsonUtil.parseArrayWithEscapes("[\"C:\\dir\"]"));
        assertEquals(List.of("C:\\dir"), JsonUtil.parseArrayWithEscapes("[\"C:\\dir\"]", String.class));
        // Null input gives an empty array.
        assertArrayEquals(new Object[0], JsonUtil.parseArrayWithEscapes(null));
        // a value ending in an escaped backslash, the text {"p":"C:\\dir\\"}: the quote still closes it
        String path = "C:\\\\dir\\\\";
        // Each pair stays as two backslashes in the result, so the expected value is the same
        // C:\\dir\\ text as the input.
        assertEquals(path, ((Map<?, ?>) JsonUtil.parseWithEscapes("{\"p\":\"C:\\\\dir\\\\\"}")).get("p"));
        assertArrayEquals(new Object[] {path}, JsonUtil.parseArrayWithEscapes("[\"C:\\\\dir\\\\\"]"));
        assertEquals(List.of(path), JsonUtil.parseArrayWithEscapes("[\"C:\\\\dir\\\\\"]", String.class));
    }

    @Test
    void unMarshal() throws IOException {
        // The unknown key is skipped rather than failing, and item_name fills name.
        assertEquals("a", JsonUtil.unMarshal("{\"item_name\":\"a\",\"unknown\":1}", Item.class).getName());
        assertEquals(Map.of("k", 2), JsonUtil.unMarshal("{\"k\":2}", new TypeReference<Map<String, Integer>>() {
        }));
        List<Item> list = JsonUtil.unMarshalToList("[{\"size\":3}]", Item.class);
        // The list returned is a java.util.ArrayList.
        assertEquals(ArrayList.class, list.getClass());
        assertEquals(3, list.get(0).getSize());
        // Malformed text throws IOException here, whereas unMarshalToDefaultList below returns an
        // empty list for the same text.
        assertThrows(IOException.class, () -> JsonUtil.unMarshal("{oops", Item.class));
    }

    @Test
    void unMarshalToDefaultListGivesEmptyOnBadJson() {
        assertTrue(JsonUtil.unMarshalToDefaultList("{oops", Item.class).isEmpty());
    }

    @Test
    void toJsonStringWritesNulls() {
        JSONObject object = new JSONObject();
        object.put("k", null);
        // toJsonString writes null values, unlike getJson.
        assertEquals("{\"k\":null}", JsonUtil.toJsonString(object));
        // Null input gives {} for an object or a bean and [] for an array.
        assertEquals("{}", JsonUtil.toJsonString((JSONObject) null));
        assertEquals("[]", JsonUtil.toJsonString((JSONArray) null));
        // For a bean, a null String field is written as an empty string rather than null.
        assertEquals("{\"name\":\"\",\"size\":1}", JsonUtil.toJsonString(new Item(null, 1)));
        assertEquals("{}", JsonUtil.toJsonString((Item) null));
        // The two-string form builds a one-key object.
        assertEquals("{\"k\":\"v\"}", JsonUtil.toJsonString("k", "v"));
    }

    @Test
    void validityChecksLookAtTheOuterBrackets() {
        // {oops} passes although it is not JSON, because blanks around it are ignored and its
        // outer braces pair; {] fails because its ends do not pair.
        assertTrue(JsonUtil.isValidJson(" {oops} "));
        assertTrue(JsonUtil.isValidJson("[1]"));
        assertFalse(JsonUtil.isValidJson("{]"));
        assertFalse(JsonUtil.isValidJson(" "));
        // The varargs form needs every argument to be valid: a null argument fails it, and so does
        // an empty argument list.
        assertTrue(JsonUtil.isValidJson("{}", new StringBuilder("[]")));
        assertFalse(JsonUtil.isValidJson("{}", null));
        assertFalse(JsonUtil.isValidJson(new CharSequence[0]));
        // isValidJsonObject accepts braces and refuses [], which isValidJsonArray accepts.
        assertTrue(JsonUtil.isValidJsonObject("{}"));
        assertFalse(JsonUtil.isValidJsonObject("[]"));
        assertTrue(JsonUtil.isValidJsonArray("[]"));
    }
}
