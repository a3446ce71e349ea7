/*
 * Robolectric tests open PictureGallery with an Intent carrying a news id, then use Idle.until to
 * wait for its asynchronously loaded content before asserting. One test checks the page counter,
 * titles, description and first image, then the tap that hides and restores the header and
 * description, then the favorite checkbox against the FavoriteService taken from the RoboGuice
 * injector. The other test steps through a five-picture gallery and checks that the pager never
 * holds more than three child views. Each test assigns the field a before text(...) reads from it.
 */
package com.news.app.ui.pic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jc.news.R;
import com.news.app.Idle;
import com.news.app.service.FavoriteService;
import com.solsarix.base.bean.PageRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class PictureGalleryTest {

	private PictureGallery a;

	/**
	 * Reads the current text of the view with this id in the activity held by a; throws
	 * NullPointerException if a is unset and ClassCastException if the id is not a TextView.
	 */
	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsImagesTogglesOnTapAndSwitchesFavorite() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureGallery.class)
				.putExtra(PictureGallery.EXTRA_NEWSID_KEY, "701");
		a = Robolectric.buildActivity(PictureGallery.class, intent).setup().get();
		// The page counter is only filled once the gallery data has arrived, so a non-empty
		// counter marks the end of loading.
		Idle.until(() -> text(R.id.photo_pagenumber).length() > 0);
		assertEquals("1/3", text(R.id.photo_pagenumber));
		assertEquals("组图：江边夜景", text(R.id.photo_title));
		assertEquals("组图：江边夜景", text(R.id.title));
		assertEquals("镜头下的江边夜景，一起来看。记者现场拍摄了这组照片。", text(R.id.photo_content));
		ViewPager pager = a.findViewById(R.id.photo_pager);
		// Child 0 exists only after the adapter has created a page, and its drawable is set only
		// after the picture loads, so both are waited on before checking that the spinner is gone.
		Idle.until(() -> pager.getChildCount() > 0
				&& ((ImageView) pager.getChildAt(0).findViewById(R.id.image)).getDrawable() != null);
		View page = pager.getChildAt(0);
		assertEquals(View.GONE, page.findViewById(R.id.progress).getVisibility());
		// With three pictures, index 2 is the last page; the counter shows the 1-based index over
		// the total, 2 + 1 = 3, giving "3/3".
		pager.setCurrentItem(2);
		assertEquals("3/3", text(R.id.photo_pagenumber));

		View header = a.findViewById(R.id.news_content_header), desc = a.findViewById(R.id.photo_desc_layout);
		// The first tap hides the header as INVISIBLE, so it keeps its space, and the description
		// as GONE; the second tap restores both, so the toggle is checked in both directions.
		page.findViewById(R.id.image).performClick();
		assertEquals(View.INVISIBLE, header.getVisibility());
		assertEquals(View.GONE, desc.getVisibility());
		page.findViewById(R.id.image).performClick();
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals(View.VISIBLE, desc.getVisibility());

		FavoriteService favorites = RoboGuice.getInjector(a).getInstance(FavoriteService.class);
		CheckBox favorite = a.findViewById(R.id.favorite_switch);
		favorite.performClick();
		// The first stored favorite on page 0 is expected to carry model id "2", not the news id
		// "701" from the Intent; a second click is then expected to remove the entry for "701".
		assertEquals("2", favorites.findAll(new PageRequest(0, 10)).getContent().get(0).getModelId());
		favorite.performClick();
		assertFalse(favorites.contains("701"));
	}

	@Test
	public void pagesLeftBehindAreRemoved() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureGallery.class)
				.putExtra(PictureGallery.EXTRA_NEWSID_KEY, "703");
		a = Robolectric.buildActivity(PictureGallery.class, intent).setup().get();
		Idle.until(() -> text(R.id.photo_pagenumber).length() > 0);
		ViewPager pager = a.findViewById(R.id.photo_pager);
		for (int i = 1; i < 5; i++) {
			// Passing false jumps without scrolling; the bound of three children holds only if the
			// pager keeps just the current page and its direct neighbours, the ViewPager default
			// offscreen limit of one.
			pager.setCurrentItem(i, false);
			assertTrue(pager.getChildCount() <= 3);
		}
		assertEquals("5/5", text(R.id.photo_pagenumber));
	}
}
