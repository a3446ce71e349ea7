/*
 * Checks the right-hand settings fragment inside Main: its weather line, the screens its entries
 * open, the cache clean-up toast, and that an instance added in code lands in the container it is
 * added to. The startMain helper, which MainTest and UpdateManagerTest also use, opens Main
 * straight from an intent with a small category tree, without running the splash.
 */
package com.news.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jc.news.R;
import com.news.app.Idle;
import com.news.app.entity.Category;
import com.news.app.ui.FavoriteContent;
import com.news.app.ui.SearchContent;
import com.news.app.ui.setting.About;
import com.news.app.ui.setting.Feedback;
import com.news.app.ui.setting.Weather;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RighterFragmentTest {

	/** Main as Start opens it, with news and pictures roots that have no children. */
	public static Main startMain() {
		HashMap<String, Category> cats = new HashMap<String, Category>();
		// Only roots 1 and 6 are passed, each with an empty child list rather than none.
		for (String id : new String[] { "1", "6" }) {
			Category root = new Category();
			root.setChildren(new ArrayList<Category>());
			cats.put(id, root);
		}
		return Robolectric.buildActivity(Main.class,
				new Intent(RuntimeEnvironment.getApplication(), Main.class).putExtra(Main.EXTRA_CATEGORY_KEY, cats))
				.setup().get();
	}

	@Test
	public void showsWeatherOpensScreensAndClearsCache() {
		Main main = startMain();
		TextView temperature = (TextView) main.findViewById(R.id.righter_fragment).findViewById(R.id.weather_temperature);
		// The weather arrives asynchronously, so the test waits for the temperature text.
		Idle.until(() -> "15-20℃".equals(temperature.getText().toString()));
		int[] ids = { R.id.setting_weather_layout, R.id.setting_favorite, R.id.setting_feedback, R.id.setting_about,
				R.id.setting_search };
		// Paired with ids by index: each entry must open the screen at the same position.
		Class<?>[] screens = { Weather.class, FavoriteContent.class, Feedback.class, About.class, SearchContent.class };
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			// Takes each started intent off the queue, so the next click is checked against its
			// own intent.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		main.findViewById(R.id.setting_cleanup_cache).performClick();
		Idle.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(main.getString(R.string.cleanup_cache_success), ShadowToast.getTextOfLatestToast());

		// added in code, it goes into the container it is given
		RighterFragment added = new RighterFragment();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, added).commit();
		// Runs the commit now so that the fragment's view exists before its parent is checked.
		main.getSupportFragmentManager().executePendingTransactions();
		assertSame(main.findViewById(android.R.id.content), added.getView().getParent());
	}
}
