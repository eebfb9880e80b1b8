package com.huawei.cloudsop.snb.sdk.utils.xml;

/**
 *  属性转换时的类型
 *
 */
public interface DataTypes {
    /**
     * 字符串类型
     */
    String STRING = "string";

    /**
     * 数字类型
     */
    String NUMBER = "number";

    /**
     * 数组类型
     */
    String ARRAY = "array";

    /**
     * 整数类型
     */
    String INTEGER = "integer";

    /**
     * 浮点类型
     */
    String FLOAT = "float";

    /**
     * 布尔类型
     */
    String BOOLEAN = "boolean";

    /**
     * 对象类型
     */
    String OBJECT = "object";

    /**
     * 函数类型
     */
    String FUNCTION = "function";

}
