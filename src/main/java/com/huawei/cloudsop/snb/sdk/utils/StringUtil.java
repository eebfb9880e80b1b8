package com.huawei.cloudsop.snb.sdk.utils;

import com.huawei.cloudsop.snb.sdk.utils.log.LogFormatBuilder;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 字符串工具类
 *
 * 
 */
public final class StringUtil
{

    private static final OCLogger LOG = OCLoggerFactory.getLogger(StringUtil.class);

    private StringUtil()
    {

    }

    /**
     * 检查字符串是否有效
     * 
     * @param str 字符串
     * @return 是否有效
     */
    public static boolean isValidString(String str)
    {
        // Whitespace-only strings count as invalid.
        if (null == str || "".equals(str.trim()))
        {
            return false;
        }
        return true;
    }

    /**
     * 是否是有效的Integer
     * @param str 字符串
     * @return 是否有效
     */
    public static boolean isValidInteger(String str)
    {
        if (null == str || "".equals(str.trim()))
        {
            return false;
        }
        else
        {
            try
            {
                // The untrimmed string is parsed, so " 12" passes the blank check but fails here.
                // Values outside int range, e.g. "2147483648", also fail.
                Integer.parseInt(str);
            }
            catch (NumberFormatException ex)
            {
                String msg = LogFormatBuilder.buildParamError("str",
                    str,
                    "common.param.checkError",
                    "Integer parse error");
                LOG.error("function=isValidInteger, msg={}",msg);
                return false;
            }
            return true;
        }
    }

    /**
     * 是否存在不合理的字符串
     * 
     * @param strings 字符串
     * @return 不合理则返回false
     */
    public static boolean isValidAnyString(String... strings)
    {
        // True only when every argument is valid. An empty argument list returns true.
        boolean result = true;
        for (String str : strings)
        {
            if (!isValidString(str))
            {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * 是否存在合理的字符串
     * 
     * @param strings 字符串
     * @return 合理则返回true
     */
    public static boolean isValidAllString(String... strings)
    {
        // True when at least one argument is valid. An empty argument list returns false.
        boolean result = false;
        for (String str : strings)
        {
            if (isValidString(str))
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * 以逗号分隔符将字符串拆分成列表
     * 
     * @param splitString 字符串
     * @return 列表
     */
    public static List<String> splitStringIntoListByComma(final String splitString)
    {
        List<String> splitList = new ArrayList<String>(10);
        if (splitString == null)
        {
            return splitList;
        }

        // StringTokenizer skips empty tokens and does not trim, e.g. "a,, b," -> ["a", " b"].
        StringTokenizer idst = new StringTokenizer(splitString, ",");
        while (idst.hasMoreTokens())
        {
            splitList.add(idst.nextToken());
        }

        return splitList;
    }

    /**
     * String使用UTF-8编码转换
     * @param id 字符串
     * @return 返回转换后的字符串
     */
    public static String urlEncoder(String id)
    {
        // Null in gives null out. Spaces become "+", e.g. "a b/c" -> "a+b%2Fc".
        String result = null;
        try
        {
            if (id != null)
            {
                result = URLEncoder.encode(id, "UTF-8");
            }
        }
        catch (UnsupportedEncodingException e)
        {
            String msg = LogFormatBuilder.buildParamError("id",
                "",
                "common.param.checkError",
                "UnsupportedEncodingException");
            LOG.error("function=urlEncoder, msg={}",msg);
        }
        return result;
    }

    /**
     * escape 换行效果
     * @param input String
     * @return String
     */
    public static String escapeLinefeed(String input) {
        if (!isValidString(input)) {
            return input;
        }
        // Line breaks become literal backslash sequences, e.g. "a\nb" -> "a\\nb". Blank input is
        // returned unchanged.
        return input.replace("\r", "\\r").replace("\n", "\\n");
    }

    /**
     * 判断字符是是否包含敏感字符
     * @param input
     * @param wwnLen length of Invalid Wwn
     * @return
     */
    public static boolean containsBadStr(String input, int wwnLen) {
        // Input that is not valid JSON is always reported as bad.
        if (!JsonUtil.isValidJson(input)) {
            // invalid json
            return true;
        }

        // Normalizing first folds fullwidth brackets such as "｛" to "{", so the pattern also
        // catches them.
        String normalizedInput = Normalizer.normalize(input, Normalizer.Form.NFKC);
        // Flags any bracket or brace followed by optional whitespace and a colon, e.g. the valid
        // JSON {"k":"}:"}, on any line of the input.
        if (normalizedInput.matches("(?s).*[{}\\[\\]]\\s*\\:.*")) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是字符类型，如果不是则返回默认值
     * 
     * @param obj 对象
     * @param defaultValue 默认值
     * @return String
     */
    public static String getStringOrDefault(Object obj, String defaultValue)
    {
        return obj instanceof String ? (String) obj : defaultValue;
    }
}
