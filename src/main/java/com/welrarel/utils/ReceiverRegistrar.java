/*
 * Registers three broadcast receivers on a host activity, which reach that activity through the
 * package-private activity field. Only a WelrarelDialerActivity or CallDialog2 is kept. register
 * and unregister must be called in pairs on the same instance, and the auth-error receiver is used
 * only for the dialer activity.
 */
package com.welrarel.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.welrarel.androiddialer.CallDialog2;
import com.welrarel.androiddialer.WelrarelDialerActivity;

public class ReceiverRegistrar {
	private BroadcastReceiver stateReceiver;
	private BroadcastReceiver errorReceiver;
	private BroadcastReceiver authReceiver;
	Activity activity = null;

	public ReceiverRegistrar(Activity activity) {
		this.stateReceiver = new StateChangeReceiver(this);
		this.errorReceiver = new StateErrorReceiver(this);
		this.authReceiver = new AuthErrorReceiver(this);

		// Any other activity type leaves the field null, so register and unregister would then
		// throw NullPointerException.
		if (activity instanceof WelrarelDialerActivity) {
			this.activity = activity;
		} else if (activity instanceof CallDialog2) {
			this.activity = activity;
		}
	}

	public void register() {
		this.activity.registerReceiver(this.stateReceiver, new IntentFilter(
				"com.welrarel.simplecall.state.change"));
		this.activity.registerReceiver(this.errorReceiver, new IntentFilter(
				"com.welrarel.simplecall.state.error"));

		if (this.activity instanceof WelrarelDialerActivity)
			this.activity.registerReceiver(this.authReceiver, new IntentFilter(
					"com.welrarel.simplecall.auth.error"));
	}

	public void unregister() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so this
		// needs a prior register call.
		this.activity.unregisterReceiver(this.stateReceiver);
		this.activity.unregisterReceiver(this.errorReceiver);
		if (this.activity instanceof WelrarelDialerActivity) {
			this.activity.unregisterReceiver(this.authReceiver);
		}
	}
}
