/*
 * Passes the message string of a state-error broadcast to the held activity: handleCode for the
 * dialer screen, onSipStatus for CallDialog2.
 */
package com.welrarel.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrarel.androiddialer.CallDialog2;
import com.welrarel.androiddialer.WelrarelDialerActivity;

class StateErrorReceiver extends BroadcastReceiver {
	final ReceiverRegistrar manager;

	StateErrorReceiver(ReceiverRegistrar manager) {
		this.manager = manager;
	}

	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.welrarel.simplecall.state.error")) {
			// The value comes from the error-message extra and is null when that extra is missing.
			String code = intent
					.getStringExtra("com.welrarel.simplecall.dialer.error.msg");

			if (this.manager.activity instanceof WelrarelDialerActivity) {
				((WelrarelDialerActivity) this.manager.activity)
						.handleCode(code);
			} else if (this.manager.activity instanceof CallDialog2) {
				((CallDialog2) this.manager.activity).onSipStatus(code);
			}
		}
	}
}
