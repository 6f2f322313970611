package com.welrarel.androiddialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.welrarel.Host;
import com.welrarel.simplecall.R;
import com.welrarel.sip.SipEngine.DialerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
