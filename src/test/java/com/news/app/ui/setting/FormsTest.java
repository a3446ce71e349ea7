/*
 * Robolectric tests for the Feedback and Disclose forms, each an EditTextSupport content field
 * plus a submit button. submit(...) checks that an empty submit sets a field error and leaves the
 * activity open. It then checks that a filled submit finishes the activity with a success toast.
 * count() reads a total from ApiAction.feedback before and after the two submissions. The failure
 * test sets Network.serverDown() inside try/finally so that Network.restore() runs even when an
 * assertion fails.
 */
package com.news.app.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.jc.news.R;
import com.news.app.Idle;
import com.news.app.api.ApiAction;
import com.news.app.api.Network;
import com.solsarix.base.support.EditTextSupport;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FormsTest {

	private static int count() throws Exception {
		// Calls ApiAction.feedback with the action "count" and reads the integer "count" from the
		// JSON reply; a reply that is not JSON, or that lacks the key, throws JSONException.
		return new JSONObject(ApiAction.feedback("t", "", "", "", "count")).getInt("count");
	}

	private void submit(Class<? extends Activity> form, int content, int button) {
		Activity a = Robolectric.buildActivity(form).setup().get();
		EditTextSupport field = (EditTextSupport) a.findViewById(content);
		a.findViewById(button).performClick();
		assertNotNull(field.getError());
		assertFalse(a.isFinishing());
		field.setText("内容");
		// The toast count is taken before the click, so the wait ends on exactly one new toast and
		// not on an earlier success message.
		int shown = ShadowToast.shownToastCount();
		a.findViewById(button).performClick();
		Idle.until(() -> a.isFinishing() && ShadowToast.shownToastCount() == shown + 1);
		assertEquals(a.getString(R.string.submit_success_msg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void formsThatFailToSendStayOpen() {
		Network.serverDown();
		try {
			for (Class<? extends Activity> form : Arrays.asList(Feedback.class, Disclose.class)) {
				Activity a = Robolectric.buildActivity(form).setup().get();
				EditTextSupport field = (EditTextSupport) a.findViewById(
						form == Feedback.class ? R.id.feedback_content : R.id.disclose_content);
				field.setText("内容");
				int shown = ShadowToast.shownToastCount();
				// The submit button and the content field are chosen by form class, because the
				// two forms use different ids for the same roles.
				a.findViewById(form == Feedback.class ? R.id.feedback_submit : R.id.disclose_submit).performClick();
				Idle.until(() -> ShadowToast.shownToastCount() == shown + 1);
				assertEquals(a.getString(R.string.submit_failure_msg), ShadowToast.getTextOfLatestToast());
				assertFalse(a.isFinishing());
				// After a failed send, the progress dialog must no longer be showing, the activity
				// must stay open and the typed text must remain for another try.
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
				assertEquals("内容", field.getText().toString());
			}
		} finally {
			Network.restore();
		}
	}

	@Test
	public void formsSendOnlyWithContent() throws Exception {
		int before = count();
		submit(Feedback.class, R.id.feedback_content, R.id.feedback_submit);
		submit(Disclose.class, R.id.disclose_content, R.id.disclose_submit);
		assertEquals(before + 3, count());
	}
}
