/*
 * Base activity that sets mContext and mInflater and registers itself with the shared AppManager
 * before the superclass onCreate runs. It unregisters in onDestroy, so AppManager's list tracks
 * activities between create and destroy and can finish the open ones on exit.
 */
package com.solsarix.base.core;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import roboguice.activity.RoboFragmentActivity;

/**
 * <p>
 * Desc:Activity基类，子类onCreate中super.onCreate之后可用mContext、mInflater
 * </p>
 * 
 */
public class ActivitySupport extends RoboFragmentActivity {

	protected Context mContext;

	protected LayoutInflater mInflater;

	protected AppManager appManager = AppManager.getAppManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		mInflater = getLayoutInflater();
		appManager.addActivity(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		appManager.removeActivity(this);
		super.onDestroy();
	}
}
