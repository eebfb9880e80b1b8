/*
 * Normalizes URLs, file paths and strings, logging a warning and falling back to the input or to
 * null when it cannot.
 */
package com.huawei.cloudsop.snb.sdk.utils;

import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.Normalizer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 标准化工具类
 * <br>
 */
public abstract class NormalizeUtil
{
	/** 日志 */
	private static final OCLogger LOG = OCLoggerFactory.getLogger(NormalizeUtil.class);
	
	/**
	 * 
	 * 描述: URL标准化
	 * @param url URL
	 * @return 标准化后的URL
	 */
	public static String normalizeURL(String url)
	{
		try {
			return new URI(url).normalize().toString();
		} catch (URISyntaxException e) {
			LOG.warn("occured URISyntaxException.");
			return url;
		}
	}
	
	/**
	 * 
	 * 描述: 文件标准化
	 * @param file File
	 * @return 标准化后File
	 */
	public static File normalizeFile(File file)
	{
		if(null == file)
		{
			return file;
		}
		
		File normalizeFile = null;
		try {
			// The canonical form is absolute, with relative segments and symbolic links resolved;
			// an IOException yields null, not the original file.
			normalizeFile = file.getCanonicalFile();
		} catch (IOException e) {
			LOG.warn("file standardization IOException.");
			return null;
		}
		
		return normalizeFile;
	}
	
	/**
	 * 
	 * 描述: 文件路径标准化
	 * @param filePath 文件路径
	 * @return 标准化后File
	 */
	public static File nomalizeFilePath(String filePath)
	{
		if(StringUtils.isEmpty(filePath))
		{
			LOG.warn("file path is empty.");
			return null;
		}
		
		return normalizeFile(FileUtils.getFile(filePath));
	}
	
	/**
	 * 字符串标准化  NFKC（兼容性分解，随后是标准组合）形式。
	 * @param str 待转换的字符串
	 * @return 转化后的字符串
	 */
	public static String normalizeString(String str)
	{
		if(StringUtils.isEmpty(str))
		{
			LOG.warn("input string is empty.");
			return str;
		}
		
		// NFKC folds compatibility characters, e.g. fullwidth "Ａ１" becomes "A1".
		return Normalizer.normalize(str, Normalizer.Form.NFKC);
	}
}
