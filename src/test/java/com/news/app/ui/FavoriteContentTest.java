/*
 * Checks the favorites screen: it lists saved favorites newest first, ten at a time, pages through
 * them with pull-up and pull-down, and opens each item according to its model id. Twelve
 * favorites, f0 to f11, are saved through the injected FavoriteService before the activity is
 * built, so its first load sees all of them.
 */
package com.news.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jc.news.R;
import com.news.app.domain.FavoriteNews;
import com.news.app.service.FavoriteService;
import com.news.app.ui.article.ArticleDetail;
import com.news.app.ui.pic.PictureGallery;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class FavoriteContentTest {

	@Test
	@SuppressWarnings("unchecked")
	public void listsNewestFirstByPagesAndOpensByModel() throws Exception {
		FavoriteService favorites = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(FavoriteService.class);
		for (int i = 0; i < 12; i++) {
			FavoriteNews n = new FavoriteNews();
			n.setId("f" + i);
			n.setUpdateTime(i * 1000L);
			// Only f11 has model 2, which the clicks below expect to open the picture gallery; the
			// others open articles.
			n.setModelId(i == 11 ? "2" : "1");
			favorites.save(n);
		}
		FavoriteContent a = Robolectric.buildActivity(FavoriteContent.class).setup().get();
		PullToRefreshListView view = a.findViewById(R.id.favorite_result);
		ListView list = view.getRefreshableView();
		// The pull-to-refresh list wraps the adapter to add header and footer views, so items are
		// read from the wrapped one.
		Adapter items = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(10, items.getCount());
		assertEquals("f11", ((FavoriteNews) items.getItem(0)).getId());
		// The ten newest of twelve run from f11 down to f2.
		assertEquals("f2", ((FavoriteNews) items.getItem(9)).getId());

		// The library keeps the two-way refresh listener in a field that is not public, so it is
		// read by reflection to drive pulls without touch events.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> pull = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(view);
		// The second page holds the remaining two, f1 and f0.
		pull.onPullUpToRefresh(view);
		assertEquals(12, items.getCount());
		assertEquals("f0", ((FavoriteNews) items.getItem(11)).getId());
		pull.onPullUpToRefresh(view);
		// A pull with nothing left shows the no-more toast and adds no rows.
		assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());
		assertEquals(12, items.getCount());
		pull.onPullDownToRefresh(view);
		// Pull-down reloads from the first page only.
		assertEquals(10, items.getCount());

		// Click positions include the header views, so the first item sits at the header count.
		int h = list.getHeaderViewsCount();
		list.performItemClick(null, h, 0);
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(PictureGallery.class.getName(), gallery.getComponent().getClassName());
		assertEquals("f11", gallery.getStringExtra("id"));
		list.performItemClick(null, h + 1, 0);
		Intent article = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleDetail.class.getName(), article.getComponent().getClassName());
		assertEquals("f10", article.getStringExtra("id"));
		// Articles opened from favorites carry the search title string as their category name.
		assertEquals(a.getString(R.string.search_title), article.getStringExtra("catName"));
	}
}
