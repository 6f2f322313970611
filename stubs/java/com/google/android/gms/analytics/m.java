/* Stand-in for the analytics SDK's tracker base (not served): hits go nowhere. */
package com.google.android.gms.analytics;

import java.util.Map;

public class m {
	String screenName;

	public void a(String screenName) {
		this.screenName = screenName;
	}

	public void setScreenName(String screenName) {
		a(screenName);
	}

	public void a(Map<String, String> hit) {
	}

	public void send(Map<String, String> hit) {
		a(hit);
	}

	public void c(boolean enableExceptionReporting) {
	}
}
