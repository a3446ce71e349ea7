package com.news.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.jc.news.R;

import roboguice.inject.InjectView;

/**
 * Title bar of the article and gallery screens: the simple header (its pv text hidden until a host
 * shows it) plus the favorite switch.
 */
public class NewsDetailHeader extends SimpleHeader {

	@InjectView(R.id.favorite_switch)
	private CheckBox mFavoriteSwitch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.news_detail_header, container, false);
	}

	public CheckBox getFavoriteSwitch(){
		return mFavoriteSwitch;
	}
}
