/*
 * Checks two parts of the Alipay support code. PayHandler turns SDK result strings sent as
 * messages into PayStatus callbacks. AlipayOrder builds an order string with trimmed fields and
 * fixed trailing parameters.
 */
package com.solsarix.external.alipay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayHandlerTest {

	@Test
	public void sdkResultsMapToPayStatuses() {
		final List<Object> got = new ArrayList<>();
		PayHandler handler = new PayHandler() {
			@Override
			public void onResponse(PayStatus status, Result result) {
				got.add(status + ":" + result.resultStatus);
			}
		};
		for (String s : new String[] { "9000", "8000", "6001", "4000" })
			handler.obtainMessage(PayHandler.SDK_PAY_FLAG, "resultStatus={" + s + "};memo={m};result={r}").sendToTarget();
		// A string with no resultStatus field still produces a callback, FAILED with a null
		// status.
		handler.obtainMessage(PayHandler.SDK_PAY_FLAG, "memo={9000}").sendToTarget();
		// A message whose what is 2 produces no callback, since the expected list holds only five
		// entries.
		handler.obtainMessage(2, "resultStatus={9000}").sendToTarget();
		// Robolectric's main looper holds posted messages until it is idled, so the handler runs
		// only here, in the order the messages were sent.
		shadowOf(getMainLooper()).idle();
		assertEquals("[SUCESS:9000, PROCESSING:8000, CANCELED:6001, FAILED:4000, FAILED:null]", got.toString());
	}

	@Test
	public void orderStringHasTrimmedFieldsAndFixedParts() {
		AlipayOrder order = new AlipayOrder(" P ", "S");
		order.setSubject("书");
		order.setPrice(" 9.9");
		order.setNotifyUrl("http://n");
		// The partner " P " and the price " 9.9" appear trimmed. out_trade_no and body were never
		// set and appear as empty quoted values. The parameters from service to return_url come
		// out fixed, in the order shown.
		assertEquals("partner=\"P\"&seller_id=\"S\"&out_trade_no=\"\"&subject=\"书\"&body=\"\"&total_fee=\"9.9\""
				+ "&notify_url=\"http://n\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\""
				+ "&it_b_pay=\"30m\"&return_url=\"m.alipay.com\"", order.toString());
	}
}
