/* Stand-in for the Mixpanel SDK (not served): events and profile updates go nowhere. */
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

public class MixpanelAPI {
	private static MixpanelAPI instance;
	private final People people = new People();
	String distinctId;

	public static synchronized MixpanelAPI a(Context context, String token) {
		if (instance == null) {
			instance = new MixpanelAPI();
		}
		return instance;
	}

	/** Flush. */
	public void a() {
	}

	/** Identify. */
	public void a(String distinctId) {
		this.distinctId = distinctId;
	}

	/** Alias. */
	public void a(String alias, String original) {
	}

	/** Track an event. */
	public void a(String event, JSONObject properties) {
	}

	public People c() {
		return people;
	}

	public static class People {
		String distinctId;

		public void a(String distinctId) {
			this.distinctId = distinctId;
		}

		public void a(JSONObject properties) {
		}

		public void a(Map<String, ? extends Number> increments) {
		}

		public void a(double amount, JSONObject properties) {
		}
	}
}
