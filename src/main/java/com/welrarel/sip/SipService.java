package com.welrarel.sip;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welrarel.sip.SipEngine.DialerState;

/**
 * The background service that owns the SIP engine; screens bind it through SipBinder.
 */
public class SipService extends Service {

	private SipEngine engine;
	private CallManager callManager;
	private SipAccount account;
	private DialerState state = DialerState.STATE_UNREGISTERED;

	@Override
	public IBinder onBind(Intent intent) {
		return new SipBinder(this);
	}

	/** Runs each time SplashScreen binds. */
	public void initialize() {
	}

	public void reloadAccount() {
	}

	public DialerState getState() {
		return state;
	}

	public void setDialerState(DialerState state) {
		this.state = state;
	}

	public void register() {
	}

	public void unregister() {
	}

	public void refreshState() {
	}

	public void startCall(boolean incoming, String number) {
	}

	public void hangUp() {
	}

	public void setMute(boolean mute) {
	}

	public void transferCall(String number) {
	}

	public void sendDtmf(byte digit) {
	}

	public CallManager getCallManager() {
		return callManager;
	}

	public SipAccount getAccount() {
		return account;
	}

	public void sendMessage(String text, String to, long id) {
	}
}
