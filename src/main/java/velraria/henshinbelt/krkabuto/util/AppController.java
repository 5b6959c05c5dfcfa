/*
 * Hands out one Google Analytics tracker per TrackerName, built on the first request for it and
 * kept in mTrackers, so every later call gets the same object.
 */
package velraria.henshinbelt.krkabuto.util;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class AppController extends Application {

	private static final String PROPERTY_ID = "YOUR_ANALYTICS_PROPERTY_ID";

	public enum TrackerName {
		APP_TRACKER
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * One tracker per name, made on first use.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		// With only APP_TRACKER defined, the map holds at most one tracker.
		if(!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}
}
