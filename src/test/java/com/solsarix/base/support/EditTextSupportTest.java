/*
 * Robolectric tests of EditTextSupport validation, with rules set through the validateTypes XML
 * attribute or through setValidateTypes. check runs a rule string against a text and returns "ok"
 * or the error message. Each case gives a rule, a failing input, a passing input and the expected
 * message. The XML test shows the rules run in order and stop at the first one that fails.
 */
package com.solsarix.base.support;

import static org.junit.Assert.*;

import android.app.Application;

import com.solsarix.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditTextSupportTest {
	/**
	 * Both fields are made afresh for each test method, because JUnit creates a new test instance
	 * per method.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final EditTextSupport field = new EditTextSupport(app);

	/** The field's error after validating text against rules; "ok" when valid. */
	private String check(String rules, String text) {
		field.setValidateTypes(rules.split(";"));
		field.setText(text);
		// Returns "ok" only when validate() is true and no error is set; otherwise it returns
		// String.valueOf of the error, which is "null" when validation fails without one.
		return field.validate() && field.getError() == null ? "ok" : String.valueOf(field.getError());
	}

	@Test
	public void xmlRulesRunInOrderAndStopAtTheFirstFailure() {
		EditTextSupport xml = new EditTextSupport(app,
				Robolectric.buildAttributeSet().addAttribute(R.attr.validateTypes, "required;email").build());
		// With no text, required fails first, so the email message is not reached.
		assertFalse(xml.validate());
		assertEquals(app.getString(R.string.validator_not_empty), xml.getError().toString());
		xml.setText("x@y");
		assertFalse(xml.validate());
		assertEquals(app.getString(R.string.validator_not_available_email), xml.getError().toString());
		xml.setText("x@y.cn");
		assertTrue(xml.validate());
		assertNull(xml.getError());
		try {
			// A field with no rules is expected to throw IllegalArgumentException from validate.
			new EditTextSupport(app).validate();
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void eachRuleRejectsAndAccepts() {
		// " ab " is 4 characters with spaces and 2 without and passes length[2,4], while "abcde"
		// fails. max and min format their bound as a decimal, so 10 becomes "10.0".
		String[][] cases = {
				{ "ipv4", "256.1.1.1", "10.0.0.1", app.getString(R.string.validator_not_available_ip) },
				{ "length[2,4]", "abcde", " ab ", app.getString(R.string.validator_length_error, 2, 4) },
				{ "mobile", "12345", "13812345678", app.getString(R.string.validator_not_available_mobilephone) },
				{ "notSpecChars", "a#b", "ab", app.getString(R.string.validator_exclude_special_chars) },
				{ "notChinese", "a中", "ab", app.getString(R.string.validator_exclude_chinese) },
				{ "domain", "bad_host", "www.example.com", app.getString(R.string.validator_not_available_domain) },
				{ "max[10]", "10.5", "10", app.getString(R.string.validator_max_error, "10.0") },
				{ "min[1]", "0.5", "1", app.getString(R.string.validator_min_error, "1.0") } };
		for (String[] c : cases) {
			assertEquals(c[3], check(c[0], c[1]));
			assertEquals("ok", check(c[0], c[2]));
		}
		// Non-numeric text fails max[10] without setting an error, so check returns "null".
		assertEquals("null", check("max[10]", "abc"));
	}
}
