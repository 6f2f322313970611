/* Stand-in for the analytics SDK's hit builders (not served). */
package com.google.android.gms.analytics;

import java.util.Map;

public class HitBuilders {

	public static class ScreenViewBuilder {
		public Map<String, String> build() {
			return new g().a();
		}
	}

	public static class AppViewBuilder extends ScreenViewBuilder {
	}

	public static class EventBuilder extends h {

		public EventBuilder setCategory(String category) {
			a(category);
			return this;
		}

		public EventBuilder setAction(String action) {
			b(action);
			return this;
		}

		public Map<String, String> build() {
			return a();
		}
	}
}
