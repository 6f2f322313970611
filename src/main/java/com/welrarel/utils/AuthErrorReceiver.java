/*
 * Shows an auth-error code from a broadcast in the dialer screen's status text, reaching the
 * activity through its ReceiverRegistrar.
 */
package com.welrarel.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrarel.androiddialer.WelrarelDialerActivity;

class AuthErrorReceiver extends BroadcastReceiver {
	final ReceiverRegistrar manager;

		AuthErrorReceiver(ReceiverRegistrar manager) {
		this.manager = manager;
	}

	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.welrarel.simplecall.auth.error")) {
			String code = intent
					.getStringExtra("com.welrarel.simplecall.dialer.state.value");

			// For a CallDialog2 host the broadcast is ignored; code may be null if the sender left
			// out the extra.
			if (this.manager.activity instanceof WelrarelDialerActivity)
				((WelrarelDialerActivity) this.manager.activity)
						.setStatusText(code);
		}
	}
}
