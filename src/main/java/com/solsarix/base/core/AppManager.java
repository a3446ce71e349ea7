/*
 * Process-wide singleton holding a list of activities so they can all be closed at once. AppExit
 * finishes each one while iterating over a copy, which keeps the loop unaffected if removeActivity
 * changes the list meanwhile, and then empties the list.
 */
package com.solsarix.base.core;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;

/**
 * <p>
 * Desc:应用中打开的Activity的管理，用于退出应用
 * </p>
 * 
 */
public class AppManager {

	private static final AppManager INSTANCE = new AppManager();

	private final List<Activity> activities = new ArrayList<Activity>();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		return INSTANCE;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭所有打开的Activity，退出应用
	 */
	public void AppExit(Context context) {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
