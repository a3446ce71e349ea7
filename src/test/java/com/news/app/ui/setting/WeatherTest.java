/*
 * Robolectric test for the Weather screen and its CitySwitch picker. assertShown waits until the
 * city label matches, then checks the PM value, the PM band image by resource id, today's
 * temperature range and the range inside the weather_future4 view. The test opens CitySwitch with
 * the Intent that Weather started for a result. It picks a city through the letter index and
 * passes the result back with receiveResult. It then checks both the screen and the WeatherService
 * held by the application injector.
 */
package com.news.app.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jc.news.R;
import com.news.app.Idle;
import com.news.app.service.WeatherService;
import com.news.app.widget.LetterListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	private Weather weather;

	/**
	 * Accepts an Activity or a View as the search root, because the two types declare findViewById
	 * separately and share no common interface for it.
	 */
	private String text(Object root, int id) {
		View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/**
	 * Only the city label is waited on; the other fields are read straight after, so they are
	 * expected to be filled in the same update as the city.
	 */
	private void assertShown(String city, String pm, int band, String today, String day3) {
		Idle.until(() -> city.equals(text(weather, R.id.weather_city)));
		assertEquals(pm, text(weather, R.id.weather_pm_data));
		// The drawable's shadow records which resource it was inflated from, so the PM band is
		// compared as a drawable resource id rather than by pixels.
		assertEquals(band, shadowOf(((ImageView) weather.findViewById(R.id.weather_pm2_5_img)).getDrawable())
				.getCreatedFromResId());
		assertEquals(today, text(weather, R.id.weather_temperature));
		assertEquals(day3, text(weather.findViewById(R.id.weather_future4), R.id.weather_temperature));
	}

	@Test
	public void showsWeatherAndSwitchesCity() {
		weather = Robolectric.buildActivity(Weather.class).setup().get();
		assertShown("重庆", "62", R.drawable.biz_plugin_weather_51_100, "15-20℃", "17-25℃");
		assertEquals(weather.getString(R.string.weather_publish_time, "20240601"), text(weather, R.id.weather_time));
		ImageView bg = (ImageView) weather.findViewById(R.id.weather_bg);
		Idle.until(() -> ((BitmapDrawable) bg.getDrawable()).getBitmap().getWidth() == 64);

		weather.findViewById(R.id.right_button).performClick();
		// This same Intent is used to build CitySwitch and later as the request handed to
		// receiveResult, so the result is matched to the request Weather actually made.
		Intent request = shadowOf(weather).getNextStartedActivityForResult().intent;
		CitySwitch cities = Robolectric.buildActivity(CitySwitch.class, request).setup().get();
		assertEquals(cities.getString(R.string.city_switch_current, "重庆"), text(cities, R.id.city_current));
		ListView list = (ListView) cities.findViewById(R.id.city_listview);
		LetterListView letters = (LetterListView) cities.findViewById(R.id.city_letter_listview);
		// The touch lands at 7.5/26 of the index height, the middle of the eighth of 26 equal
		// slots, since 7 slots plus half a slot is 7.5. The list is expected to scroll so that
		// position 9 becomes the first visible row.
		letters.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5,
				letters.getHeight() * 7.5f / 26, 0));
		Idle.until(() -> list.getFirstVisiblePosition() == 9);
		// performItemClick is called with a null view and adapter position 0; the test expects
		// this to pick 北京 and set RESULT_OK.
		list.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		shadowOf(weather).receiveResult(request, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		assertShown("北京", "18", R.drawable.biz_plugin_weather_0_50, "16-21℃", "15-23℃");
		assertEquals("北京", RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(WeatherService.class)
				.getCity().getcName());

		// added in code, the days fragment goes into the container it is given
		WeatherFuture days = new WeatherFuture();
		weather.getSupportFragmentManager().beginTransaction().add(android.R.id.content, days).commit();
		weather.getSupportFragmentManager().executePendingTransactions();
		// assertSame compares identity, so the fragment's root view must hang directly under the
		// android.R.id.content view.
		assertSame(weather.findViewById(android.R.id.content), days.getView().getParent());
	}
}
