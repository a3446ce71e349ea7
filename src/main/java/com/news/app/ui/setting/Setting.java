/*
 * Builds the settings screen from a preference XML and moves its preference list into the setting
 * layout, under a custom title. Two preferences react to clicks through this activity: the cache
 * item shows the cache size and clears the cache, and the feedback item opens Feedback.
 */
package com.news.app.ui.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jc.news.R;
import com.news.app.core.CacheModule;
import com.github.kevinsawicki.wishlist.Toaster;

import roboguice.activity.RoboPreferenceActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectPreference;

/**
 * 设置
 * 
 * @ClassName: Setting
 * 
 */
@ContentView(R.layout.setting)
public class Setting extends RoboPreferenceActivity implements Preference.OnPreferenceClickListener {
	@Inject
	private CacheModule cacheModule;
	private View rootView;
	private TextView mTitle;

	@InjectPreference("setting_cache")
	private Preference mCache;
	@InjectPreference("setting_feedback")
	private Preference mFeedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting_preferences);
		ListView listView = getListView();
		listView.setDividerHeight(0);
		listView.setBackgroundColor(Color.TRANSPARENT);
		listView.setCacheColorHint(Color.TRANSPARENT);
		// The list must leave its current parent before it can be added to the new layout, since a
		// view can have only one parent.
		ViewGroup listParent = (ViewGroup) listView.getParent();
		listParent.removeView(listView);
		rootView = getLayoutInflater().inflate(R.layout.setting, null);
		ViewGroup settingContent = (ViewGroup) rootView.findViewById(R.id.setting_content);
		settingContent.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(rootView);
		initView();
	}

	private void initView() {
		mTitle = (TextView) rootView.findViewById(R.id.title);
		mTitle.setText(R.string.setting);
		mCache.setSummary(cacheModule.getCacheSize());
		mCache.setOnPreferenceClickListener(this);
		mFeedback.setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference.getKey().equals("setting_cache")) {
			// The summary is read again after clearing, so it shows the size left whether or not
			// the clear succeeded.
			boolean isClear = cacheModule.clearAppCache();
			Toaster.showShort(this, isClear ? R.string.cleanup_cache_success
					: R.string.cleanup_cache_error);
			preference.setSummary(cacheModule.getCacheSize());
		} else if(preference.getKey().equals("setting_feedback")) {
			this.startActivity(new Intent(this, Feedback.class));
		}
		// Returning true marks every click as handled, including keys other than the two checked.
		return true;
	}
}
