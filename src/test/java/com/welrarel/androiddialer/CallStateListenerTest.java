package com.welrarel.androiddialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.welrarel.Host;
import com.welrarel.simplecall.R;
import com.welrarel.sip.SipEngine.DialerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class CallStateListenerTest {

	@Test
	public void gsmCallGoingOffHookEndsTheVoipCall() throws Exception {
		CallDialog2Test.RecordingSipService service = CallDialog2Test.bindSipService();
		CallDialog2 screen = CallDialog2Test.dial("5551234");
		service.onDialerStateChanged(DialerState.STATE_CONNECTED, 0);
		Host.idle();

		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
		Host.idle();

		assertEquals("[startCall false 5551234, hangUp]", service.calls.toString());
		assertEquals("1032:Hanging up", ((TextView) screen.findViewById(R.id.call_status)).getText().toString());
	}

	@Test
	public void dialerKeepsOnePhoneStateListenerAndRemovesItAtDestroy() throws Exception {
		Host.installContacts();
		Host.bindSipService();
		ActivityController<WelrarelDialerActivity> dialer = Robolectric.buildActivity(WelrarelDialerActivity.class).setup();
		Context app = RuntimeEnvironment.getApplication();
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		Host.idle();
		PhoneStateListener listener = telephony.getListener();
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		Host.idle();
		assertSame(listener, telephony.getListener());

		dialer.destroy();
		assertSame(listener, telephony.getListener());
		assertEquals(PhoneStateListener.LISTEN_NONE, telephony.getEventFlags());
	}
}
