/*
 * Drives the outgoing side: one REGISTER session renewed by a repeating wake-up alarm, one
 * outgoing INVITE session and one reusable MESSAGE session, all created with this object as their
 * listener. Network responses arrive through dispatchResponse, which offers each one to the
 * sessions in turn. The sessions report back through the SipEventListener callbacks, which send
 * REGISTER endings to onRegisterFailed and INVITE endings to onCallEnded. Both of those clear the
 * ended session and push the resulting state to the engine. The alarm receiver is registered in
 * the constructor and removed in finalize.
 */
package com.welrarel.sip;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.welrarel.sip.SipEngine.DialerState;
import com.welrarel.utils.NetworkUtils;
import com.welrarel.utils.PowerLock;
import com.welrarel.utils.SipMessage;

public class SipRegistrar implements SipEventListener {

	 
	/**
	 * Starting CSeq for REGISTER and MESSAGE sessions; it is never changed in this class, and
	 * outgoing calls pick their own.
	 */
	private int initialCseq;

	private SipSession messageDialog;

	SipSession registerDialog;

	private SipSession callDialog;

	private String callNumber = "";


	private short registerFailures = 0;
	/**
	 * Counts register attempts since the last success: register adds one, reaching REGISTERED
	 * resets it, and onRegisterFailed uses it to cap retries after a -12 failure.
	 */
	private short retryCount = 0;

	SipEngine engine;

	PowerLock wakeLock;

	public SipRegistrar(SipEngine engine) {
		this.engine = engine;
		this.initialCseq = 0;

		if (engine != null) {
			engine.getContext().registerReceiver(this.alarmReceiver,
					new IntentFilter("com.welrarel.simplecall.sip.register"));
		}

		this.wakeLock = new PowerLock(engine.getContext());
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		this.cancelAlarm();
		if (this.engine != null) {
			try {
				this.engine.getContext().unregisterReceiver(this.alarmReceiver);
			} catch (Exception ignore) {
			}
		}
	}

	public void sendMessage(String msg, String to_user, long messageId) throws Exception {

		// The one MESSAGE session is created on first use and is afterwards only retargeted to the
		// new recipient.
		if (this.messageDialog == null)
			this.messageDialog = new SipSession(this.engine, "MESSAGE", this,
					to_user, this.initialCseq);
		else {
			this.messageDialog.setUser(to_user);

		}

		if (this.messageDialog != null) {
			this.messageDialog.sendMessage(msg, messageId);
		}
	}

	/**
	 * Creates the REGISTER session if needed, then asks it to register again with no delay.
	 */
	public void refreshRegistration() throws Exception {
		if (this.registerDialog == null) {
			this.register();
		}
		if (this.registerDialog != null) {
			this.registerDialog.scheduleRegister(0L);
		}
	}

	public void register() throws Exception {

		// A REGISTER session must first be cleared by unregister or by a failure before register
		// can run again.
		if (this.registerDialog != null) {
			throw new Exception("A SIP Dialog already exists");
		}

		this.registerDialog = new SipSession(this.engine, "REGISTER", this,
				this.engine.getSession().getAccount().getUsername(),
				this.initialCseq);

		if (this.registerDialog != null) {
			// Replaces any earlier alarm with one that fires now and then every expires seconds,
			// converted to milliseconds; an expiry of 60 gives a 60000 ms period.
			this.cancelAlarm();
			this.scheduleAlarm(this.registerDialog.getExpires() * 1000);
			retryCount += 1;
		}
		
	}

	public void unregister() throws Exception {
		if (this.registerDialog != null)
			this.registerDialog.cancelTimer();
		// The unregister request is sent only while registered; the session is dropped and the
		// alarm cancelled in every case.
		if (this.registerDialog != null
				&& this.engine.getState() == DialerState.STATE_REGISTERED)
			this.registerDialog.unregister();
		this.registerDialog = null;
		this.cancelAlarm();
	}

	
	public boolean hasCall(){
		return (this.callDialog!=null);
	}
	
	public void call(String to_user) throws Exception {

		if (this.callDialog != null) {
			throw new Exception("A SIP Dialog already exists");
		}

		this.onStateChanged(DialerState.STATE_INVITING,0);

		// Random starting CSeq from 30000 to 59999: the product is truncated to 0 through 29999
		// before 30000 is added.
		int cseq = (int) (Math.random() * 30000) + 30000;

		this.callDialog = new SipSession(this.engine, "INVITE", this, to_user,
				cseq);
		this.callNumber = to_user;
		this.callDialog.startInvite();
	}

	public void hangup() throws Exception {

		if (this.callDialog == null) {
			throw new Exception("No call in progress");
		}

		// A connected call ends with BYE; a call still inviting or ringing is cancelled; other
		// states send nothing.
		if (this.engine.getState() == DialerState.STATE_CONNECTED) {
			this.callDialog.sendBye();
		} else if (this.engine.getState() == DialerState.STATE_INVITING || this.engine.getState()==DialerState.STATE_RINGING) {
			this.callDialog.cancelInvite();
		}
	}

	public void onRegisterFailed(int code) {

		if (this.registerDialog != null) {
			this.registerDialog.clearTransaction();
		}
		this.registerDialog = null;
		// -12 is retried while retryCount is below 2; because register adds one, the first attempt
		// (count 1) gets one retry (count 2), and the next -12 resets the count and is reported.
		if(code==-12){
			if(this.retryCount<2){
				try {
					this.register();					
					return;
				} catch (Exception ignore) {
					this.retryCount = 0;
				}
			}
			else{
				this.retryCount = 0;
			}
		}
		
		// 403 becomes the forbidden state; every other code, including 0 from onDialogEnded, is
		// reported as unregistered with that code.
		if (code == 403) {
			this.onStateChanged(DialerState.STATE_FORBIDDEN,0);
		} else {
			this.onStateChanged(DialerState.STATE_UNREGISTERED,code);			
		}
		this.cancelAlarm();
		
	}
	
	public void onCallEnded(int code) {

		if (this.callDialog != null) {
			if (this.callDialog != null) {
				try {
					this.callDialog.clearTransaction();
				} catch (Exception ignore) {}
				this.callDialog = null;
			}

			this.onStateChanged(DialerState.STATE_CALL_END,code);
			
			// After the call, the engine returns to registered only if a REGISTER session still
			// exists.
			if (this.registerDialog != null) {
				this.onStateChanged(DialerState.STATE_REGISTERED,0);				
			} else {
				this.onStateChanged(DialerState.STATE_UNREGISTERED,0);
			}
			this.engine.getSession().releaseMedia();
		}
	}

	// offers the response to the register, call and message dialogs in turn
	public void dispatchResponse(SipMessage response) throws Exception {
		boolean processed = false;

		if (this.registerDialog != null) {
			// A session that throws is taken as not owning the response, so the next one is tried;
			// the first that returns without throwing claims it.
			try {
				this.registerDialog.handleInDialog(response);
				processed = true;
			} catch (Exception e) {
			}
		}

		if (!processed) {
			if (this.callDialog != null) {
				try {
					this.callDialog.handleInDialog(response);
					processed = true;
				} catch (Exception ignore) {
				}
			}
		}

		if (!processed) {
			if (this.messageDialog != null) {
				try {
					this.messageDialog.handleInDialog(response);
					processed = true;
				} catch (Exception ignore) {
				}
			}
		}

		if (!processed) {
			// Also thrown when no session exists at all.
			throw new Exception("Not processed by UAC");
		}
		
	}

	@Override
	public void onDialogEnded(String method, int code) {

		// Ended dialogs report 0 as the reason; other methods, such as MESSAGE, are ignored.
		if (method.equals("REGISTER")) {
			this.onRegisterFailed(0);
		} else if (method.equals("INVITE")) {
			this.onCallEnded(0);
		}

	}

	@Override
	public void onDialogEndedWithStatus(String method, int code, int status) {

		// The status argument, not code, is passed on.
		if (method.equals("REGISTER")) {
			this.onRegisterFailed(status);
		} else if (method.equals("INVITE")) {
			this.onCallEnded(status);
		}

	}

	private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.welrarel.simplecall.sip.register")) {
				// Holds the device awake while a connected device re-registers at once; exceptions
				// are printed and the lock is then released.
				wakeLock.acquire();
				try {
					if (registerDialog != null) {
						if (engine != null) {
							if (NetworkUtils
									.isNetworkConnected((ConnectivityManager) engine
											.getContext()
											.getSystemService(
													Context.CONNECTIVITY_SERVICE)))
								registerDialog.scheduleRegister(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				wakeLock.release();
			}
		}
	};

	private void scheduleAlarm(long time) {

		if (this.engine != null) {
			AlarmManager alarmManager = (AlarmManager) engine.getContext()
					.getSystemService(Context.ALARM_SERVICE);
			// The same action and request code 0 here and in cancelAlarm build matching
			// PendingIntents, which is what lets the cancel find the scheduled alarm.
			Intent intent = new Intent("com.welrarel.simplecall.sip.register");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					this.engine.getContext(), 0, intent, 0);
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis(), time, pendingIntent);
		}
	}

	private void cancelAlarm() {

		if (this.engine != null) {
			Intent intent = new Intent("com.welrarel.simplecall.sip.register");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					engine.getContext(), 0, intent, 0);
			AlarmManager alarmManager = (AlarmManager) engine.getContext()
					.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
		}

	}

	

	@Override
	public void onStateChanged(DialerState state, int resultCode) {
		if (state == DialerState.STATE_REGISTERED) {
			// A successful registration ends the retry sequence.
			this.retryCount = 0;
		}
		this.engine.setState(state, resultCode);
	}

	public void transfer(String number) {
		// Without a call nothing happens, and a failing REFER is dropped without notice.
		if(this.callDialog!=null){
			try {
				this.callDialog.refer(number);	
			} catch (Exception ignore) {
				
			}
		}
	}

	
	
}
