package com.welrarel.sip;

public interface SipEventListener {

	void onStateChanged(DialerState sipSessionState, int messageCode);

	void onMessage(String message, int code);
	public void onRawPacket(String packet, int fromPort, int length);

}
