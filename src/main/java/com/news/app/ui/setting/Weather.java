/*
 * Shows the weather screen for one city. On creation it reads the current city from
 * WeatherService, fetches a WeatherInfo on a worker thread and hands it back to the main thread
 * through mHandler. There refreshUI fills the header, today's panel, the PM2.5 badge and the
 * background, and passes the forecast list to the WeatherFuture fragment. The header's right
 * button opens CitySwitch, and a city chosen there comes back through onActivityResult and
 * triggers a forced reload. A listener on the shared location client stops the client once a
 * location with a city name arrives.
 */
package com.news.app.ui.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.google.inject.Inject;
import com.jc.news.R;
import com.news.app.core.AppContext;
import com.news.app.entity.City;
import com.news.app.entity.Pm2d5;
import com.news.app.entity.SingleWeather;
import com.news.app.entity.WeatherInfo;
import com.news.app.service.WeatherService;
import com.news.app.ui.SimpleHeader;
import com.solsarix.base.utils.ValidatorUtils;
import com.github.kevinsawicki.wishlist.Toaster;
import com.solsarix.base.core.ActivitySupport;
import com.solsarix.base.core.CacheModule;

import java.util.HashMap;

import roboguice.inject.ContentView;
import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;

@ContentView(R.layout.weather)
public class Weather extends ActivitySupport {

	@Inject
	private AppContext appContext;
	@Inject
	private WeatherService weatherService;
	@InjectFragment(R.id.simple_header)
	private SimpleHeader mHeader;
	@InjectView(R.id.weather_bg)
	private ImageView mBg;
	// city
	@InjectView(R.id.weather_city)
	private TextView mCity;

	@InjectView(R.id.weather_time)
	private TextView mPublishTime;
	// PM2.5
	@InjectView(R.id.weather_pm2_5_img)
	private ImageView mPMimg;
	@InjectView(R.id.weather_pm_data)
	private TextView mPMdata;
	// today
	@InjectView(R.id.weather_img)
	private ImageView mWeatherImg;
	@InjectView(R.id.weather_week_today)
	private TextView mWeekToday;
	@InjectView(R.id.weather_temperature)
	private TextView mTemperature;
	@InjectView(R.id.weather_climate)
	private TextView mClimate;
	@InjectView(R.id.weather_wind)
	private TextView mWind;
	@InjectFragment(R.id.weatehr_future)
	private WeatherFuture mWeatherFuture;
	private CacheModule cacheModule;
	/**
	 * Created with the activity instance on the main thread, so runnables posted here run on the
	 * main looper; this is how the worker thread's result reaches the views.
	 */
	private Handler mHandler = new Handler();
	/**
	 * The city being shown: the worker thread in initData reads it and refreshUI takes the title
	 * from it, so it must be set before each initData call.
	 */
	private City city;
	private LocationClient locationClient;

	/**
	 * Maps each condition text, as returned by SingleWeather.getImage, to its drawable;
	 * WeatherFuture uses the same map through setWeatherImageResource.
	 */
	public static HashMap<String, Integer> icons = new HashMap<String, Integer>();

	static {
		icons.put("暴雪", R.drawable.biz_plugin_weather_baoxue);
		icons.put("暴雨", R.drawable.biz_plugin_weather_baoyu);
		icons.put("大暴雨", R.drawable.biz_plugin_weather_dabaoyu);
		icons.put("大雪", R.drawable.biz_plugin_weather_daxue);
		icons.put("大雨", R.drawable.biz_plugin_weather_dayu);
		icons.put("多云", R.drawable.biz_plugin_weather_duoyun);
		icons.put("雷阵雨", R.drawable.biz_plugin_weather_leizhenyu);
		icons.put("雷阵雨冰雹", R.drawable.biz_plugin_weather_leizhenyubingbao);
		icons.put("晴", R.drawable.biz_plugin_weather_qing);
		icons.put("沙尘暴", R.drawable.biz_plugin_weather_shachenbao);
		icons.put("特大暴雨", R.drawable.biz_plugin_weather_tedabaoyu);
		icons.put("雾", R.drawable.biz_plugin_weather_wu);
		icons.put("小雪", R.drawable.biz_plugin_weather_xiaoxue);
		icons.put("小雨", R.drawable.biz_plugin_weather_xiaoyu);
		icons.put("阴", R.drawable.biz_plugin_weather_yin);
		icons.put("雨夹雪", R.drawable.biz_plugin_weather_yujiaxue);
		icons.put("阵雪", R.drawable.biz_plugin_weather_zhenxue);
		icons.put("阵雨", R.drawable.biz_plugin_weather_zhenyu);
		icons.put("中雪", R.drawable.biz_plugin_weather_zhongxue);
		icons.put("中雨", R.drawable.biz_plugin_weather_zhongyu);
	}

	/**
	 * Does nothing for a null view. Any key not in icons, including null (HashMap.get returns null
	 * for it), falls back to the biz_plugin_weather_qing drawable rather than leaving the old
	 * image.
	 */
	public static void setWeatherImageResource(ImageView img, String image) {
		if (img != null) {
			Integer i = icons.get(image);
			if (i == null) {
				img.setImageResource(R.drawable.biz_plugin_weather_qing);
			} else {
				img.setImageResource(i);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injected members are used only after super.onCreate, and city is loaded before initData
		// because the worker thread reads it.
		city = weatherService.getCity();
		cacheModule = new CacheModule(this);
		locationClient = appContext.getLocationClient();
		locationClient.registerLocationListener(mBaiduLocationListener);
		initView();
		// Passes false on the first load; only a city change from CitySwitch passes true.
		initData(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The client outlives this screen, so it must not keep the screen's listener.
		locationClient.unRegisterLocationListener(mBaiduLocationListener);
	}

	private void initView() {
		mHeader.getLeftBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button mHeaderRightBtn = mHeader.getRightBtn();
		mHeaderRightBtn
				.setBackgroundResource(R.drawable.city_location_btn);
		mHeaderRightBtn.setVisibility(View.VISIBLE);
		mHeaderRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 0 is the value onActivityResult tests to recognise this launch.
				startActivityForResult(new Intent(Weather.this,
						CitySwitch.class), 0);
			}
		});
	}

	/**
	 * The fetch runs off the main thread, and only the posted runnable touches views, because
	 * Android views may be changed only from the main thread.
	 */
	private void initData(final boolean isRefresh) {
		new Thread() {
			@Override
			public void run() {
				final WeatherInfo info = weatherService.findWeather(city,
						isRefresh);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						refreshUI(info);
					}
				});
			}
		}.start();
	}

	private void refreshUI(WeatherInfo info) {
		// An empty result leaves every view unchanged and only shows a toast.
		if (ValidatorUtils.isEmpty(info)) {
			Toaster.showShort(this, "");
		} else {
			mPublishTime.setText(getString(R.string.weather_publish_time,
					info.getDt()));
			refreshPm2_5UI(info.getPm2d5());
			// Both the title and the city label come from the city field, not from info.
			mHeader.getTitle().setText(city.getcName());
			mCity.setText(city.getcName());
			// Index 0 is today, and WeatherFuture reads indices 1 to 3, so the list needs at least
			// four entries or get throws IndexOutOfBoundsException.
			SingleWeather todayWeather = info.getWeatherFuture().get(0);
			setWeatherImageResource(mWeatherImg, todayWeather.getImage());
			mWeekToday.setText(todayWeather.getWeek());
			mTemperature.setText(todayWeather.getTemperature());
			mClimate.setText(todayWeather.getClimate());
			mWind.setText(todayWeather.getWind());
			mWeatherFuture.refreshUI(info.getWeatherFuture());
		}
	}

	private void refreshPm2_5UI(Pm2d5 pm2d5) {
		// A missing Pm2d5 or an empty AQI skips the whole badge, and the background with it.
		if (ValidatorUtils.isEmpty(pm2d5) || ValidatorUtils.isEmpty(pm2d5.getAqi())) {
			Toaster.showShort(this, "");
		} else {
			mPMdata.setText(pm2d5.getPm2_5());
			// parseInt needs a plain integer string; any other PM2.5 text throws
			// NumberFormatException here, after the text has already been set.
			int pmValue = Integer.parseInt(pm2d5.getPm2_5());
			int pm_img;
			// Upper bounds are inclusive: 150 fails > 150 but passes > 100, giving the 101_150
			// image, while 301 gives greater_300 and anything at or below 50, negatives included,
			// gives 0_50.
			if (pmValue > 300) {
				pm_img = R.drawable.biz_plugin_weather_greater_300;
			} else if (pmValue > 200) {
				pm_img = R.drawable.biz_plugin_weather_201_300;
			} else if (pmValue > 150) {
				pm_img = R.drawable.biz_plugin_weather_151_200;
			} else if (pmValue > 100) {
				pm_img = R.drawable.biz_plugin_weather_101_150;
			} else if (pmValue > 50) {
				pm_img = R.drawable.biz_plugin_weather_51_100;
			} else {
				pm_img = R.drawable.biz_plugin_weather_0_50;
			}
			// The default bitmap is decoded only when a background URL is present, and it is
			// passed to the cache module together with that URL and the target view.
			if (ValidatorUtils.notEmpty(pm2d5.getBg2())) {
				Bitmap mDefaultBg = BitmapFactory.decodeResource(
						getResources(), R.drawable.biz_plugin_weather_shenzhen_bg);
				cacheModule.loadBitmap(pm2d5.getBg2(), mBg, mDefaultBg);
			}
			mPMimg.setImageResource(pm_img);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the CitySwitch launch replaces city and reloads with
		// isRefresh true; a cancelled pick keeps the current city.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			city = (City) data.getSerializableExtra("city");
			initData(true);
		}
	}

	BDLocationListener mBaiduLocationListener = new BDLocationListener() {

		@Override
		public void onReceivePoi(BDLocation poi) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location, or one without a city name, leaves the client running so that
			// further fixes keep arriving; the first fix that has a city stops it.
			if (location != null
					&& !ValidatorUtils.isEmpty(location.getCity())) {
				locationClient.stop();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
					}
				});
			}
		}
	};
}
