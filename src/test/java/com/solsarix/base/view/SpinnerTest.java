/*
 * Runs the Spinner number widget under Robolectric without a device. The first test builds it from
 * XML attributes and checks the text, the enabled state and the colour of its input field. It then
 * presses the plus and minus buttons to see the numbers passed to the click listener and how they
 * stop at the bounds. The second test sets bounds in code and types text into the input field. The
 * widget must rewrite that text within the bounds and step the buttons from it.
 */
package com.solsarix.base.view;

import static org.junit.Assert.*;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.solsarix.base.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpinnerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void xmlAttributesSetValueStepAndBoundsThatButtonsKeep() {
		// Attribute values are given as strings. "#ff0000" is read as opaque red, 0xFFFF0000, and
		// inputtable "false" disables the input field.
		Spinner s = new Spinner(app, Robolectric.buildAttributeSet().addAttribute(R.attr.number, "3")
				.addAttribute(R.attr.step, "5").addAttribute(R.attr.minNumber, "0").addAttribute(R.attr.maxNumber, "20")
				.addAttribute(R.attr.inputtable, "false").addAttribute(R.attr.textColor, "#ff0000").build());
		EditText input = (EditText) s.findViewById(R.id.number_input);
		assertEquals("3", input.getText().toString());
		assertFalse(input.isEnabled());
		assertEquals(0xFFFF0000, input.getCurrentTextColor());
		final List<Integer> seen = new ArrayList<>();
		// The listener records each plus value as it is and each minus value negated, so both
		// kinds of click can share one list.
		s.setOnButtonClickListener(new Spinner.OnButtonClickListener() {
			public void onPlusButtonClick(View v, int number) {
				seen.add(number);
			}

			public void onMinusButtonClick(View v, int number) {
				seen.add(-number);
			}
		});
		View plus = s.findViewById(R.id.plus_btn), minus = s.findViewById(R.id.minus_btn);
		for (int i = 0; i < 4; i++)
			plus.performClick();
		minus.performClick();
		for (int i = 0; i < 3; i++)
			minus.performClick();
		// Plus steps 3 by 5 to 8, 13 and 18. A fourth step would give 23, above the maximum of 20,
		// so the value stays 18 and the listener still gets 18. Minus steps to 13, 8 and 3. One
		// more step would give -2, below the minimum of 0, so it stays at 3, recorded as -3.
		assertEquals("[8, 13, 18, 18, -13, -8, -3, -3]", seen.toString());
		// The field shows the number left after the last refused step, 3.
		assertEquals("3", input.getText().toString());
	}

	@Test
	public void typedTextIsClampedAndTrimmed() {
		// Built with no attributes, so the bounds come only from the setters below.
		Spinner s = new Spinner(app);
		s.setMinNumber(2);
		s.setMaxNumber(50);
		s.setNumber(60);
		// setNumber(60) is above the maximum of 50 and is refused rather than clamped. The number
		// stays 0 even though 0 is below the new minimum of 2.
		assertEquals(0, s.getNumber());
		EditText input = (EditText) s.findViewById(R.id.number_input);
		// Each pair is typed text and the text the field must then show. 99 is above the maximum
		// and shows 50. 1 is below the minimum and shows 2. "007" loses its leading zeros. Empty
		// text shows the minimum, 2.
		String[][] typed = { { "99", "50" }, { "1", "2" }, { "007", "7" }, { "", "2" } };
		for (String[] t : typed) {
			input.setText(t[0]);
			assertEquals(t[1], input.getText().toString());
		}
		// the typed value is the one the buttons step from
		input.setText("12");
		assertEquals(12, s.getNumber());
		s.findViewById(R.id.plus_btn).performClick();
		assertEquals("13", input.getText().toString());
		// more digits than an int holds are clamped; a lone minus sign waits for its digits
		input.setText("123456789012");
		// 123456789012 is above Integer.MAX_VALUE (2147483647), yet it is treated like any value
		// above the maximum.
		assertEquals("50", input.getText().toString());
		input.setText("-");
		assertEquals("-", input.getText().toString());
		// While only "-" is typed, getNumber keeps the last valid value, 50.
		assertEquals(50, s.getNumber());
	}
}
