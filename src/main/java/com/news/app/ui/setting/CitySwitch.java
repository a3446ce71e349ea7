/*
 * Lets the user pick the city used by the weather service. init shows the current city, fills the
 * list with every city from WeatherService through CityListViewAdapter, and wires the letter strip
 * to jump to the first row of a letter. Tapping a row saves that city through the service, returns
 * it as the city extra with RESULT_OK and closes the screen.
 */
package com.news.app.ui.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jc.news.R;
import com.news.app.entity.City;
import com.news.app.service.WeatherService;
import com.news.app.ui.SimpleHeader;
import com.news.app.widget.LetterListView;
import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.solsarix.base.core.ActivitySupport;
import com.solsarix.base.utils.ValidatorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import roboguice.inject.ContentView;
import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;

@ContentView(R.layout.city_list)
public class CitySwitch extends ActivitySupport {
	@InjectView(R.id.city_current)
	private TextView mCurrent;
	@InjectView(R.id.city_listview)
	private ListView mListView;
	@InjectView(R.id.city_letter_listview)
	private LetterListView mLetterLv;
	@Inject
	private WeatherService weatherService;
	@InjectFragment(R.id.simple_header)
	private SimpleHeader mHeader;
	private Activity activity;
	private CityListViewAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter constructor passes activity to its superclass, so this must be set before
		// init builds the adapter.
		activity = this;
		init();
	}

	private void init() {
		mHeader.getTitle().setText(R.string.city_switch_title);
		mHeader.getLeftBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CitySwitch.this.finish();
			}
		});

		City city = weatherService.getCity();
		mCurrent.setText(getString(R.string.city_switch_current,
				city.getcName()));
		ArrayList<City> citys = weatherService.findAllCity();
		mAdapter = new CityListViewAdapter(citys);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				City city = (City) parent.getItemAtPosition(position);
				weatherService.saveCity(city);
				Intent data = new Intent();
				data.putExtra("city", city);
				CitySwitch.this.setResult(Activity.RESULT_OK, data);
				CitySwitch.this.finish();
			}
		});
		mLetterLv
				.setOnTouchLetterChangeListener(new LetterListView.OnTouchLetterChangeListener() {
					@SuppressLint("DefaultLocale")
					@Override
					public void onTouchLetterChanged(String letter) {
						// The touched letter is lowercased with the English locale before the
						// lookup; a letter with no group gives null and the list does not move.
						Integer selection = mAdapter
								.getAlephFirstPosition(letter.toLowerCase(Locale.ENGLISH));
						if (selection != null) {
							mListView.setSelection(selection);
						}
					}
				});
	}

	class CityListViewAdapter extends SingleTypeAdapter<City> {
		// 缓存每个字母分组的首要位置
		private HashMap<String, Integer> alephFirstPosition;

		public CityListViewAdapter(ArrayList<City> datas) {
			super(activity, R.layout.city_listview_item);
			setItems(datas);
			alephFirstPosition = new HashMap<String, Integer>();
			// One pass keeps only the first index seen for each leading character: with py values
			// beijing, baoding, changsha at 0, 1 and 2, the map ends as b to 0 and c to 2.
			for (int i = 0; i < datas.size(); i++) {
				// An empty or null py throws here, so one such city stops the adapter from being
				// built.
				String nameAleph = getNameAleph(datas.get(i).getPy());
				Integer alephPosition = alephFirstPosition.get(nameAleph);
				if (alephPosition == null) {
					alephFirstPosition.put(nameAleph, i);
				}

			}
		}

		@Override
		protected int[] getChildViewIds() {
			return new int[] { R.id.city_group_aleph, R.id.city_item_name };
		}

		@Override
		protected void update(int position, City item) {
			String nameAleph = getNameAleph(item.getPy());
			TextView mAleph = textView(0);
			// The letter header shows only on the row whose index is the recorded first one; in
			// the example above, row 1 hides it while rows 0 and 2 show B and C.
			if (getAlephFirstPosition(nameAleph).equals(position)) {
				mAleph.setText(nameAleph.toUpperCase(Locale.ENGLISH));
				mAleph.setVisibility(View.VISIBLE);
			} else {
				mAleph.setVisibility(View.GONE);
			}
			textView(1).setText(item.getcName());
		}

		private String getNameAleph(String name) {
			if (ValidatorUtils.isEmpty(name)) {
				throw new IllegalArgumentException("str不能为null.");
			}
			// Leading spaces are trimmed first, so " beijing" still groups under b.
			return name.trim().charAt(0) + "";
		}

		/**
		 * @return 该字母分组的首要位置, null表示不存在该字母分组
		 */
		public Integer getAlephFirstPosition(String c) {
			return alephFirstPosition.get(c);
		}
	}
}
