/*
 * Fills three forecast panels from a list of SingleWeather entries. onCreateView inflates the
 * layout, and onActivityCreated then finds the five child views inside each injected panel
 * container. The Weather activity calls refreshUI with the same list it uses for today, and
 * refreshUI writes entries 1, 2 and 3 into panels 2, 3 and 4.
 */
package com.news.app.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jc.news.R;
import com.news.app.entity.SingleWeather;
import com.news.app.sup.UmenAnalyticsFragment;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class WeatherFuture extends UmenAnalyticsFragment{

	/**
	 * Each panel uses the same child ids as today's panel, so its children are looked up inside
	 * its own container; a search from the fragment root would return only the first match.
	 */
	@InjectView(R.id.weather_future2)
	private View mWeather2;
	private ImageView mWeatherImg2;
	private TextView mWeek2;
	private TextView mTemperature2;
	private TextView mClimate2;
	private TextView mWind2;
	
	@InjectView(R.id.weather_future3)
	private View mWeather3;
	private ImageView mWeatherImg3;
	private TextView mWeek3;
	private TextView mTemperature3;
	private TextView mClimate3;
	private TextView mWind3;
	
	@InjectView(R.id.weather_future4)
	private View mWeather4;
	private ImageView mWeatherImg4;
	private TextView mWeek4;
	private TextView mTemperature4;
	private TextView mClimate4;
	private TextView mWind4;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.weather_future, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mWeatherImg2 = (ImageView) mWeather2.findViewById(R.id.weather_img);
		mWeek2 = (TextView) mWeather2.findViewById(R.id.weather_week_today);
		mTemperature2 = (TextView) mWeather2.findViewById(R.id.weather_temperature);
		mClimate2 = (TextView) mWeather2.findViewById(R.id.weather_climate);
		mWind2 = (TextView) mWeather2.findViewById(R.id.weather_wind);
		
		mWeatherImg3 = (ImageView) mWeather3.findViewById(R.id.weather_img);
		mWeek3 = (TextView) mWeather3.findViewById(R.id.weather_week_today);
		mTemperature3 = (TextView) mWeather3.findViewById(R.id.weather_temperature);
		mClimate3 = (TextView) mWeather3.findViewById(R.id.weather_climate);
		mWind3 = (TextView) mWeather3.findViewById(R.id.weather_wind);
		
		mWeatherImg4 = (ImageView) mWeather4.findViewById(R.id.weather_img);
		mWeek4 = (TextView) mWeather4.findViewById(R.id.weather_week_today);
		mTemperature4 = (TextView) mWeather4.findViewById(R.id.weather_temperature);
		mClimate4 = (TextView) mWeather4.findViewById(R.id.weather_climate);
		mWind4 = (TextView) mWeather4.findViewById(R.id.weather_wind);
	}
	
	/**
	 * Index 0 is skipped because Weather shows it as today. The list must hold at least four
	 * entries, or get throws IndexOutOfBoundsException before the later panels change. Icons go
	 * through Weather's shared map, so an unknown condition gets the same fallback image here.
	 */
	public void refreshUI(ArrayList<SingleWeather> futures) {
		SingleWeather future2 = futures.get(1);
		Weather.setWeatherImageResource(mWeatherImg2,
				future2.getImage());
		mWeek2.setText(future2.getWeek());
		mTemperature2.setText(future2.getTemperature());
		mClimate2.setText(future2.getClimate());
		mWind2.setText(future2.getWind());
		
		SingleWeather future3 = futures.get(2);
		Weather.setWeatherImageResource(mWeatherImg3,
				future3.getImage());
		mWeek3.setText(future3.getWeek());
		mTemperature3.setText(future3.getTemperature());
		mClimate3.setText(future3.getClimate());
		mWind3.setText(future3.getWind());
		
		SingleWeather future4 = futures.get(3);
		Weather.setWeatherImageResource(mWeatherImg4,
				future4.getImage());
		mWeek4.setText(future4.getWeek());
		mTemperature4.setText(future4.getTemperature());
		mClimate4.setText(future4.getClimate());
		mWind4.setText(future4.getWind());
	}
}
