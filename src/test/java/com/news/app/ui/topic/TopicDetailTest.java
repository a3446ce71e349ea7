/*
 * Robolectric test for TopicDetail, opened with a news id and a category name. It waits for the
 * title and the first comments, then checks the HTML given to the WebView through
 * loadDataWithBaseURL. It votes on the first comment and posts a comment three ways: empty,
 * successful, and with Network.serverDown() in effect. count() parses the comment total from its
 * label so that the total can be compared before and after posting.
 */
package com.news.app.ui.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jc.news.R;
import com.news.app.Idle;
import com.news.app.api.Network;
import com.news.app.entity.Comment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;

@RunWith(RobolectricTestRunner.class)
public class TopicDetailTest {

	private TopicDetail a;

	private int count() {
		// Removes every non-digit character, so any text around the number is ignored; throws
		// NumberFormatException if the label holds no digit at all.
		return Integer.parseInt(((TextView) a.findViewById(R.id.topic_comment_count)).getText().toString().replaceAll("\\D", ""));
	}

	@Test
	public void showsTopicVotesAndPostsComment() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetail.class)
				.putExtra(TopicDetail.EXTRA_NEWSID_KEY, "1501").putExtra(TopicDetail.EXTRA_CATNAME_KEY, "城市更新");
		a = Robolectric.buildActivity(TopicDetail.class, intent).setup().get();
		TextView title = a.findViewById(R.id.topic_detail_title);
		ListView list = a.findViewById(R.id.topic_detail_comments);
		Idle.until(() -> title.length() > 0 && list.getAdapter().getCount() > 0);
		assertEquals("旧城改造：城市更新进行时", title.getText().toString());
		LoadDataWithBaseURL html = shadowOf((WebView) a.findViewById(R.id.topic_detail_content)).getLastLoadDataWithBaseURL();
		assertEquals("http://app.news.example", html.baseUrl);
		assertTrue(html.data.startsWith("<h3>旧城改造：城市更新进行时</h3>"));
		int count = count();
		// The list is expected to hold at most ten comments, for example a total of 4 gives 4 rows
		// and a total of 23 gives 10.
		assertEquals(Math.min(count, 10), list.getAdapter().getCount());

		Comment first = (Comment) list.getAdapter().getItem(0);
		// The counts are read from the Comment object itself, and the wait expects that same
		// object to be updated in place, each count up by one.
		int up = first.getSupport(), down = first.getOpposition();
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.topic_comment_item_up).performClick();
		row.findViewById(R.id.topic_comment_item_down).performClick();
		Idle.until(() -> first.getSupport() == up + 1 && first.getOpposition() == down + 1);
		// A fresh row is bound after the wait so that its labels are read from the updated
		// Comment.
		row = list.getAdapter().getView(0, null, list);
		assertEquals("支持（" + (up + 1) + "）", ((TextView) row.findViewById(R.id.topic_comment_item_up_text)).getText().toString());
		assertEquals("反对（" + (down + 1) + "）", ((TextView) row.findViewById(R.id.topic_comment_item_down_text)).getText().toString());

		View submit = a.findViewById(R.id.topic_detail_comment_submit);
		submit.performClick();
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		// An empty comment is rejected with a toast before any dialog is created, so no dialog
		// exists yet.
		assertNull(ShadowDialog.getLatestDialog());

		EditText input = a.findViewById(R.id.topic_detail_comment_content);
		// System.nanoTime makes the text unique, so the wait matches this post and not an earlier
		// comment that might already be first in the list.
		String text = "测试评论" + System.nanoTime();
		input.setText(text);
		submit.performClick();
		Idle.until(() -> text.equals(((Comment) list.getAdapter().getItem(0)).getContent()));
		assertEquals(count + 1, count());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", input.getText().toString());

		// a comment that cannot be sent ends the wait, says so and stays typed
		input.setText(text);
		Network.serverDown();
		try {
			submit.performClick();
			// The wait ends on the message from topic_comment_item_op_msg; the finally block
			// restores the network even if the wait or the click fails.
			Idle.until(() -> a.getString(R.string.topic_comment_item_op_msg).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Network.restore();
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(text, input.getText().toString());
	}
}
