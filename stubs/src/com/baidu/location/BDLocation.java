package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's location result (the SDK is a device service not served
 * here). Only the member the app calls.
 */
public class BDLocation {

	private String city;

	/**
	 * @return the city name of this fix, null when it has none
	 */
	public String getCity() {
		return city;
	}
}
