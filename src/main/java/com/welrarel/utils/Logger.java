package com.welrarel.utils;

import android.util.Log;

/**
 * Debug log under the app's tag, or under the tag the caller gives.
 */
public class Logger {
	private static final String TAG = "SimpleCall";

	public static void log(String message) {
		log(TAG, message);
	}

	public static void log(String tag, String message) {
		Log.d(tag == null || tag.length() == 0 ? TAG : tag, String.valueOf(message));
	}
}
