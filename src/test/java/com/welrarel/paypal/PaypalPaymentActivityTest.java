package com.welrarel.paypal;

import static com.welrarel.androiddialer.PaymentProcessActivityTest.alertMessage;
import static com.welrarel.androiddialer.PaymentProcessActivityTest.basket;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.welrarel.Host;
import com.welrarel.androiddialer.PaymentProcessActivity;
import com.welrarel.androiddialer.PaymentProcessActivityTest;
import com.welrarel.androiddialer.PaymentSucessActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PaypalPaymentActivityTest {

	ApiServer api;

	@Before
	public void signIn() throws Exception {
		api = Host.startApiServer();
		PaymentProcessActivityTest.signIn("447700900104");
	}

	@After
	public void stopServer() {
		com.paypal.api.payments.Payment.setApproved(false);
		api.stop();
	}

	/** Pays the basket with the PayPal stand-in set to approve; gives the intent back to the purchase screen. */
	public static Intent payApproved() throws Exception {
		com.paypal.api.payments.Payment.setApproved(true);
		Host.launch(basket(PaypalPaymentActivity.class));
		return Host.waitForNextActivity(10000);
	}

	@Test
	public void unpaidPaymentFailsAndClosesTheScreen() throws Exception {
		PaypalPaymentActivity activity = Host.launch(basket(PaypalPaymentActivity.class));

		assertEquals("Payment has been failed.", alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void approvedPaymentIsRecordedAndOpensTheSuccessScreen() throws Exception {
		ActivityController<PaymentProcessActivity> purchase = Robolectric.buildActivity(PaymentProcessActivity.class).setup();

		Intent back = payApproved();

		assertEquals(PaymentProcessActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
		// The singleTop purchase screen under it gets the intent, as the system delivers it.
		purchase.newIntent(back);
		assertEquals(PaymentSucessActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
