package com.welrarel.androiddialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.welrarel.Host;
import com.welrarel.requesttask.AccountHost;
import com.welrarel.simplecall.R;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import standin.api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerificationActivityTest {

	static final String PHONE = "447700900301";
	ApiServer api;
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void signUp() throws Exception {
		api = Host.startApiServer();
		AccountHost.signUp(PHONE);
	}

	@After
	public void stopServer() {
		api.stop();
	}

	VerificationActivity open(boolean fromSignup) {
		Intent intent = new Intent(app, VerificationActivity.class).putExtra("S_PHONE", PHONE)
				.putExtra("from_signup", fromSignup);
		return Robolectric.buildActivity(VerificationActivity.class, intent).setup().get();
	}

	/** An SMS-DELIVER PDU as the radio hands it on: no SMSC, sender "12", UCS-2 text. */
	static byte[] pdu(String text) {
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(new byte[] { 0, 4, 2, (byte) 0x81, 0x21, 0, 8, 0x42, 0x10, 0x51, 0x21, 0x43, 0x65, 0, (byte) body.length }, 0, 15);
		pdu.write(body, 0, body.length);
		return pdu.toByteArray();
	}

	@Test
	public void smsCodeFillsFieldAndVerifies() throws Exception {
		VerificationActivity verification = open(true);
		verification.findViewById(R.id.call_verification_tv).performClick();

		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu(api.lastMessageTo(PHONE)) }));
		Host.idle();
		assertEquals(api.lastMessageTo(PHONE).replaceAll("\\D", ""), verification.verificationCodeInput.getText().toString());
		verification.findViewById(R.id.ok_btn).performClick();

		assertEquals(WelcomeActivity.class.getName(), Host.waitForNextActivity(5000).getComponent().getClassName());
		assertTrue(AppPreferences.getInstance().isUserVerified(app));
	}

	@Test
	public void panelsSwitchBetweenCallAndSmsVerification() throws Exception {
		VerificationActivity verification = open(true);
		assertTrue(verification.findViewById(R.id.call_verification_tv).isShown());
		assertFalse(verification.verificationCodeInput.isShown());

		verification.findViewById(R.id.call_verification_tv).performClick();
		assertTrue(verification.verificationCodeInput.isShown());
		verification.findViewById(R.id.sms_verification_tv).performClick();
		assertTrue(verification.findViewById(R.id.call_verification_tv).isShown());
	}

	@Test
	public void emptyFieldsAndWrongCodeShowTheirMessages() throws Exception {
		VerificationActivity verification = open(true);
		EditText id = (EditText) verification.findViewById(R.id.simplecall_id);

		id.setText("");
		verification.findViewById(R.id.ok_btn).performClick();
		assertEquals("Please enter account id.", AccountHost.waitForAlert());
		id.setText(PHONE);
		verification.findViewById(R.id.ok_btn).performClick();
		assertEquals("Please enter verification code.", AccountHost.waitForAlert());
		verification.verificationCodeInput.setText("00000");
		verification.findViewById(R.id.ok_btn).performClick();
		assertEquals("The verification code is not correct.", AccountHost.waitForAlert());
		assertFalse(AppPreferences.getInstance().isUserVerified(app));
	}

	@Test
	public void resendSendsNewCodeAndLocksButtonFor30Seconds() throws Exception {
		VerificationActivity verification = open(false);
		long sent = System.currentTimeMillis();
		while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() - sent < 5000) {
			Host.idle();
		}
		assertEquals("A sms with verfication code will send shortly", ShadowToast.getTextOfLatestToast());
		assertFalse(verification.findViewById(R.id.resend_verification_tv).isEnabled());

		while (!verification.findViewById(R.id.resend_verification_tv).isEnabled()
				&& System.currentTimeMillis() - sent < 40000) {
			Thread.sleep(100);
			Host.idle();
		}
		assertTrue(verification.findViewById(R.id.resend_verification_tv).isEnabled());
		assertTrue(System.currentTimeMillis() - sent >= 29000);
	}
}
