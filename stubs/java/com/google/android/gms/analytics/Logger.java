/* Stand-in for the analytics SDK's logger (not served): logs nothing. */
package com.google.android.gms.analytics;

public class Logger {
	int level;

	public void setLogLevel(int level) {
		this.level = level;
	}

	public static class LogLevel {
		public static final int VERBOSE = 0;
	}
}
