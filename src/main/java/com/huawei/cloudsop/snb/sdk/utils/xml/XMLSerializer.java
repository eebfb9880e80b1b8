/*
 * Converts XML text to fastjson JSON trees and back, steered by four switches that are instance
 * state set before calls. read parses with DOCTYPE rejected, then toValue walks the DOM
 * recursively: it groups child elements by name, turns a repeated name into an array and turns
 * leaf text into scalars through toScalar and toNumber. write builds a fresh DOM through the
 * recursive fill and prints it with a default Transformer. With type hints on, fill writes the
 * "type" attributes that toValue reads back, so both directions must share the same settings to
 * round-trip.
 */
package com.huawei.cloudsop.snb.sdk.utils.xml;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML和JSON(fastjson)之间的转换.<br>
 * Child elements become keys, repeated siblings an array. Without type hints attributes are kept
 * as "@name" keys and values stay text; with type hints attributes are dropped and an element's
 * "type" attribute (see {@link DataTypes}) gives the JSON type of its value.
 *
 */
public class XMLSerializer {
    /**
     * Attribute holding a value's JSON type; toValue reads it and typeHint writes it, both only
     * while type hints are enabled.
     */
    private static final String TYPE = "type";

    /**
     * Key for an element's own text when it also has attributes or children; fill writes it back
     * as a text node.
     */
    private static final String TEXT_KEY = "#text";

    /**
     * Root element name used by write unless a single top-level key replaces it.
     */
    private static final String ROOT = "root";

    /**
     * Element name for each item of a collection that fill writes as a single typed array element
     * rather than as repeated siblings.
     */
    private static final String ITEM = "e";

    /**
     * When set, prefixes up to the first ':' are cut from element and attribute names and xmlns
     * declarations are dropped on read.
     */
    private boolean xmlSkipNamespaces;

    private boolean xmlTrimSpaces;

    /**
     * On read, the root value is always wrapped under the root's name; on write, a single-key
     * object becomes the root element.
     */
    private boolean forceTopLevelObject;

    private boolean xmlTypeHintsEnabled;

    public void setXmlSkipNamespaces(boolean xmlSkipNamespaces) {
        this.xmlSkipNamespaces = xmlSkipNamespaces;
    }

    public void setXmlTrimSpaces(boolean xmlTrimSpaces) {
        this.xmlTrimSpaces = xmlTrimSpaces;
    }

    public void setForceTopLevelObject(boolean forceTopLevelObject) {
        this.forceTopLevelObject = forceTopLevelObject;
    }

    public void setXmlTypeHintsEnabled(boolean xmlTypeHintsEnabled) {
        this.xmlTypeHintsEnabled = xmlTypeHintsEnabled;
    }

    /**
     * XML转换为JSON.
     *
     * @param xml xml文本
     * @return JSONObject, or the root's JSONArray when not forced to a top level object
     * @throws IllegalArgumentException xml无法解析(包括含有DOCTYPE)
     */
    public JSON read(String xml) {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Rejecting DOCTYPE blocks external and inline entities alike.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Fatal errors are thrown instead of being printed to stderr.
            builder.setErrorHandler(new DefaultHandler());
            root = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new IllegalArgumentException("parse xml failed: " + e.getMessage(), e);
        }

        // Example: "<a><b>1</b></a>" gives {"b":"1"} unless forced, and {"a":{"b":"1"}} when
        // forced; "<a>1</a>" yields the String "1", which is not JSON, so it is wrapped as
        // {"a":"1"} in both modes.
        Object value = toValue(root);
        if (!forceTopLevelObject && value instanceof JSON) {
            return (JSON) value;
        }
        JSONObject json = new JSONObject(true);
        json.put(name(root), value);
        return json;
    }

    /**
     * JSON转换为XML.
     *
     * @param json JSONObject或JSONArray
     * @return xml文本
     */
    public String write(JSON json) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            document.setXmlStandalone(true);
            String rootName = ROOT;
            Object value = json;
            // Only a lone key that is neither an "@" attribute nor "#text" is unwrapped. For
            // example, {"order":{"id":1}} gives <order><id>1</id></order>, and anything else goes
            // under <root>.
            if (forceTopLevelObject && json instanceof JSONObject && ((JSONObject) json).size() == 1) {
                Map.Entry<String, Object> entry = ((JSONObject) json).entrySet().iterator().next();
                if (!entry.getKey().startsWith("@") && !TEXT_KEY.equals(entry.getKey())) {
                    rootName = entry.getKey();
                    value = entry.getValue();
                }
            }
            // A null json leaves the root element empty, because fill writes nothing for null.
            fill((Element) document.appendChild(document.createElement(rootName)), value);

            StringWriter writer = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document),
                new StreamResult(writer));
            return writer.toString();
        } catch (ParserConfigurationException | TransformerException e) {
            throw new IllegalStateException("write xml failed: " + e.getMessage(), e);
        }
    }

    /**
     * Builds the JSON value of one element and recurses into its children, so nesting depth
     * follows the XML.
     */
    private Object toValue(Element element) {
        // getAttribute returns "" for a missing attribute, so an untyped element, like any element
        // when hints are off, takes the string default in toScalar.
        String type = xmlTypeHintsEnabled ? element.getAttribute(TYPE) : "";
        Map<String, List<Element>> children = new LinkedHashMap<>();
        StringBuilder text = new StringBuilder();
        // Children are grouped by name in document order, and text and CDATA pieces are
        // concatenated; comments and processing instructions are ignored.
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                children.computeIfAbsent(name(node), key -> new ArrayList<>()).add((Element) node);
            } else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(node.getNodeValue());
            }
        }
        String content = xmlTrimSpaces ? text.toString().trim() : text.toString();

        if (DataTypes.ARRAY.equals(type)) {
            // The children are the items, whatever their names.
            JSONArray array = new JSONArray();
            children.values().forEach(group -> group.forEach(child -> array.add(toValue(child))));
            return array;
        }

        JSONObject object = new JSONObject(true);
        NamedNodeMap attributes = element.getAttributes();
        // The loop stops before its first pass when hints are enabled, so no attribute is kept,
        // the type attribute included.
        for (int i = 0; !xmlTypeHintsEnabled && i < attributes.getLength(); i++) {
            Attr attr = (Attr) attributes.item(i);
            // xmlns declarations are dropped only while namespaces are skipped; otherwise they
            // appear as "@xmlns" keys.
            if (!xmlSkipNamespaces || !("xmlns".equals(attr.getName()) || attr.getName().startsWith("xmlns:"))) {
                object.put("@" + name(attr), attr.getValue());
            }
        }
        for (Map.Entry<String, List<Element>> group : children.entrySet()) {
            // Example: <a><b>1</b><b>2</b><c>3</c></a> gives {"b":["1","2"],"c":"3"}; a name that
            // appears once is never a one-item array.
            if (group.getValue().size() == 1) {
                object.put(group.getKey(), toValue(group.getValue().get(0)));
            } else {
                JSONArray array = new JSONArray();
                group.getValue().forEach(child -> array.add(toValue(child)));
                object.put(group.getKey(), array);
            }
        }

        // With no attributes and no children, the element is a scalar unless it is hinted as an
        // object, which gives {}; an empty element gives "", or null for boolean and number types.
        if (object.isEmpty() && !DataTypes.OBJECT.equals(type)) {
            return toScalar(content, type);
        }
        // Text mixed with children is kept only if it is not blank, so whitespace between child
        // elements is dropped even with trimming off.
        if (StringUtils.isNotBlank(content)) {
            object.put(TEXT_KEY, content);
        }
        return object;
    }

    /**
     * Boolean.valueOf gives false for any text other than "true" in any case; every other type,
     * including none, keeps the text.
     */
    private static Object toScalar(String text, String type) {
        switch (type) {
            case DataTypes.BOOLEAN:
                return text.isEmpty() ? null : Boolean.valueOf(text);
            case DataTypes.NUMBER:
            case DataTypes.INTEGER:
            case DataTypes.FLOAT:
                return text.isEmpty() ? null : toNumber(text, type);
            default:
                return text;
        }
    }

    /**
     * Examples: "2.5" as float gives 2.5 as a double; "42" as number has scale 0 and bitLength 6,
     * so it gives Integer 42; "3000000000" has bitLength 32, so it gives Long; "1.50" as number
     * has scale 2, so it stays BigDecimal 1.50; "1.5" as integer fails toBigIntegerExact and comes
     * back as text.
     */
    private static Object toNumber(String text, String type) {
        try {
            BigDecimal number = new BigDecimal(text);
            if (DataTypes.FLOAT.equals(type)) {
                return number.doubleValue();
            }
            if (DataTypes.INTEGER.equals(type) || number.scale() <= 0) {
                BigInteger integer = number.toBigIntegerExact();
                // bitLength excludes the sign bit, so Integer.MIN_VALUE, with bitLength 31, still
                // fits an int.
                if (integer.bitLength() < Integer.SIZE) {
                    return integer.intValue();
                }
                return integer.bitLength() < Long.SIZE ? (Object) integer.longValue() : integer;
            }
            return number;
        } catch (NumberFormatException | ArithmeticException e) {
            // Not a number of that type: the text is kept.
            return text;
        }
    }

    /**
     * Fills one element from a JSON value. In a map, "@" keys become attributes and null values
     * are written as empty text.
     */
    private void fill(Element element, Object value) {
        Document document = element.getOwnerDocument();
        if (value instanceof Map) {
            typeHint(element, DataTypes.OBJECT);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String key = String.valueOf(entry.getKey());
                if (key.startsWith("@")) {
                    element.setAttribute(key.substring(1), Objects.toString(entry.getValue(), ""));
                } else if (TEXT_KEY.equals(key)) {
                    element.appendChild(document.createTextNode(Objects.toString(entry.getValue(), "")));
                } else if (entry.getValue() instanceof Collection && !xmlTypeHintsEnabled) {
                    // Without type hints an array is written as repeated siblings.
                    for (Object item : (Collection<?>) entry.getValue()) {
                        // Mirrors read's grouping. Without hints, a list under a key becomes
                        // siblings named by the key, so an empty list writes nothing and a
                        // one-item list reads back as a single value.
                        fill((Element) element.appendChild(document.createElement(key)), item);
                    }
                } else {
                    fill((Element) element.appendChild(document.createElement(key)), entry.getValue());
                }
            }
        } else if (value instanceof Collection) {
            typeHint(element, DataTypes.ARRAY);
            for (Object item : (Collection<?>) value) {
                fill((Element) element.appendChild(document.createElement(ITEM)), item);
            }
        } else if (value != null) {
            // Every Number is hinted as "number", so on read toNumber picks int, long, BigInteger
            // or BigDecimal from the text. A null value leaves an empty element with no type,
            // which reads back as "".
            typeHint(element, value instanceof Boolean ? DataTypes.BOOLEAN
                : value instanceof Number ? DataTypes.NUMBER : DataTypes.STRING);
            element.setTextContent(String.valueOf(value));
        }
    }

    private void typeHint(Element element, String type) {
        if (xmlTypeHintsEnabled) {
            element.setAttribute(TYPE, type);
        }
    }

    /**
     * Example: "soap:Body" gives "Body"; with no colon, indexOf returns -1 and the whole name is
     * kept.
     */
    private String name(Node node) {
        String name = node.getNodeName();
        return xmlSkipNamespaces ? name.substring(name.indexOf(':') + 1) : name;
    }
}
