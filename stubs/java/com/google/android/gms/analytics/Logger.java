/* Stand-in for the analytics SDK's logger (not served): logs nothing. */
package com.google.android.gms.analytics;

public class Logger {
	int level;

	public void setLogLevel(int level) {
		this.level = level;
	}

	public static class LogLevel {
		public static final int VERBOSE = 0;
		public static final int INFO = 1;
		public static final int WARNING = 2;
		public static final int ERROR = 3;
	}
}
