/*
 * Holds process-wide app state: onCreate marks the application initialized and stores the
 * installed version name in a static field, and getTracker lazily builds one analytics tracker per
 * TrackerName and caches it, so later calls return the same instance.
 */
package com.welrarel.application;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.welrarel.simplecall.R;

import java.util.HashMap;

public class WelrarelApplication extends Application {
	/**
	 * Empty until onCreate runs, and stays empty if no PackageManager is available or the package
	 * lookup fails.
	 */
	public static String versionName = "";
	public static int launchFlag = 0;
	private boolean initialized;
	HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Synchronized so two threads asking for the same name cannot both miss the cache and create
	 * separate trackers; APP_TRACKER and GLOBAL_TRACKER each get their own configuration, and any
	 * other name gets the ecommerce one.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!trackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
			Tracker tracker;
			if (trackerId == TrackerName.APP_TRACKER) {
				tracker = analytics.newTracker("");
			} else if (trackerId == TrackerName.GLOBAL_TRACKER) {
				tracker = analytics.newTracker(R.xml.global_tracker);
			} else {
				tracker = analytics.newTracker(R.xml.ecommerce_tracker);
			}
			tracker.c(true);
			trackers.put(trackerId, tracker);

		}
		return trackers.get(trackerId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initialized = true;
		PackageManager manager = getPackageManager();
		if (manager != null) {
			PackageInfo info;
			try {
				info = manager.getPackageInfo(getPackageName(), 0);
				versionName = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				versionName = "";
			}
		}

	}

	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER;

	}

}
