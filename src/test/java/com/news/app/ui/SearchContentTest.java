/*
 * Drives the search screen end to end: an empty search does nothing, a keyword search fills the
 * list and opens each result by its kind, and a failed search shows a toast while keeping the
 * earlier results. Results arrive asynchronously, so each step waits with Idle.until before it
 * asserts.
 */
package com.news.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jc.news.R;
import com.news.app.Idle;
import com.news.app.api.Network;
import com.news.app.entity.News;
import com.news.app.ui.article.ArticleDetail;
import com.news.app.ui.pic.PictureGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchContentTest {

	@Test
	public void searchesKeywordAndOpensResults() {
		SearchContent a = Robolectric.buildActivity(SearchContent.class).setup().get();
		ListView list = a.findViewById(R.id.search_result);
		a.findViewById(R.id.search_btn).performClick();
		// With no keyword, no progress dialog opens and the list stays empty.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(0, list.getAdapter().getCount());

		// the stub has four pictures of 非遗传人 (cat 8) and four notices of 非遗展演 (cat 13)
		((EditText) a.findViewById(R.id.search_keywords)).setText("非遗");
		a.findViewById(R.id.search_btn).performClick();
		ListAdapter items = list.getAdapter();
		Idle.until(() -> items.getCount() > 0);
		// Eight hits arrive, and the progress dialog has been dismissed.
		assertEquals(8, items.getCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The row view shows the same title as the item it was built from.
		assertEquals(((News) items.getItem(0)).getTitle(),
				((TextView) items.getView(0, null, list).findViewById(R.id.news_title)).getText().toString());

		list.performItemClick(null, 0, 0);
		Intent article = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleDetail.class.getName(), article.getComponent().getClassName());
		assertEquals("1303", article.getStringExtra("id"));
		assertEquals(a.getString(R.string.search_title), article.getStringExtra("catName"));
		// The second result is a picture, so it opens the gallery rather than an article.
		list.performItemClick(null, 1, 0);
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(PictureGallery.class.getName(), gallery.getComponent().getClassName());
		assertEquals("804", gallery.getStringExtra("id"));

		// a failed search ends the wait, says so and keeps the results shown
		Network.serverDown();
		try {
			a.findViewById(R.id.search_btn).performClick();
			Idle.until(() -> a.getString(R.string.search_failure_msg).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// This class has no @After hook, so the network is restored here even if the wait
			// fails, keeping the failure mode out of later tests.
			Network.restore();
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The failed search leaves the adapter's eight results in place.
		assertEquals(8, items.getCount());
	}
}
