package com.news.app.sup;

import roboguice.fragment.RoboFragment;

/**
 * Base of the app's fragments. No analytics are reported.
 */
public class UmenAnalyticsFragment extends RoboFragment {

}
