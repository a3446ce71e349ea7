/*
 * Header fragment with a back button, a title, a counter text and a right button. Host activities
 * reach these through the getters to set text and click handlers. It inflates simple_header and,
 * once its view exists, sets the counter to the pv string with 0.
 */
package com.news.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jc.news.R;
import com.news.app.sup.UmenAnalyticsFragment;

import roboguice.inject.InjectView;

public class SimpleHeader extends UmenAnalyticsFragment {
	
	@InjectView(R.id.left_button)
	private Button mLeftBtn;
	@InjectView(R.id.title)
	private TextView mTitle;
	
	@InjectView(R.id.pv_btn)
	private TextView mPv;
	
	@InjectView(R.id.right_button)
	private Button mRightBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.simple_header, container, false);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The count starts at 0. Hosts can change it later through getPv.
		mPv.setText(getString(R.string.pv, 0));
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
	
	public Button getRightBtn(){
		return mRightBtn;
	}
}
