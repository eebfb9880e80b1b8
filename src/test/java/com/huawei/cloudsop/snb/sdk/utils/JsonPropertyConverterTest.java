/*
 * Checks JsonPropertyConverter in both directions between beans and maps. A bean becomes a map
 * keyed by its @JsonProperty name where one is set and by its property name otherwise. A map fills
 * a new bean by either key, and a value the field's type cannot take leaves only that field unset.
 * A target class without a no-argument constructor yields null.
 */
package com.huawei.cloudsop.snb.sdk.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JsonPropertyConverterTest {
    /**
     * The name field's JSON name differs from its field name, so the map keys show which of the
     * two the converter used.
     */
    public static class Bean {
        @JsonProperty("bean_name")
        private String name;

        private Integer size;

        private String hidden = "h";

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

    public static class NoDefaultConstructor {
        public NoDefaultConstructor(String any) {
        }
    }

    @Test
    void objectToMapUsesJsonPropertyNames() {
        Bean bean = new Bean();
        bean.setName("a");
        bean.setSize(2);
        // "hidden" has no getter and is left out
        assertEquals(Map.of("bean_name", "a", "size", 2), JsonPropertyConverter.getMapFromObject(bean));
        // A null source gives an empty map, not null.
        assertTrue(JsonPropertyConverter.getMapFromObject(null).isEmpty());
    }

    @Test
    void mapToObjectByJsonPropertyOrFieldName() {
        Map<String, Object> map = new HashMap<>();
        map.put("bean_name", "a");
        map.put("size", 3);
        // The key other matches no field and is ignored without failing the conversion.
        map.put("other", "x");
        Bean bean = JsonPropertyConverter.getObjectFromMap(map, Bean.class);
        assertEquals("a", bean.getName());
        assertEquals(3, bean.getSize());

        // With only the plain field name left as key, the Integer 5 still fills the String field,
        // as the text "5".
        map.put("name", 5);
        map.remove("bean_name");
        assertEquals("5", JsonPropertyConverter.getObjectFromMap(map, Bean.class).getName());
    }

    @Test
    void valueOfAnotherTypeSkipsOnlyItsField() {
        Map<String, Object> map = new HashMap<>();
        map.put("bean_name", "a");
        // A Long is not converted to the Integer field, so size stays null while name is still
        // set.
        map.put("size", 3L);
        Bean bean = JsonPropertyConverter.getObjectFromMap(map, Bean.class);
        assertEquals("a", bean.getName());
        assertNull(bean.getSize());
    }

    @Test
    void mapToObjectWithoutDefaultConstructorGivesNull() {
        assertNull(JsonPropertyConverter.getObjectFromMap(Map.of("any", "x"), NoDefaultConstructor.class));
    }
}
