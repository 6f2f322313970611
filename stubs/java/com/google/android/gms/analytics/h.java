/* Stand-in for the analytics SDK's event hit builder (not served). */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class h {
	private final Map<String, String> hit = new HashMap<String, String>();

	public h() {
		hit.put("type", "event");
	}

	public h a(String category) {
		hit.put("category", category);
		return this;
	}

	public h b(String action) {
		hit.put("action", action);
		return this;
	}

	public Map<String, String> a() {
		return new HashMap<String, String>(hit);
	}
}
