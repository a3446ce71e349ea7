/*
 * Checks Main's left menu, its sliding menus and its back-key handling. setUp opens Main with the
 * intent that a full splash run produced, so the real category tree is in place; one test swaps in
 * RighterFragmentTest's tree of empty roots instead. The shown helper, which TabsTest also uses,
 * finds the visible fragment in the main container.
 */
package com.news.app.ui.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jc.news.R;
import com.news.app.ui.StartTest;
import com.news.app.ui.article.NewsContentFragment;
import com.news.app.ui.org.OrgFragment;
import com.news.app.ui.pic.PictureContentFragment;
import com.news.app.ui.setting.Disclose;
import com.news.app.ui.topic.TopicContentFragment;
import com.news.app.widget.LRSlideHolder;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * The four tab buttons whose backgrounds the tab check compares after each click.
	 */
	private static final int[] MENU = { R.id.category_news, R.id.category_pic, R.id.category_topic, R.id.category_org };
	private Main main;

	@Before
	public void setUp() {
		main = Robolectric.buildActivity(Main.class, StartTest.splash()).setup().get();
	}

	/** The fragment Main shows now. */
	public static Fragment shown(Main main) {
		// Null entries in the fragment list are skipped, and null is returned when nothing visible
		// sits in the container.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f != null && f.getId() == R.id.main_fragment_container && f.isVisible())
				return f;
		return null;
	}

	private void tab(int button, int title, Class<?> fragment) {
		main.findViewById(button).performClick();
		assertEquals(main.getString(title), ((TextView) main.findViewById(R.id.category_title)).getText().toString());
		assertEquals(fragment, shown(main).getClass());
		// Only the button just clicked has the selected background; the other three show the plain
		// menu background.
		for (int id : MENU)
			assertEquals(id == button ? R.drawable.first_category_selected : R.drawable.left_menu_btn,
					shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId());
	}

	@Test
	public void leftMenuSwitchesTabsAndOpensDisclose() {
		tab(R.id.category_pic, R.string.left_menu_pic, PictureContentFragment.class);
		tab(R.id.category_topic, R.string.left_menu_topic, TopicContentFragment.class);
		tab(R.id.category_org, R.string.left_menu_org, OrgFragment.class);
		tab(R.id.category_news, R.string.left_menu_news, NewsContentFragment.class);
		main.findViewById(R.id.category_disclose).performClick();
		assertEquals(Disclose.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void categoriesWithoutPagesShowAgain() {
		// Roots with empty child lists, so the picture tab has no pages of its own.
		main = RighterFragmentTest.startMain();
		main.findViewById(R.id.category_pic).performClick();
		main.findViewById(R.id.category_news).performClick();
		main.findViewById(R.id.category_pic).performClick();
		// Coming back to the picture tab shows its fragment again rather than leaving the news one
		// in place.
		assertEquals(PictureContentFragment.class, shown(main).getClass());
	}

	private void back() {
		// Calls onKeyDown directly, so the key reaches Main's own handling without a dispatch
		// through the window.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void menuButtonsSlideAndBackClosesMenuOrExitsOnSecondPress() {
		LRSlideHolder holder = main.findViewById(R.id.slideHolder);
		main.findViewById(R.id.left_menu).performClick();
		assertTrue(holder.isOpened());
		// The left menu is the holder's first child and the right menu its second.
		assertEquals(View.VISIBLE, holder.getChildAt(0).getVisibility());
		main.findViewById(R.id.left_menu).performClick();
		assertFalse(holder.isOpened());
		main.findViewById(R.id.right_menu).performClick();
		assertTrue(holder.isOpened());
		assertEquals(View.VISIBLE, holder.getChildAt(1).getVisibility());
		back();
		assertFalse(holder.isOpened());
		// The first back only closes the open menu and shows no exit toast.
		assertNull(ShadowToast.getTextOfLatestToast());
		back();
		assertEquals(main.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
		// Waiting 5.1 s lets the exit window lapse, so the next back starts over with a toast
		// instead of finishing.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5100));
		back();
		assertFalse(main.isFinishing());
		back();
		// A second back inside the window finishes Main.
		assertTrue(main.isFinishing());
	}
}
