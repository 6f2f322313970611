package com.welrarel.sip;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.welrarel.androiddialer.AccountPreference;
import com.welrarel.auth.AuthResult;
import com.welrarel.auth.SessionManager;
import com.welrarel.call.CallHandler;
import com.welrarel.data.AppPreferences;
import com.welrarel.listeners.CallStateListener;
import com.welrarel.listeners.DialerListener;
import com.welrarel.sip.SipEngine.DialerState;
import com.welrarel.utils.Logger;

/**
 * The background service that owns the SIP engine; screens bind it through SipBinder. It starts the
 * auth session, builds the engine once connected, and relays the engine's state to the screens by
 * broadcast.
 */
public class SipService extends Service implements DialerListener, CallStateListener {

	private SipEngine engine;
	private SessionManager sessions;
	private SipAccount account;
	private DialerState state = DialerState.STATE_UNREGISTERED;

	// AccountPreference.saveAccount sends this when the user name or password changes.
	private final BroadcastReceiver credentialReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reloadAccount();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The engine's auth client reads the account from this store.
		AppPreferences.getInstance(this);
		account = AccountPreference.buildSipAccount(this);
		registerReceiver(credentialReceiver, new IntentFilter("com.welrarel.simplecall.dialer.credential.changed"));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new SipBinder(this);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(credentialReceiver);
		stopEngine();
		if (sessions != null) {
			sessions.clearCallback();
			sessions.reset();
		}
		super.onDestroy();
	}

	/** Runs each time SplashScreen binds: starts the auth session once. */
	public void initialize() {
		if (sessions == null) {
			connect();
		}
	}

	/** Drops the engine and signs in again with the stored account. */
	public void reloadAccount() {
		account = AccountPreference.buildSipAccount(this);
		stopEngine();
		connect();
	}

	private void connect() {
		if (sessions != null) {
			sessions.clearCallback();
			sessions.reset();
		}
		sessions = new SessionManager(this, this);
		onDialerStateChanged(DialerState.STATE_AUTHENTICATING, 0);
		sessions.startAuth();
	}

	private void stopEngine() {
		if (engine != null) {
			try {
				engine.finalize();
			} catch (Throwable e) {
			}
			engine = null;
		}
	}

	/** The auth session is up: builds the engine (through the tunnel when the handshake gives one) and registers. */
	@Override
	public void onConnected() {
		SessionManager manager = sessions;
		AuthResult tunnel = manager.performHandshake();
		stopEngine();
		if (tunnel != null) {
			engine = new SipEngine(this, account, this, manager, tunnel.getAccount(), 0);
		} else {
			engine = new SipEngine(this, account, this, manager);
		}
		manager.connect(engine);
		engine.register(true);
	}

	/** An auth error: the dialer shows the text as its status. */
	@Override
	public void onMessage(String message) {
		Intent intent = new Intent("com.welrarel.simplecall.auth.error");
		intent.putExtra("com.welrarel.simplecall.dialer.state.value", message);
		sendBroadcast(intent);
	}

	@Override
	public void onDialerStateChanged(DialerState state, int code) {
		this.state = state;
		Intent intent = new Intent("com.welrarel.simplecall.state.change");
		intent.putExtra("com.welrarel.simplecall.dialer.state.value", state);
		intent.putExtra("com.welrarel.simplecall.dialer.sate.error.code", code);
		sendBroadcast(intent);
	}

	@Override
	public void onDialerError(String message) {
		Intent intent = new Intent("com.welrarel.simplecall.state.error");
		intent.putExtra("com.welrarel.simplecall.dialer.error.msg", message);
		sendBroadcast(intent);
	}

	@Override
	public void onDialerMessage(String message) {
		Logger.log("SipService", message);
	}

	public DialerState getState() {
		return state;
	}

	public void setDialerState(DialerState state) {
		if (engine != null) {
			engine.setState(state, 0);
		} else {
			onDialerStateChanged(state, 0);
		}
	}

	/** Registers again, or signs in first when there is no engine yet. */
	public void register() {
		if (engine != null) {
			engine.register(true);
		} else {
			connect();
		}
	}

	public void unregister() {
		if (engine != null) {
			try {
				engine.getRegistration().unregister();
			} catch (Exception e) {
				Logger.log("SipService", "unregister: " + e.getMessage());
			}
		}
	}

	/** Repeats the current state to the screens. */
	public void refreshState() {
		onDialerStateChanged(state, 0);
	}

	/** Answers the ringing call, or calls the number. */
	public void startCall(boolean incoming, String number) {
		if (engine == null) {
			return;
		}
		if (incoming) {
			engine.answerCall();
		} else {
			engine.call(number);
		}
	}

	public void hangUp() {
		if (engine != null) {
			engine.hangUp();
		}
	}

	public void setMute(boolean mute) {
		CallHandler media = getMedia();
		if (media != null) {
			media.setMuted(mute);
		}
	}

	public void transferCall(String number) {
		if (engine != null) {
			engine.transfer(number);
		}
	}

	public void sendDtmf(byte digit) {
		CallHandler media = getMedia();
		if (media != null) {
			media.sendDtmf(digit);
		}
	}

	private CallHandler getMedia() {
		return engine == null ? null : engine.getSession().getMediaSession();
	}

	public CallManager getCallManager() {
		return engine == null ? null : engine.getSession();
	}

	public SipAccount getAccount() {
		return account;
	}

	public void sendMessage(String text, String to, long id) {
		if (engine == null) {
			return;
		}
		try {
			engine.getRegistration().sendMessage(text, to, id);
		} catch (Exception e) {
			Logger.log("SipService", "sendMessage: " + e.getMessage());
		}
	}
}
