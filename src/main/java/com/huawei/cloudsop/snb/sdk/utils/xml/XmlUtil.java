/*
 * Converts between XML and JSON text through two statically configured XMLSerializer instances,
 * and checks XML against XSD schemas. The XML-to-JSON methods first strip control characters that
 * XML 1.0 forbids, then pass the text to a serializer. JSON-to-XML parses the text with fastjson
 * into an object or array before writing it out. Each checkXmlByXsd overload checks its arguments
 * and builds a Source and Validator as needed. All of them end in the Source overload, which turns
 * any validation or read failure into false.
 */
package com.huawei.cloudsop.snb.sdk.utils.xml;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * XML报文和JSON报文的转换工具类.<br>
 *
 */
public class XmlUtil {
    private static final OCLogger LOG = OCLoggerFactory.getLogger(XmlUtil.class);

    /**
     * XML和JSON转换的核心对象
     */
    private static final XMLSerializer XML_SERIALIZER = new XMLSerializer();

    /**
     * Differs from XML_SERIALIZER only in having type hints enabled; every other setting below is
     * identical.
     */
    private static final XMLSerializer XML_SERIALIZER_NOATTRIBUTE = new XMLSerializer();

    /**
     * Shared by every schema-compiling overload, so its settings, applied once in the static
     * block, hold for all schemas built here.
     */
    private static final SchemaFactory SCHEMA_FACTORY = SchemaFactory
        .newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

    static {
        try {
            // Disable access external dtd and schema to prevent XXE attack.
            SCHEMA_FACTORY.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            SCHEMA_FACTORY.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            // Rejects any schema document that contains a DOCTYPE declaration.
            SCHEMA_FACTORY.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (SAXNotRecognizedException | SAXNotSupportedException e) {
            // A setting the parser does not support is only logged. Class loading goes on, and a
            // failure skips the settings after it in this block.
            LOG.error("set XXE protection properties to schema factory failed, schema factory is vulnerable");
        }

        // 是否忽略命名空间
        XML_SERIALIZER.setXmlSkipNamespaces(true);
        // 是否忽略多余控制字符
        XML_SERIALIZER.setXmlTrimSpaces(true);
        // 是否强制使用Json对象
        XML_SERIALIZER.setForceTopLevelObject(true);
        // 标签是否使用类型提示
        XML_SERIALIZER.setXmlTypeHintsEnabled(false);

        XML_SERIALIZER_NOATTRIBUTE.setXmlSkipNamespaces(true);
        XML_SERIALIZER_NOATTRIBUTE.setXmlTrimSpaces(true);
        XML_SERIALIZER_NOATTRIBUTE.setForceTopLevelObject(true);
        XML_SERIALIZER_NOATTRIBUTE.setXmlTypeHintsEnabled(true);
    }

    /**
     * XML转换JSON格式，保留@attribute属性.
     * <p>
     *
     *
     * @param xmlStr xml格式数据
     * @return json格式数据
     */
    public static String getJsonFromXmlWithAttribute(String xmlStr) {
        // Blank input is returned unchanged: null gives null and "  " gives "  ".
        if (StringUtils.isBlank(xmlStr)) {
            return xmlStr;
        }
        // filter runs first so the serializer never sees the stripped control characters.
        JSON json = XML_SERIALIZER.read(filter(xmlStr));
        return json.toString();
    }

    /**
     * XML转换JSON格式,不保留@attribute属性.
     * <p>
     *
     *
     * @param xmlStr xml格式数据
     * @return json格式数据
     */
    public static String getJsonFromXmlWithoutAttribute(String xmlStr) {
        if (StringUtils.isBlank(xmlStr)) {
            return xmlStr;
        }
        JSON json = XML_SERIALIZER_NOATTRIBUTE.read(filter(xmlStr));
        return json.toString();
    }

    /**
     * JSON转XML格式.
     * <p>
     *
     *
     * @param jsonStr MO对应json格式
     * @return xml格式数据
     */
    public static String getXmlFromJson(String jsonStr) {
        if (StringUtils.isBlank(jsonStr)) {
            return jsonStr;
        }

        JSON jsonObj;
        // Only text whose first character is '{' is parsed as an object. Anything else, for
        // example "[1,2]", goes to parseArray.
        if (jsonStr.startsWith("{")) {
            jsonObj = JSONObject.parseObject(jsonStr);
        } else {
            jsonObj = JSONArray.parseArray(jsonStr);
        }

        // Writing always uses XML_SERIALIZER, never the type-hinted instance.
        return XML_SERIALIZER.write(jsonObj);
    }


    private static String filter(String xmlStr) {
        String regex = "[\\x00-\\x08\\x0b-\\x0c\\x0e-\\x1f]";
        return xmlStr.replaceAll(regex, "");
    }

    /**
     * <p>
     * 校验xml是否符合xsd约束. 输入两个类型必须相同
     * </p>
     *
     *
     * @param xml xml文件的内容
     * @param xsd xsd文件的内容
     * @return 验证通过与否
     */
    public static boolean checkXmlByXsd(String xml, String xsd) {
        // A blank xml or xsd is reported as a failed check, not thrown.
        if (StringUtils.isBlank(xml) || StringUtils.isBlank(xsd)) {
            LOG.error("xml or xsd is blank!");
            return false;
        }

        // UTF-8 is a charset every Java platform must support. The UnsupportedEncodingException
        // catch must come before IOException because it is a subclass of it.
        try (InputStream xmlStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
                InputStream xsdStream = new ByteArrayInputStream(xsd.getBytes("UTF-8"));) {

            // A new schema is compiled on every call. An xsd that does not compile lands in the
            // SAXException catch below.
            Schema schema = SCHEMA_FACTORY.newSchema(new StreamSource(xsdStream));

            Validator validator = schema.newValidator();
            Source source = new StreamSource(xmlStream);

            // Validation errors are caught inside the Source overload, so the catches here only
            // see schema and stream failures.
            return checkXmlByXsd(source, validator);
        } catch (SAXException e) {
            LOG.error("SAXException", e);
            return false;
        } catch (UnsupportedEncodingException e) {
            LOG.error("UnsupportedEncodingException", e);
            return false;
        } catch (IOException e) {
            LOG.error("IOException", e);
            return false;
        }
    }

    /**
     * <p>
     * 校验xml文件是否符合xsd文件约束.
     * </p>
     *
     *
     * @param xmlFile xml文件
     * @param xsdFile xsd文件
     * @return 验证通过与否
     */
    public static boolean checkXmlByXsd(File xmlFile, File xsdFile) {
        if (null == xmlFile || null == xsdFile) {
            LOG.error("xml or xsd is null!");
            return false;
        }

        try {
            // Compiling the schema reads xsdFile from disk on each call. A missing or malformed
            // file ends in the SAXException catch.
            Schema schema = SCHEMA_FACTORY.newSchema(xsdFile);
            Validator validator = schema.newValidator();
            Source source = new StreamSource(xmlFile);

            return checkXmlByXsd(source, validator);
        } catch (SAXException e) {
            LOG.error("SAXException", e);
            return false;
        }
    }

    /**
     * <p>
     * 用schema中的Validator校验xmlFile
     * </p>
     *
     *
     * @param xmlFile xml文件
     * @param validator 校验器
     * @return 校验是否通过
     */
    public static boolean checkXmlByXsd(File xmlFile, Validator validator) {
        if (null == xmlFile || null == validator) {
            LOG.error("xmlFile or validator is null!");
            return false;
        }

        // Lets a caller build one Validator and reuse it for many files. A Validator is not
        // thread-safe, so a shared one must not be used by several threads at once.
        return checkXmlByXsd(new StreamSource(xmlFile), validator);
    }

    /**
     * <p>
     * 用xmlSource，与Validator校验xml文件
     * </p>
     *
     *
     * @param xmlSource xmlSource
     * @param validator 校验器
     * @return 校验是否通过
     */
    public static boolean checkXmlByXsd(Source xmlSource, Validator validator) {
        if (null == xmlSource || null == validator) {
            LOG.error("xmlSource or validator is null!");
            return false;
        }

        try {
            // With no error handler set on the validator, any schema violation is thrown as
            // SAXException, so true means the whole document passed.
            validator.validate(xmlSource);
            return true;
        } catch (SAXException e) {
            LOG.error("SAXException", e);
            return false;
        } catch (IOException e) {
            LOG.error("IOException", e);
            return false;
        }
    }
}
