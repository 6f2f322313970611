/*
 * Callback for dialer state changes with a code, and for error and information messages.
 */
package com.welrarel.listeners;

import com.welrarel.sip.SipEngine.DialerState;

public interface DialerListener {
	public void onDialerStateChanged(DialerState state, int code);
	public void onDialerError(String message);
	public void onDialerMessage(String message);
}
