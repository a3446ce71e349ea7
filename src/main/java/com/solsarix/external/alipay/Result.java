/*
 * Splits a payment result string on semicolons and takes, from the item that starts with the
 * status prefix, the text between its opening brace and its last closing brace.
 */
package com.solsarix.external.alipay;

/**
 * <p>
 * Desc: 支付宝支付结果，由形如resultStatus={9000};memo={..};result={..}的字符串解析
 * </p>
 * 
 */
public class Result {

	private static final String RESULT_STATUS = "resultStatus={";

	/**
	 * 结果状态码，如9000；没有时为null
	 */
	public String resultStatus;

	public Result(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String item : rawResult.split(";")) {
			if (item.startsWith(RESULT_STATUS)) {
				resultStatus = item.substring(RESULT_STATUS.length(), item.lastIndexOf("}"));
			}
		}
	}
}
