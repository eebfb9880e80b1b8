/*
 * Converts XML to JSON and back through XmlUtil and XMLSerializer, and validates XML against an
 * XSD. In the attribute form, attributes become "@name" keys and typed text becomes "#text"; the
 * namespace prefix is dropped, text is trimmed and repeated elements become arrays. In the other
 * form, type hints become JSON numbers and booleans.
 */
package com.huawei.cloudsop.snb.sdk.utils.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class XmlUtilTest {
    /**
     * Holds a prefixed root, an id attribute, padded text, typed n and ok elements, and a repeated
     * e.
     */
    private static final String XML = "<p:mo xmlns:p=\"urn:mo\" id=\"7\"><name> a </name>"
        + "<n type=\"number\">12</n><ok type=\"boolean\">true</ok><e>1</e><e>2</e></p:mo>";

    /**
     * Requires a mo element holding one n of type xs:int.
     */
    private static final String XSD = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
        + "<xs:element name=\"mo\"><xs:complexType><xs:sequence>"
        + "<xs:element name=\"n\" type=\"xs:int\"/></xs:sequence></xs:complexType></xs:element></xs:schema>";

    @Test
    void xmlToJsonKeepsAttributesAsText() {
        // compared as text: fastjson will not parse an "@type" key back
        assertEquals("{\"mo\":{\"@id\":\"7\",\"name\":\"a\",\"n\":{\"@type\":\"number\",\"#text\":\"12\"},"
                + "\"ok\":{\"@type\":\"boolean\",\"#text\":\"true\"},\"e\":[\"1\",\"2\"]}}",
            XmlUtil.getJsonFromXmlWithAttribute(XML));
    }

    @Test
    void xmlToJsonWithTypeHints() {
        // Parsed before comparing so key order does not matter; @id does not appear in this form.
        assertEquals(JSON.parseObject("{\"mo\":{\"name\":\"a\",\"n\":12,\"ok\":true,\"e\":[\"1\",\"2\"]}}"),
            JSON.parseObject(XmlUtil.getJsonFromXmlWithoutAttribute(XML)));
    }

    @Test
    void jsonToXmlWithAttributes() {
        String json = "{\"mo\":{\"@id\":\"7\",\"name\":\"a\",\"e\":[\"1\",\"2\"],"
            + "\"sub\":{\"@k\":\"v\",\"#text\":\"t\"}}}";
        String xml = XmlUtil.getXmlFromJson(json);
        // The "@id" key becomes an id attribute on mo.
        assertTrue(xml.contains("<mo id=\"7\">"), xml);
        // Reading the written XML back gives the original JSON, including the "@k"/"#text" pair.
        assertEquals(JSON.parseObject(json), JSON.parseObject(XmlUtil.getJsonFromXmlWithAttribute(xml)));
    }

    @Test
    void jsonToXmlWithTypeHints() {
        XMLSerializer serializer = new XMLSerializer();
        serializer.setForceTopLevelObject(true);
        // Type hints write type="number" and similar, which the without-attribute reader turns
        // back into the original types, the mixed list included.
        serializer.setXmlTypeHintsEnabled(true);
        JSONObject json = JSON.parseObject("{\"mo\":{\"n\":12,\"ok\":false,\"s\":\"x\",\"l\":[1,\"y\"]}}");
        String xml = serializer.write(json);
        assertTrue(xml.contains("<n type=\"number\">12</n>"), xml);
        assertEquals(json, JSON.parseObject(XmlUtil.getJsonFromXmlWithoutAttribute(xml)));
    }

    @Test
    void doctypeIsRejected() {
        // A DOCTYPE with an entity is refused with IllegalArgumentException rather than expanded.
        assertThrows(IllegalArgumentException.class,
            () -> XmlUtil.getJsonFromXmlWithAttribute("<!DOCTYPE r [<!ENTITY x \"y\">]><r>&x;</r>"));
    }

    @Test
    void validXmlPassesXsd() {
        assertTrue(XmlUtil.checkXmlByXsd("<mo><n>5</n></mo>", XSD));
    }

    @Test
    void invalidXmlFailsXsd() {
        // "five" is not an xs:int, so the result is false rather than an exception.
        assertFalse(XmlUtil.checkXmlByXsd("<mo><n>five</n></mo>", XSD));
    }
}
