/*
 * Callback contract for state changes and for ended dialogs, reported with or without an extra
 * status value.
 */
package com.welrarel.sip;

import com.welrarel.sip.SipEngine.DialerState;

public interface SipEventListener {

	void onStateChanged(DialerState sipSessionState, int messageCode);

	void onDialogEnded(String method, int code);
	public void onDialogEndedWithStatus(String method, int code, int status);

}
