/* Stand-in for the analytics SDK's screen view hit builder (not served). */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class g {
	public Map<String, String> a() {
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("type", "screenview");
		return hit;
	}
}
