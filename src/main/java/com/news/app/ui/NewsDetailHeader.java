package com.news.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jc.news.R;
import com.news.app.sup.UmenAnalyticsFragment;

import roboguice.inject.InjectView;

/**
 * Title bar of the article and gallery screens: the left button, the title, the pv text (hidden
 * until a host shows it) and the favorite switch.
 */
public class NewsDetailHeader extends UmenAnalyticsFragment {

	@InjectView(R.id.left_button)
	private Button mLeftBtn;
	@InjectView(R.id.title)
	private TextView mTitle;
	@InjectView(R.id.pv_btn)
	private TextView mPv;
	@InjectView(R.id.favorite_switch)
	private CheckBox mFavoriteSwitch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.news_detail_header, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPv.setVisibility(View.GONE);
	}

	public Button getLeftBtn(){
		return mLeftBtn;
	}

	public TextView getTitle(){
		return mTitle;
	}

	public TextView getPv(){
		return mPv;
	}

	public CheckBox getFavoriteSwitch(){
		return mFavoriteSwitch;
	}
}
