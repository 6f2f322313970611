/* Stand-in for the Mixpanel SDK (not served): events and profile updates go nowhere. */
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

public class MixpanelAPI {
	private static MixpanelAPI instance;
	private final People people = new People();
	String distinctId;

	public static synchronized MixpanelAPI getInstance(Context context, String token) {
		if (instance == null) {
			instance = new MixpanelAPI();
		}
		return instance;
	}

	public void flush() {
	}

	public void identify(String distinctId) {
		this.distinctId = distinctId;
	}

	public void alias(String alias, String original) {
	}

	public void track(String event, JSONObject properties) {
	}

	public People getPeople() {
		return people;
	}

	public static class People {
		String distinctId;

		public void identify(String distinctId) {
			this.distinctId = distinctId;
		}

		public void set(JSONObject properties) {
		}

		public void increment(Map<String, ? extends Number> increments) {
		}

		public void trackCharge(double amount, JSONObject properties) {
		}
	}
}
