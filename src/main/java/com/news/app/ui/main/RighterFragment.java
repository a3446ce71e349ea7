/*
 * Fills the right-side menu with a weather summary and settings buttons, each opening a screen or
 * running an action through one click handler. onActivityCreated stores the hosting activity
 * before setting up weather and listeners, so activity is set before any click can use it. Weather
 * is fetched on a background thread and applied to the views through a main-thread Handler, and is
 * fetched again whenever the weather screen returns.
 */
package com.news.app.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jc.news.R;
import com.news.app.core.CacheModule;
import com.news.app.entity.City;
import com.news.app.entity.SingleWeather;
import com.news.app.service.WeatherService;
import com.news.app.sup.UmenAnalyticsFragment;
import com.news.app.ui.FavoriteContent;
import com.news.app.ui.SearchContent;
import com.news.app.ui.UpdateManager;
import com.news.app.ui.setting.About;
import com.news.app.ui.setting.Feedback;
import com.news.app.ui.setting.Weather;
import com.github.kevinsawicki.wishlist.Toaster;

import roboguice.inject.InjectView;

/**
 * RighterMenu Fragment
 */
public class RighterFragment extends UmenAnalyticsFragment implements View.OnClickListener {
	
	/**
	 * Request code for the weather screen, the only one onActivityResult acts on.
	 */
	private final static int REQ_CODE_WEATHER = 0x65;
	
	/**
	 * Created when the fragment is constructed on the main thread, so runnables posted from the
	 * weather thread touch the views there.
	 */
	private Handler mHandler = new Handler();

	@Inject
	private CacheModule cacheModule;
	@Inject
	private WeatherService weatherService;
	
	@InjectView(R.id.weather_temperature)
	private TextView mTemperature;
	@InjectView(R.id.weather_week_today)
	private TextView mWeekToday;
	@InjectView(R.id.weather_img)
	private ImageView mWeatherImg;
	@InjectView(R.id.setting_favorite)
	private Button mFavorite;	
	@InjectView(R.id.setting_cleanup_cache)
	private Button mCache;	
	@InjectView(R.id.setting_feedback)
	private Button mFeedback;	
	@InjectView(R.id.setting_about)
	private Button mAbout;
	@InjectView(R.id.setting_weather_layout)
	private View mWeatherLayout;
	@InjectView(R.id.setting_check_update)
	private Button mCheckUpdate;
	@InjectView(R.id.setting_search)
	private Button mSearch;
	
	/**
	 * Hosting activity stored in onActivityCreated; clicks use it as the context for intents,
	 * toasts and the update check.
	 */
	private Activity activity;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_righter, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		initUI();
	}
	
	private void initUI(){
		initWeather();
		mWeatherLayout.setOnClickListener(this);
		mFavorite.setOnClickListener(this);
		mCache.setOnClickListener(this);
		mFeedback.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		mCheckUpdate.setOnClickListener(this);
		mSearch.setOnClickListener(this);
	}
	
	/**
	 * Each call starts a new thread; the city lookup and weather fetch run off the main thread,
	 * and only the view updates are posted back.
	 */
	private void initWeather(){
		new Thread(){
			public void run() {
				final City city = weatherService.getCity();
				final SingleWeather weather = weatherService.findOne(city);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A null weather leaves the views as they were, whether empty or filled by
						// an earlier fetch.
						if(weather != null){
							Weather.setWeatherImageResource(mWeatherImg, weather.getImage());
							mWeekToday.setText(weather.getWeek());
							mTemperature.setText(weather.getTemperature());
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.setting_cleanup_cache){
			// The boolean from clearAppCache picks the success or error toast.
			boolean isClear = cacheModule.clearAppCache();
			Toaster.showShort(activity, isClear?R.string.cleanup_cache_success:R.string.cleanup_cache_error);
		}else if(id == R.id.setting_feedback) {
			startActivity(new Intent(activity, Feedback.class));
		}else if(id == R.id.setting_weather_layout) {
			// Started for a result, so returning from the weather screen reaches onActivityResult
			// and triggers a fresh weather load.
			startActivityForResult(new Intent(activity, Weather.class),REQ_CODE_WEATHER);
		}else if(id == R.id.setting_search) {
			startActivity(new Intent(activity, SearchContent.class));
		}else if(id == R.id.setting_check_update) {
			// Passes true, where the startup check in Main passes false.
			UpdateManager.getUpdateManager().checkAppUpdate(activity, true);
		}else if(id == R.id.setting_favorite) {
			startActivity(new Intent(activity, FavoriteContent.class));
		}else if(id == R.id.setting_about) {
			startActivity(new Intent(activity, About.class));
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code and data are ignored, so the weather reloads even when the screen is
		// left without a change.
		switch (requestCode) {
		case REQ_CODE_WEATHER:
			initWeather();
			break;
		default:
			break;
		}
	}
}
