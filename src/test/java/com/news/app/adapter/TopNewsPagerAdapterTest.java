/*
 * Checks that TopNewsPagerAdapter treats a null list as empty, adds each instantiated page to its
 * container, and returns a title per position. It also checks that a page click reports that
 * page's news and that the page eventually shows that news's thumbnail.
 */
package com.news.app.adapter;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jc.news.R;
import com.news.app.Idle;
import com.news.app.entity.News;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopNewsPagerAdapterTest {

	@Test
	public void pagesShowThumbTitleAndOpenTheirNews() {
		Application app = RuntimeEnvironment.getApplication();
		ArrayList<News> tops = new ArrayList<>();
		for (int i = 1; i <= 2; i++) {
			News n = new News();
			n.setTitle("t" + i);
			n.setThumb("uploadfile/thumb/30" + i + ".png");
			tops.add(n);
		}
		assertEquals(0, new TopNewsPagerAdapter(app, null).getCount());
		TopNewsPagerAdapter adapter = new TopNewsPagerAdapter(app, tops);
		final List<News> opened = new ArrayList<>();
		adapter.setPagerOnItemClickListener(opened::add);
		FrameLayout pager = new FrameLayout(app);
		View page = (View) adapter.instantiateItem(pager, 0);
		assertSame(page, pager.getChildAt(0));
		assertEquals(2, adapter.getCount());
		assertEquals("t2", adapter.getPageTitle(1));
		page.performClick();
		assertSame(tops.get(0), opened.get(0));
		final ImageView img = (ImageView) page.findViewById(R.id.top_news_img);
		// The expected colour is the low 24 bits of the thumb path's hashCode, with a leading
		// slash added. Matching it shows that the first item's thumb loaded, not the second's.
		// Idle.until keeps the main looper running so the background load can deliver the bitmap.
		final int colour = "/uploadfile/thumb/301.png".hashCode() & 0xFFFFFF;
		Idle.until(() -> img.getDrawable() instanceof BitmapDrawable
				&& (((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(1, 1) & 0xFFFFFF) == colour);
	}
}
