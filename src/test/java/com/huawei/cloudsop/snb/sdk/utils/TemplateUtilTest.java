/*
 * Checks TemplateUtil.convert, which renders FreeMarker-style content, cached under a template
 * name, with a parameter map. Names are kept across calls, so each test uses names of its own.
 */
package com.huawei.cloudsop.snb.sdk.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TemplateUtilTest {
    @Test
    void convertFillsTheValues() {
        Map<String, Object> param = new HashMap<>();
        param.put("name", "Ann");
        param.put("items", List.of("a", "b"));
        // The missing value renders as empty text rather than failing the render.
        assertEquals("Hi Ann: a,b,[]", TemplateUtil.convert("tplValues",
            "Hi ${name}: <#list items as i>${i}<#sep>,</#list>,[${missing}]", param));
    }

    @Test
    void aRegisteredNameKeepsItsFirstContent() {
        assertEquals("first", TemplateUtil.convert("tplCached", "first", new HashMap<>()));
        // Once a name has rendered, its first content is reused and the new content passed under
        // that name is ignored.
        assertEquals("first", TemplateUtil.convert("tplCached", "second", new HashMap<>()));
    }

    @Test
    void badArgumentsReturnTheContentUnrendered() {
        // A blank name or a null map returns the content unrendered, and null content gives null.
        assertEquals("${a}", TemplateUtil.convert(" ", "${a}", new HashMap<>()));
        assertEquals("${a}", TemplateUtil.convert("tplBad", "${a}", null));
        assertNull(TemplateUtil.convert("tplBad", null, new HashMap<>()));
    }

    @Test
    void templateErrorsGiveEmptyText() {
        // A parse error and a runtime error both yield an empty string.
        assertEquals("", TemplateUtil.convert("tplSyntax", "<#if>", new HashMap<>()));
        // a name whose template failed to parse takes the new content
        assertEquals("ok", TemplateUtil.convert("tplSyntax", "ok", new HashMap<>()));
        assertEquals("", TemplateUtil.convert("tplRuntime", "${x?number}", new HashMap<>(Map.of("x", "abc"))));
    }
}
