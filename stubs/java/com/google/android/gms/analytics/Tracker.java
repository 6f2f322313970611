/* Stand-in for the analytics SDK's tracker (not served): hits go nowhere. */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
	final String id;
	String screenName;

	Tracker(String id) {
		this.id = id;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
	}

	/** One of the SDK's boolean tracker settings, under the obfuscated name the code calls; which one, the calls do not show. */
	public void c(boolean enabled) {
	}
}
