// Stand-in for the AdBuddiz interstitial SDK: no ad server exists here, so it shows no ad and logs
// each call it is asked.
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;
import android.util.Log;

public class AdBuddiz {
	private static final String TAG = "AdBuddiz";

	public static void setLogLevel(AdBuddizLogLevel logLevel) {
		Log.i(TAG, "setLogLevel " + logLevel);
	}

	public static void setPublisherKey(String publisherKey) {
		Log.i(TAG, "setPublisherKey " + publisherKey);
	}

	public static void cacheAds(Activity activity) {
		Log.i(TAG, "cacheAds: no ad server");
	}

	public static void showAd(Activity activity) {
		Log.i(TAG, "showAd: no ad to show");
	}

	public static void onDestroy() {
		Log.i(TAG, "onDestroy");
	}
}
