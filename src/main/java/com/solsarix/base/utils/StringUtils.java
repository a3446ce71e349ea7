package com.solsarix.base.utils;

public class StringUtils {
	
	/** 替换src字符串（从start到end位）为replaceChar，并返回结果字符串
	 * @param src	要处理的字符串
	 * @param start	开始替换位置
	 * @param end	结束替换位置
	 * @param replaceChar 替换用字符
	 * @return 返回替换后的结果字符串
	 */
	public static String replace(String src, int start, int end, char replaceChar) {
		// Needs 0 <= start <= end <= src.length(), else substring throws; replace("13812345678",
		// 3, 7, '*') gives "138****5678".
		if (src == null)
			throw new IllegalArgumentException("src must can not be null!");
		
		/* Build replaced string */
		StringBuilder replacedStr = new StringBuilder(src.substring(0, start));
		
		/* append replaceChar at position start -> end */
		while (start < end) {
			replacedStr.append(replaceChar);
			start++;
		}
		replacedStr.append(src.substring(end));
		
		return replacedStr.toString();
	}
	
	/** 连接字符串[Global]
	 * @param strings 要连接的字符串
	 * @return 连接完成后的结果字符串
	 */
	public static String appendString(String... strings) {
		StringBuilder urlStr = new StringBuilder();
        for (String str : strings) {
        	urlStr.append(str);
		}
        String result = urlStr.toString();
        urlStr.delete(0, urlStr.length());	/* Clear */
		
        return result;
	}
	
	/** 对象转换成字符串进行连接
	 * @param strings 要转换的字符串集
	 * @return 连接完成后的结果字符串
	 */
	public static String appendAsString(Object... strings) {
		StringBuilder urlStr = new StringBuilder();
        for (Object str : strings) {
        	// A null element throws here, while appendString appends "null" for one.
        	urlStr.append(str.toString());	/* 若传递的字符串存在空，会爷了，呃~ */
		}
        String result = urlStr.toString();
        urlStr.delete(0, urlStr.length());	/* Clear */
		
        return result;
	}
	
}
