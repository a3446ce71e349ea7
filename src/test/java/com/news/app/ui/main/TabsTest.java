/*
 * Walks through Main's four tabs (news, pictures, topics and org) using the category tree from a
 * real splash run. Each tab's first page is found through its pager adapter, and its list is paged
 * through the pull-to-refresh listener. Clicks on rows and top banners are checked against the
 * activity and ids they start. setUp keeps the controller so that one test can recreate Main, and
 * keeps the intent so that another test can change its tree and start Main again. Loads run
 * asynchronously, so row counts are awaited with Idle.until rather than read at once.
 */
package com.news.app.ui.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jc.news.R;
import com.news.app.Idle;
import com.news.app.entity.Category;
import com.news.app.entity.News;
import com.news.app.ui.SingleContentContainer;
import com.news.app.ui.StartTest;
import com.news.app.ui.article.ArticleDetail;
import com.news.app.ui.article.NewsItemFragment;
import com.news.app.ui.pic.PictureGallery;
import com.news.app.ui.topic.TopicDetail;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	/**
	 * Kept so that a test can edit the category tree in it and build a new Main.
	 */
	private Intent intent;
	/**
	 * Kept so that a test can recreate the same activity.
	 */
	private ActivityController<Main> controller;
	private Main main;

	@Before
	public void setUp() {
		intent = StartTest.splash();
		controller = Robolectric.buildActivity(Main.class, intent).setup();
		main = controller.get();
	}

	private static int shownIn(Activity a, int container) {
		// Counts the views in a container, which shows whether a recreated activity added a second
		// fragment.
		return ((ViewGroup) a.findViewById(container)).getChildCount();
	}

	/** Opens a tab; checks its tab titles and returns its first page once that page has loaded. */
	private View firstPage(int button, String titles) {
		main.findViewById(button).performClick();
		ViewPager pager = MainTest.shown(main).getView().findViewById(R.id.news_content_pager);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) MainTest.shown(main).getView().findViewById(R.id.news_content_indicator)).getChildAt(0);
		// Tab titles are joined with spaces and trimmed, so titles is given as space-separated
		// text.
		String s = "";
		for (int i = 0; i < tabs.getChildCount(); i++)
			s += ((TextView) tabs.getChildAt(i)).getText() + " ";
		assertEquals(titles, s.trim());
		// Advances the main looper 1.1 s so the first page's delayed load starts.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
		return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView();
	}

	private static void count(ListView list, int rows) {
		// Waits until the list holds exactly that many rows.
		Idle.until(() -> list.getAdapter().getCount() == rows);
	}

	private static String id(ListView list, int item) {
		return ((News) list.getAdapter().getItem(item)).getId();
	}

	private String opened(Class<?> screen, String extra) {
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		// Takes the next started intent off the queue and returns its id, followed by a space and
		// the named extra when one is given, so a single string compares both values.
		return i.getStringExtra("id") + (extra == null ? "" : " " + i.getStringExtra(extra));
	}

	/** Pull-up appends a page per count after the first, then says "no more"; pull-down goes back. */
	private static void paging(View page, ListView list, int... rows) {
		PullToRefreshBase<?> v = page.findViewById(R.id.pull_refresh_scrollview);
		// The library's two-way listener is not public, so it is read by reflection.
		PullToRefreshBase.OnRefreshListener2 l = ReflectionHelpers.getField(v, "mOnRefreshListener2");
		count(list, rows[0]);
		// Pulls once for each count, one more time than the pages after the first. With rows 10,
		// 20, 24 the list grows to 20 and then 24, and the third pull finds nothing and only shows
		// the no-more toast.
		for (int i = 1; i <= rows.length; i++) {
			l.onPullUpToRefresh(v);
			if (i < rows.length)
				count(list, rows[i]);
		}
		Idle.until(() -> page.getContext().getString(R.string.pull_to_refresh_not_more).equals(ShadowToast.getTextOfLatestToast()));
		// The extra pull added no rows.
		assertEquals(rows[rows.length - 1], list.getAdapter().getCount());
		l.onPullDownToRefresh(v);
		// Pull-down reloads only the first page.
		count(list, rows[0]);
	}

	@Test
	public void newsTabListsPagesAndOpensArticles() {
		View page = firstPage(R.id.category_news, "要闻 本地 财经 体育");
		ListView list = page.findViewById(R.id.news_listview);
		ViewPager top = page.findViewById(R.id.top_news);
		TextView title = page.findViewById(R.id.top_news_title);
		paging(page, list, 10, 20, 24);
		// The first page starts at 201 and its tenth row is 210.
		assertEquals("201 210", id(list, 0) + " " + id(list, 9));
		assertEquals(3, top.getAdapter().getCount());
		// The caption follows the top pager's current page.
		assertEquals(top.getAdapter().getPageTitle(0), title.getText().toString());
		top.setCurrentItem(1);
		assertEquals(top.getAdapter().getPageTitle(1), title.getText().toString());
		list.performItemClick(null, 1, 0);
		assertEquals("202 要闻", opened(ArticleDetail.class, "catName"));
		top.getChildAt(0).performClick();
		// Banner clicks open the article too, with the tab's category name.
		assertEquals("201 要闻", opened(ArticleDetail.class, "catName"));
	}

	@Test
	public void picturesTabShowsTwoARowAndOpensGallery() {
		View page = firstPage(R.id.category_pic, "风光 人物 活动");
		ListView list = page.findViewById(R.id.pic_listview);
		// Five rows on the first page, and ten after one pull.
		paging(page, list, 5, 10);
		// Each row holds two pictures; clicking either cell's frame opens that picture's gallery.
		View row = list.getAdapter().getView(0, null, list);
		((View) row.findViewById(R.id.pic_img1).getParent()).performClick();
		assertEquals("701", opened(PictureGallery.class, null));
		((View) row.findViewById(R.id.pic_img2).getParent()).performClick();
		assertEquals("702", opened(PictureGallery.class, null));
		ViewPager top = page.findViewById(R.id.top_pic);
		// The top banner fills in later, so its children are awaited before the click.
		Idle.until(() -> top.getChildCount() > 0);
		top.getChildAt(0).performClick();
		assertEquals("701", opened(PictureGallery.class, null));
	}

	@Test
	public void topicTabRowOpensTopicDetailOrShowsSingleList() {
		// a recreated Main builds its categories anew instead of keeping restored ones
		main.findViewById(R.id.category_topic).performClick();
		// Recreating after the topic tab was selected must leave exactly one fragment in the
		// container.
		main = controller.recreate().get();
		assertEquals(1, shownIn(main, R.id.main_fragment_container));
		ListView list = firstPage(R.id.category_topic, "城市更新 乡村振兴").findViewById(R.id.news_listview);
		count(list, 10);
		list.performItemClick(null, 0, 0);
		assertEquals("1501 城市更新", opened(TopicDetail.class, "catName"));

		HashMap<String, Category> tree = (HashMap<String, Category>) intent.getSerializableExtra("categorys");
		// Replaces the topic root with its first child; the tab then shows a NewsItemFragment list
		// directly instead of tabs.
		tree.put("18", tree.get("18").getChildren().get(0));
		// The edited map is put back so that the new Main is built from it.
		intent.putExtra("categorys", tree);
		main = Robolectric.buildActivity(Main.class, intent).setup().get();
		main.findViewById(R.id.category_topic).performClick();
		assertEquals(NewsItemFragment.class, MainTest.shown(main).getClass());
		list = MainTest.shown(main).getView().findViewById(R.id.news_listview);
		count(list, 10);
		list.performItemClick(null, 0, 0);
		assertEquals("1501 城市更新", opened(TopicDetail.class, "catName"));
	}

	@Test
	public void orgTabShowsCategoriesTwoARowAndOpensTheirList() {
		main.findViewById(R.id.category_org).performClick();
		ListView orgs = main.findViewById(R.id.org_listview);
		assertEquals(3, orgs.getAdapter().getCount());
		View row = orgs.getAdapter().getView(0, null, orgs);
		assertEquals("卫生局", ((TextView) row.findViewById(R.id.pic_title2)).getText().toString());
		// Root 17 has five children; shown two to a row they make three rows, so the third row's
		// second cell is hidden.
		assertEquals(View.INVISIBLE, ((View) orgs.getAdapter().getView(2, null, orgs)
				.findViewById(R.id.pic_img2).getParent()).getVisibility());
		// Waits for the first category's thumbnail file to be written before clicking its cell.
		Idle.until(() -> new File(main.getFilesDir(), "10.png_120x100").exists());
		((View) row.findViewById(R.id.pic_img1).getParent()).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		// The clicked cell passes its whole Category in the intent.
		assertEquals("10", ((Category) i.getSerializableExtra("categorys")).getCatId());

		// The container is recreated at once to check that it still holds exactly one fragment.
		SingleContentContainer single = Robolectric.buildActivity(SingleContentContainer.class, i).setup().recreate().get();
		assertEquals(1, shownIn(single, R.id.single_fragment_container));
		assertEquals("教育局", ((TextView) single.findViewById(R.id.title)).getText().toString());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
		ListView list = single.findViewById(R.id.news_listview);
		count(list, 10);
		list.performItemClick(null, 0, 0);
		Intent article = shadowOf(single).getNextStartedActivity();
		// Articles from this list carry the category's name as their category name.
		assertEquals("1001 教育局", article.getStringExtra("id") + " " + article.getStringExtra("catName"));
	}
}
