/*
 * Opens article 201 under a category name and checks what the screen shows: the title, the
 * category in the title bar, the formatted input time, the hit count, the HTML body, the related
 * list and the favorite switch. The title is filled in after an asynchronous load, so the test
 * waits for it before reading the rest.
 */
package com.news.app.ui.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jc.news.R;
import com.news.app.Idle;
import com.news.app.service.FavoriteService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {

	@Test
	public void showsArticleOpensRelatedAndSwitchesFavorite() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetail.class)
				.putExtra(ArticleDetail.EXTRA_CATNAME_KEY, "要闻").putExtra(ArticleDetail.EXTRA_NEWSID_KEY, "201");
		ArticleDetail a = Robolectric.buildActivity(ArticleDetail.class, intent).setup().get();
		TextView title = a.findViewById(R.id.article_detail_title);
		Idle.until(() -> title.length() > 0);
		assertEquals("城市规划新规今日起施行", title.getText().toString());
		assertEquals("要闻", ((TextView) a.findViewById(R.id.title)).getText().toString());
		// The expected text uses the same pattern and locale, and both sides format in the JVM's
		// default time zone, so the check does not depend on that zone.
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).format(new Date(1717214280000L)),
				((TextView) a.findViewById(R.id.article_detail_inputtime)).getText().toString());
		TextView pv = a.findViewById(R.id.pv_btn);
		assertEquals(View.VISIBLE, pv.getVisibility());
		// the stub serves 257 hits for 201 and the load adds one
		assertTrue(Integer.parseInt(pv.getText().toString().replaceAll("\\D", "")) > 257);
		LoadDataWithBaseURL html = shadowOf((WebView) a.findViewById(R.id.article_detail_content)).getLastLoadDataWithBaseURL();
		// Relative image paths in the body, such as the one checked below, resolve against this
		// base URL.
		assertEquals("http://app.news.example", html.baseUrl);
		assertTrue(html.data.contains("<img  width='100%' src=\"uploadfile/content/201.png\""));

		ListView related = a.findViewById(R.id.article_related_news);
		assertEquals(4, related.getAdapter().getCount());
		related.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("202", next.getStringExtra("id"));
		// A related article inherits the category name of the article it was opened from.
		assertEquals("要闻", next.getStringExtra("catName"));

		FavoriteService favorites = RoboGuice.getInjector(a).getInstance(FavoriteService.class);
		CheckBox favorite = a.findViewById(R.id.favorite_switch);
		assertFalse(favorite.isChecked());
		// Each click toggles the article in or out of the favorites store.
		favorite.performClick();
		assertTrue(favorites.contains("201"));
		favorite.performClick();
		assertFalse(favorites.contains("201"));
	}
}
