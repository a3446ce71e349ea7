/*
 * Static checks for emptiness and for text formats, each format held as a precompiled regex. The
 * methods that call matches require the whole string to fit the pattern. isIncludeSpecChars and
 * isIncludeChinese use find, so a single matching character is enough. Every string check needs a
 * non-null argument.
 */
package com.solsarix.base.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * <p>
 * Desc:校验工具类
 * </p>
 * 
 */
public class ValidatorUtils {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern IPV4 = Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
	/**
	 * Eleven digits: a 1, then a digit from 3 to 9, then nine more.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern SPEC_CHARS = Pattern.compile("[`~!@#$%^&*()+=|{}':;\",\\[\\].<>/?\\\\！￥…（）—【】‘’；：“”。，、？]");
	/**
	 * Covers only the basic CJK Unified Ideographs range.
	 */
	private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");
	/**
	 * Labels may contain hyphens but cannot start or end with one, and the last label needs two or
	 * more letters.
	 */
	private static final Pattern DOMAIN = Pattern.compile("^([a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,}$");

	/**
	 * null、空白文本、空集合、空Map、空数组及空JSONArray均为空
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		} else if (obj instanceof CharSequence) {
			// Text is trimmed first, so whitespace-only text counts as empty.
			return obj.toString().trim().length() == 0;
		} else if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		} else if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		} else if (obj instanceof JSONArray) {
			return ((JSONArray) obj).length() == 0;
		} else if (obj.getClass().isArray()) {
			return Array.getLength(obj) == 0;
		}
		// Any other object, a number for instance, is never empty.
		return false;
	}

	public static boolean notEmpty(Object obj) {
		return !isEmpty(obj);
	}

	public static boolean isEmail(String str) {
		return EMAIL.matcher(str).matches();
	}

	/**
	 * IPv4地址，如192.168.1.1
	 */
	public static boolean isIp(String str) {
		return IPV4.matcher(str).matches();
	}

	/**
	 * 11位手机号码
	 */
	public static boolean isMobile(String str) {
		return MOBILE.matcher(str).matches();
	}

	public static boolean isIncludeSpecChars(String str) {
		return SPEC_CHARS.matcher(str).find();
	}

	public static boolean isIncludeChinese(String str) {
		return CHINESE.matcher(str).find();
	}

	/**
	 * 域名，如www.example.com
	 */
	public static boolean isDomain(String str) {
		return DOMAIN.matcher(str).matches();
	}
}
