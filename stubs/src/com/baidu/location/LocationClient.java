package com.baidu.location;

import android.content.Context;

/**
 * Stand-in for the Baidu location SDK's client (the SDK is a device service not served here). It
 * has no location source: it never gets a fix, so registered listeners are never called.
 */
public class LocationClient {

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
	}

	public void stop() {
	}
}
