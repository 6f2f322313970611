/* Stand-in for the analytics SDK's tracker (not served). */
package com.google.android.gms.analytics;

public class Tracker extends m {
	final String id;

	Tracker(String id) {
		this.id = id;
	}
}
