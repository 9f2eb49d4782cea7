/*
 * Static helpers for reading the host app's manifest meta-data and version name, and for turning
 * strings into URL-encoded, MD5 hex, Base64 or reversed form. A package that is not found gives
 * null; checked exceptions that UTF-8 and MD5 never raise are rethrown as IllegalStateException.
 */
package com.zalrania.stat.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 工具类
 */
public class Utils {
	
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	
	private Utils() {
		
	}
	
	/**
	 * 字符串是否为空
	 * @param str 字符串
	 * @return 为 null 或长度为 0 时返回 true, 否则返回 false
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
	
	/**
	 * 获取应用 AndroidManifest.xml 中的 meta-data
	 * 全是数字的值会被 Android 存为数字, 所以按对象读取后转为字符串
	 * @param context 上下文
	 * @param name meta-data 的名字
	 * @return meta-data 的值, 没有时返回 null
	 */
	public static String getMetaData(Context context, String name) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// metaData is null when the manifest has no meta-data, so it is checked before get.
			Object value = metaData == null ? null : metaData.get(name);
			// An Integer stored for an all-digit value such as 1001 becomes "1001" here.
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
	
	/**
	 * 获取应用的版本名
	 * @param context 上下文
	 * @return 版本名, 获取不到时返回 null
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
	
	/**
	 * URL 编码 (UTF-8)
	 * @param str 需要编码的字符串, null 与拼接时一样当作 "null"
	 * @return 编码后的字符串
	 */
	public static String urlEncode(String str) {
		try {
			// Spaces become '+' and other unsafe characters UTF-8 %XX, e.g. "search term" gives
			// "search+term".
			return URLEncoder.encode(String.valueOf(str), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * 获取 MD5
	 * @param str 字符串
	 * @return 32 位小写十六进制的 MD5
	 */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(UTF_8));
			// Signum 1 reads the 16 digest bytes as non-negative, and %032x pads with leading
			// zeros, so a digest whose first byte is 0 still gives 32 digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Base64 编码 (UTF-8, 不换行)
	 * @param str 需要编码的字符串
	 * @return 编码后的字符串
	 */
	public static String getBase64(String str) {
		// NO_WRAP leaves out the line breaks that the default flags insert every 76 characters.
		return Base64.encodeToString(str.getBytes(UTF_8), Base64.NO_WRAP);
	}
	
	/**
	 * 反转字符串
	 * @param str 字符串
	 * @return 反转后的字符串
	 */
	public static String reverse(String str) {
		return new StringBuilder(str).reverse().toString();
	}
	
}
