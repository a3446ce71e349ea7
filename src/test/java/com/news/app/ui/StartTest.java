/*
 * Covers the splash screen. It loads and caches the advertisement and the category tree, opens
 * Main with the tree, and asks for a network when the tree can be neither loaded nor read from
 * cache. Each test uses its own CacheModule on the application to seed and read the same files
 * that Start uses. The splash helper, which other tests also use to get a Main intent, advances
 * the main looper past the splash delay and then waits until both the next activity and the ad
 * bitmap are in place.
 */
package com.news.app.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.jc.news.R;
import com.news.app.Idle;
import com.news.app.api.Network;
import com.news.app.core.CacheModule;
import com.news.app.entity.Advertisement;
import com.news.app.entity.Category;
import com.news.app.ui.main.Main;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static final String AD = "index_advertisement";
	private Application app;
	private CacheModule cache;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// A separate instance over the same application files, used to seed entries before Start
		// runs and to check them afterwards.
		cache = new CacheModule(app);
	}

	/** Runs a splash to its end and returns the intent it starts (Main's, with the tree). */
	public static Intent splash() {
		ImageView ad = Robolectric.buildActivity(Start.class).setup().get().findViewById(R.id.start_advertisement);
		// Moves the main looper 3.1 s ahead so the splash's delayed step runs.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100));
		ShadowApplication a = shadowOf(RuntimeEnvironment.getApplication());
		Idle.until(() -> a.peekNextStartedActivity() != null && ad.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ad.getDrawable()).getBitmap() != null);
		// Takes the intent off the queue, so a later getNextStartedActivity call will not see it
		// again.
		return a.getNextStartedActivity();
	}

	private static String ids(List<Category> cats) {
		// Joins child ids with commas, so a whole child list can be compared in one assertion.
		return cats.stream().map(Category::getCatId).collect(Collectors.joining(","));
	}

	private String adThumb() {
		return ((Advertisement) cache.readObject(AD)).getThumb();
	}

	@Test
	public void splashShowsAdvertisementAndOpensMainWithCategoryTree() {
		cache.saveObject(new Advertisement("uploadfile/ad/old.png"), AD);
		// A 4-hour-old advertisement is old enough to be fetched again and replaced.
		app.getFileStreamPath(AD).setLastModified(System.currentTimeMillis() - 4 * 3600000L);
		Intent main = splash();
		assertEquals("uploadfile/ad/start.png", adThumb());
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		HashMap<String, Category> tree = (HashMap<String, Category>) main.getSerializableExtra("categorys");
		// TreeSet orders the ids as strings, which is why 17 and 18 come before 6.
		assertEquals("[1, 17, 18, 6]", new TreeSet<String>(tree.keySet()).toString());
		assertEquals("2,3,4,5", ids(tree.get("1").getChildren()));
		assertEquals("10,11,12,13,14", ids(tree.get("17").getChildren()));
		// The first child of 17 has an empty child list rather than none.
		assertTrue(tree.get("17").getChildren().get(0).getChildren().isEmpty());
		// The tree handed to Main is also cached, with the same root ids.
		assertEquals(tree.keySet(), ((HashMap<?, ?>) cache.readObject("news_category")).keySet());
	}

	/** Runs a splash whose category load fails; it must ask again, cache nothing and stay. */
	private void failedSplash() {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100));
		// Waits for the dialog, since the failed load finishes asynchronously.
		Idle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app.getString(R.string.not_connect_network_notification),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(start).getNextStartedActivity());
		assertFalse(cache.isReadDataCache("news_category"));
		// Clears the remembered dialog so the next call waits for a new one instead of finding
		// this one at once.
		ShadowAlertDialog.reset();
	}

	@Test
	public void failedCategoryLoadWithoutCacheAsksAgain() {
		try {
			// A failing server and an unreachable host must both end in the same dialog.
			Network.serverDown();
			failedSplash();
			Network.unknownHost();
			failedSplash();
		} finally {
			// Restored in finally because this class has no @After hook.
			Network.restore();
		}
	}

	@Test
	public void offlineUsesCachedTreeElseAsksForNetwork() {
		// With no active network info, the device counts as offline.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		HashMap<String, Category> cats = new HashMap<String, Category>();
		cats.put("9", new Category());
		cache.saveObject(cats, "news_category");
		cache.saveObject(new Advertisement("uploadfile/ad/kept.png"), AD);
		// Offline, the cached tree is passed to Main as it is, and the cached ad is not replaced.
		assertEquals(cats.keySet(), ((HashMap<?, ?>) splash().getSerializableExtra("categorys")).keySet());
		assertEquals("uploadfile/ad/kept.png", adThumb());

		cache.deleteObject("news_category");
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100));
		// With no network and no cached tree, the splash stops at this dialog instead of opening
		// Main.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.not_connect_network_notification), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work that the click posted before its effect is checked.
		shadowOf(getMainLooper()).idle();
		assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(start).getNextStartedActivity().getAction());
		// The positive button opens network selection and keeps the splash open; only the negative
		// button finishes it.
		assertFalse(start.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(start.isFinishing());
	}
}
