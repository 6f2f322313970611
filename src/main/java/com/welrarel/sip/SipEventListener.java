package com.welrarel.sip;

import com.welrarel.sip.SipEngine.DialerState;

public interface SipEventListener {

	void onStateChanged(DialerState sipSessionState, int messageCode);

	void onMessage(String message, int code);
	public void onRawPacket(String packet, int fromPort, int length);

}
