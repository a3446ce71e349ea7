/*
 * Robolectric tests for the About and Setting screens. The About test reads the WebView shadow to
 * check the first URL loaded and that a link passed to the WebViewClient is loaded in the same
 * view. It also checks the title. The Setting test writes a 2048-byte file into the app's files
 * directory before the activity is built. It then calls onPreferenceClick directly for the cache
 * and feedback preferences and checks the summary, toast and started activity.
 */
package com.news.app.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.Preference;
import android.webkit.WebView;
import android.widget.TextView;

import com.jc.news.R;
import com.news.app.Idle;
import com.solsarix.base.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutSettingTest {

	@Test
	public void aboutLoadsThePageFromTheServer() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		WebView page = (WebView) about.findViewById(R.id.main_container);
		// The page may load after setup returns, so the test waits until any URL is recorded
		// before comparing it.
		Idle.until(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertEquals("http://app.news.example/about.html", shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://app.news.example/a.html");
		assertEquals("https://app.news.example/a.html", shadowOf(page).getLastLoadedUrl());
		assertEquals(about.getString(R.string.about), ((TextView) about.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void settingShowsAndClearsCacheAndOpensFeedback() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The file is written before Setting is built because the cache summary is computed when
		// the activity starts, and the test expects it to count exactly these 2048 bytes.
		File cached = new File(app.getFilesDir(), "cached");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[2048]);
		}
		cached.setLastModified(1000);
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		Preference cache = setting.findPreference("setting_cache");
		assertEquals(FileUtils.formatFileSize(2048), cache.getSummary());
		// Clicking the cache preference is expected to delete the file, set the summary to the
		// formatted size of zero bytes and show the cleanup success toast.
		setting.onPreferenceClick(cache);
		assertFalse(cached.exists());
		assertEquals(FileUtils.formatFileSize(0), cache.getSummary());
		assertEquals(app.getString(R.string.cleanup_cache_success), ShadowToast.getTextOfLatestToast());
		setting.onPreferenceClick(setting.findPreference("setting_feedback"));
		// The shadow records started Intents in order, so the next one is the Intent sent by the
		// feedback click, and its component must name Feedback.
		assertEquals(Feedback.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
	}
}
