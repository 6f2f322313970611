package com.welrarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.welrarel.sip.SipService;

import standin.api.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part that Robolectric leaves out: gives the device an IMEI, creates SipService and
 * hands its binder to bindService, starts activities from intents and runs the main looper while the app's own threads work.
 */
public class Host {

	/** Starts the API server stand-in on a free loopback port and points the app's API hosts at it. */
	public static ApiServer startApiServer() throws java.io.IOException {
		ApiServer server = new ApiServer(0);
		server.start();
		System.setProperty("resting.base", server.getBaseUrl());
		return server;
	}

	/** Creates the app's SipService and lets bindService connect to it. */
	public static SipService bindSipService() {
		return bindSipService(SipService.class);
	}

	/** The same with a test's subclass of SipService behind the binder. The device gets an IMEI, as a phone has. */
	public static <T extends SipService> T bindSipService(Class<T> type) {
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("490154203237518");
		T service = Robolectric.buildService(type).create().get();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SipService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), SipService.class), service.onBind(intent));
		return service;
	}

	/** Builds the activity the intent names and takes it to the resumed state. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the app starts an activity or the time is up. */
	public static Intent waitForNextActivity(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** Gives the app the device's contacts provider, here with no contacts in it. */
	public static void installContacts() {
		org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(
				android.provider.ContactsContract.AUTHORITY, new NoContacts());
	}

	static class NoContacts extends android.content.ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			return new android.database.MatrixCursor(projection == null ? new String[] { "_id" } : projection);
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection,
				String[] selectionArgs) {
			return 0;
		}
	}

	/** Runs what the app's threads posted to the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
