/*
 * Turns a pay result, delivered as a Message whose obj is the result string, into a PayStatus and
 * passes it with the parsed Result to onResponse, which does nothing unless a subclass overrides
 * it.
 */
package com.solsarix.external.alipay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

/**
 * <p>
 * Desc: 支付回调Handler对象
 * </p>
 * 
 */
public class PayHandler extends Handler {
	/**
	 * 同步SDK支付消息标识
	 */
	public static final int SDK_PAY_FLAG = 1;
	
	/**
	 * 支付状态枚举类型
	 */
	public static enum PayStatus {
		/**
		 * 支付成功
		 */
		SUCESS,
		
		/**
		 * 处理中，暂时不能确认结果
		 */
		PROCESSING,
		
		/**
		 * 用户取消
		 */
		CANCELED,
		
		/**
		 * 支付失败
		 */
		FAILED
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SDK_PAY_FLAG: {
			// Only SDK_PAY_FLAG messages reach here, and obj must be a String or the cast throws.
			Result alipayResult = new Result((String) msg.obj);

			String resultStatus = alipayResult.resultStatus;

			// 判断resultStatus 为“9000”则代表支付成功
			if (TextUtils.equals(resultStatus, "9000")) {
				onResponse(PayStatus.SUCESS, alipayResult);
			} else {
				// 判断resultStatus 为非“9000”则代表可能支付失败
				// “8000”代表支付结果还在等待确认
				if (TextUtils.equals(resultStatus, "8000")) {
					onResponse(PayStatus.PROCESSING, alipayResult);
				} else if (TextUtils.equals(resultStatus, "6001")) {
					// 6001 代表用户中途取消
					onResponse(PayStatus.CANCELED, alipayResult);
				}else {
					// 其他值就可以判断为支付失败
					onResponse(PayStatus.FAILED, alipayResult);
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 支付响应事件
	 * @param status 支付状态
	 * @param alipayResult 支付宝返回结果对象
	 */
	public void onResponse(PayStatus status, Result alipayResult) {}
}
