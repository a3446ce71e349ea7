package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener interface (the SDK is a device service not served
 * here).
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poi);
}
