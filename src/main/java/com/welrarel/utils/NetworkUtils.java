package com.welrarel.utils;

/**
 * Network state and address helpers.
 */
public class NetworkUtils {

	/** True when the active network is connected, whatever its kind. */
	public static boolean isNetworkConnected(android.net.ConnectivityManager manager) {
		android.net.NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** True when the active network is a connected Wi-Fi network. */
	public static boolean isWifiConnected(android.net.ConnectivityManager manager) {
		android.net.NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == android.net.ConnectivityManager.TYPE_WIFI;
	}

	/** MCC+MNC of the registered mobile network, "" when none. */
	public static String getNetworkOperator(android.telephony.TelephonyManager manager) {
		String value = manager.getNetworkOperator();
		return value == null ? "" : value;
	}

	/** Name of the registered mobile network, "" when none. */
	public static String getNetworkOperatorName(android.telephony.TelephonyManager manager) {
		String value = manager.getNetworkOperatorName();
		return value == null ? "" : value;
	}

	/** Country code of the SIM, "" when none. */
	public static String getSimCountryIso(android.telephony.TelephonyManager manager) {
		String value = manager.getSimCountryIso();
		return value == null ? "" : value;
	}

	/** Serial number of the SIM, "" when none or when the system withholds it. */
	public static String getSimSerialNumber(android.telephony.TelephonyManager manager) {
		try {
			String value = manager.getSimSerialNumber();
			return value == null ? "" : value;
		} catch (SecurityException e) {
			return "";
		}
	}

	/** The app's version code, 0 if the package cannot be read. */
	public static int getAppVersionCode(android.content.Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
