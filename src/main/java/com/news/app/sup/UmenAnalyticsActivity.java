package com.news.app.sup;

import com.solsarix.base.core.ActivitySupport;

/**
 * Base of the app's activities. No analytics are reported.
 */
public class UmenAnalyticsActivity extends ActivitySupport {

}
