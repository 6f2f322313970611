/*
 * Passes dialer state broadcasts to the activity held by ReceiverRegistrar: onStateChanged for the
 * dialer screen, onDialerStateChanged for CallDialog2.
 */
package com.welrarel.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrarel.androiddialer.CallDialog2;
import com.welrarel.androiddialer.WelrarelDialerActivity;
import com.welrarel.sip.SipEngine;

class StateChangeReceiver extends BroadcastReceiver {
	final ReceiverRegistrar manager;

	StateChangeReceiver(ReceiverRegistrar manager) {
		this.manager = manager;
	}

	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.welrarel.simplecall.state.change")) {
			// The state travels as a serialized enum and is null if the sender left it out.
			SipEngine.DialerState state = (SipEngine.DialerState) intent
					.getSerializableExtra("com.welrarel.simplecall.dialer.state.value");

			// The sender must use this exact key; without it code defaults to 0.
			int code = intent.getIntExtra("com.welrarel.simplecall.dialer.sate.error.code", 0);

			if (this.manager.activity instanceof WelrarelDialerActivity) {
				((WelrarelDialerActivity) this.manager.activity).onStateChanged(
						state, code);
			} else if (this.manager.activity instanceof CallDialog2) {
				((CallDialog2) this.manager.activity).onDialerStateChanged(state,
						code);
			}
		}
	}
}
