package com.welrarel.androiddialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welrarel.Host;
import com.welrarel.auth.ResponseParser;
import com.welrarel.data.CallLogItem;
import com.welrarel.data.WelrarelDatabaseHelper;
import com.welrarel.simplecall.R;
import com.welrarel.sip.SipEngine.DialerState;
import com.welrarel.sip.SipService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The call screen as the program joins it: IncommingBroadcastReceiver opens it, it binds SipService,
 * the engine's states reach it through SipService's broadcasts, and it logs the call at its end.
 */
@RunWith(RobolectricTestRunner.class)
public class CallDialog2Test {

	/**
	 * The app's SipService, writing down the calls the screens make into it: with no engine (auth
	 * ends in its error path here) these calls have no effect to observe.
	 */
	public static class RecordingSipService extends SipService {
		public final List<String> calls = new ArrayList<String>();

		@Override
		public void startCall(boolean incoming, String number) {
			calls.add("startCall " + incoming + " " + number);
			super.startCall(incoming, number);
		}

		@Override
		public void hangUp() {
			calls.add("hangUp");
			super.hangUp();
		}

		@Override
		public void setMute(boolean mute) {
			calls.add("setMute " + mute);
			super.setMute(mute);
		}

		@Override
		public void sendDtmf(byte digit) {
			calls.add("sendDtmf " + digit);
			super.sendDtmf(digit);
		}

		@Override
		public void transferCall(String number) {
			calls.add("transferCall " + number);
			super.transferCall(number);
		}
	}

	/** Like Host.bindSipService, with the recording service behind the binder. */
	public static RecordingSipService bindSipService() throws Exception {
		Host.installContacts();
		// a call follows a parsed auth reply (the engine's SIP server comes from it)
		ResponseParser.getInstance().parse("*tok|1|127.0.0.1|5070|127.0.0.1|5080#");
		return Host.bindSipService(RecordingSipService.class);
	}

	/** The dialer's intent for an outgoing call, after the binder has arrived. */
	public static CallDialog2 dial(String number) throws Exception {
		CallDialog2 screen = Host.launch(new Intent(RuntimeEnvironment.getApplication(), CallDialog2.class)
				.putExtra("incomming-call", false).putExtra("dial-number", number));
		Host.idle();
		return screen;
	}

	RecordingSipService service;
	List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() throws Exception {
		service = bindSipService();
		// the device's ringtone
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Settings.System.DEFAULT_RINGTONE_URI), new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** The engine's INVITE, as SipEngine.notifyIncomingCall announces it, opens the ringing screen. */
	CallDialog2 ring() throws Exception {
		Intent invite = new Intent("com.welrarel.simplecall.incomming.call");
		invite.putExtra("incomming-call", true);
		invite.putExtra("dial-number", "5551234");
		RuntimeEnvironment.getApplication().sendBroadcast(invite);
		Host.idle();
		CallDialog2 screen = Host.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Host.idle();
		return screen;
	}

	/** Drags the pad's handle from the middle to the target at the given angle. */
	static void drag(View pad, double angle) {
		float x = pad.getWidth() / 2f, y = pad.getHeight() / 2f;
		float r = Math.min(pad.getWidth(), pad.getHeight()) / 2f * 0.8f;
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		x += (float) Math.cos(angle) * r;
		y -= (float) Math.sin(angle) * r;
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	static String text(CallDialog2 screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static CallLogItem lastCall() {
		return new WelrarelDatabaseHelper(RuntimeEnvironment.getApplication()).getLastCall();
	}

	@Test
	public void outgoingCallConnectsTimesHangsUpAndLogsForTheDialer() throws Exception {
		CallDialog2 screen = dial("5551234");
		assertEquals("[startCall false 5551234]", service.calls.toString());
		assertEquals("Call in progress..", text(screen, R.id.call_status));

		service.onDialerStateChanged(DialerState.STATE_CONNECTED, 0);
		Host.idle();
		assertEquals("Connected", text(screen, R.id.call_status));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		screen.clearCallButton.performClick();
		assertEquals("hangUp", service.calls.get(1));

		service.onDialerStateChanged(DialerState.STATE_CALL_END, 0);
		Intent back = Host.waitForNextActivity(5000);
		assertEquals(WelrarelDialerActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(CallLogItem.TYPE_OUTGOING, lastCall().getType());
		assertEquals(2, Long.parseLong(lastCall().getDuration()) / 1000);

		ActivityController<WelrarelDialerActivity> dialer = Robolectric.buildActivity(WelrarelDialerActivity.class).setup();
		dialer.newIntent(back);
		assertEquals("Last call duration 00:02", dialer.get().callStatusView.getText().toString());
	}

	@Test
	public void incomingCallRingsAndThePadAnswers() throws Exception {
		CallDialog2 screen = ring();
		assertEquals(View.VISIBLE, screen.padView.getVisibility());
		assertEquals("5551234", text(screen, R.id.caller_number));
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertTrue(service.calls.isEmpty());

		drag(screen.padView, 0);
		assertEquals("[startCall true 5551234]", service.calls.toString());
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(View.GONE, screen.padView.getVisibility());
		assertEquals("Connected", text(screen, R.id.call_status));
	}

	@Test
	public void padDeclinesAndIncomingCallIsLoggedUnanswered() throws Exception {
		CallDialog2 screen = ring();
		drag(screen.padView, Math.PI);

		assertEquals("[hangUp]", service.calls.toString());
		assertTrue(screen.isFinishing());
		assertEquals(CallLogItem.TYPE_INCOMING, lastCall().getType());
		assertEquals("0", lastCall().getDuration());
	}

	@Test
	public void callEndingWhileRingingIsLoggedMissed() throws Exception {
		ring();
		// the engine's 486 after five unanswered 180s
		service.onDialerStateChanged(DialerState.STATE_CALL_END, 2);

		assertEquals(WelrarelDialerActivity.class.getName(),
				Host.waitForNextActivity(5000).getComponent().getClassName());
		assertTrue(service.calls.isEmpty());
		assertEquals(CallLogItem.TYPE_MISSED, lastCall().getType());
		assertEquals("5551234", lastCall().getNumber());
	}

	@Test
	public void inCallKeysMuteSpeakerBluetoothAndTransfer() throws Exception {
		CallDialog2 screen = dial("5551234");
		service.onDialerStateChanged(DialerState.STATE_CONNECTED, 0);
		Host.idle();

		screen.findViewById(R.id.dtmf_btn).performClick();
		ViewGroup pad = (ViewGroup) screen.findViewById(R.id.dtmf_pad);
		assertEquals(View.VISIBLE, pad.getVisibility());
		((ViewGroup) pad.getChildAt(3)).getChildAt(2).performClick(); // #
		screen.findViewById(R.id.mute_btn).performClick();
		screen.findViewById(R.id.spk_btn).performClick();
		screen.findViewById(R.id.bt_btn).performClick();
		shadowOf(screen).clickMenuItem(R.id.menu_transfer_call);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) prompt.findViewById(R.id.editTextDialogUserInput)).setText("5559876");
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();

		assertEquals("[startCall false 5551234, sendDtmf 11, setMute true, transferCall 5559876]",
				service.calls.toString());
		assertTrue(((AudioManager) screen.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
		assertTrue(((AudioManager) screen.getSystemService(Context.AUDIO_SERVICE)).isBluetoothScoOn());
	}

	@Test
	public void serverCallLimitMessageEndsTheConnectedCall() throws Exception {
		CallDialog2 screen = dial("5551234");
		service.onDialerStateChanged(DialerState.STATE_CONNECTED, 0);
		service.onDialerError("CALL LIMIT EXCEED");
		Host.idle();
		assertEquals("[startCall false 5551234, hangUp]", service.calls.toString());
		assertEquals("1012:Hanging up", text(screen, R.id.call_status));
		assertEquals("Call limit exceed", ShadowToast.getTextOfLatestToast());
	}
}
