package com.welrarel.androiddialer;

import static com.welrarel.androiddialer.PaymentProcessActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.welrarel.Host;
import com.welrarel.paypal.PaypalPaymentActivityTest;
import com.welrarel.requesttask.LoginTask;
import com.welrarel.response.LoginResponse;
import com.welrarel.simplecall.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentSucessActivityTest {

	static final String PHONE = "447700900106";
	ApiServer api;
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void signInAndPay() throws Exception {
		api = Host.startApiServer();
		PaymentProcessActivityTest.signIn(PHONE);
		PaypalPaymentActivityTest.payApproved();
		com.paypal.api.payments.Payment.setApproved(false);
	}

	@After
	public void stopServer() {
		api.stop();
	}

	/** What the server holds for the account, as a login answers it. */
	LoginResponse serverLogin() {
		AccountManager manager = AccountManager.get(app);
		return (LoginResponse) new LoginTask(null, app, PHONE,
				manager.getPassword(manager.getAccountsByType("com.welrarel.simplecall.account")[0])).doInBackground().getData();
	}

	@Test
	public void noThanksFromTheDialersLocalNumberMenuLeavesTheNumber() throws Exception {
		// A device logged in after its first payment holds the SIP PIN, so no 30 s wait.
		PaymentProcessActivityTest.logIn();
		Host.bindSipService();
		WelrarelDialerActivity dialer = Host.launch(new Intent(app, WelrarelDialerActivity.class));
		shadowOf(dialer).clickMenuItem(R.id.menu_local_number);
		PaymentSucessActivity activity = Host.launch(Host.waitForNextActivity(1000));
		waitFor(() -> ((TextView) activity.findViewById(R.id.did_number)).getText().toString().endsWith("+442079460001"));
		activity.findViewById(R.id.no_thanks_btn).performClick();

		Intent next = Host.waitForNextActivity(10000);
		assertEquals(WelrarelDialerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("", AppPreferences.getInstance().getDidNumber(app));
		assertEquals("1", AppPreferences.getInstance().getNoOfPayment(app));
	}

	@Test
	public void firstPaymentIsCountedAndTheKeptNumberComesWithTheSipAccount() throws Exception {
		PaymentSucessActivity activity = Host.launch(new Intent(app, PaymentSucessActivity.class));
		waitFor(() -> ((TextView) activity.findViewById(R.id.did_number)).getText().toString().equals("UK Landline Number +442079460001"));
		assertEquals("1", AppPreferences.getInstance().getNoOfPayment(app));

		activity.findViewById(R.id.keep_number_btn).performClick();

		// The PIN is new to this device, so the code waits its 30 s before the dialer.
		Intent next = Host.waitForNextActivity(40000);
		assertEquals(WelrarelDialerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("+442079460001", AppPreferences.getInstance().getDidNumber(app));
		LoginResponse login = serverLogin();
		assertEquals(login.getPin(), AccountPreference.buildSipAccount(app).getUsername());
		assertEquals(login.getPassword(), AccountPreference.buildSipAccount(app).getPassword());
	}

	@Test
	public void keepBeforeTheNumberArrivesIsIgnored() throws Exception {
		// Opened from the dialer's menu on a device that holds the SIP PIN, so no 30 s wait.
		PaymentProcessActivityTest.logIn();
		PaymentSucessActivity activity;
		// The stand-in answers the number lookup once the test lets go of it.
		synchronized (api) {
			activity = Host.launch(new Intent(app, PaymentSucessActivity.class).putExtra("from_dialer_screen", true));
			Thread.sleep(300);
			activity.findViewById(R.id.keep_number_btn).performClick();
		}
		waitFor(() -> ((TextView) activity.findViewById(R.id.did_number)).getText().toString().endsWith("+442079460001"));
		activity.findViewById(R.id.keep_number_btn).performClick();

		assertEquals(WelrarelDialerActivity.class.getName(), Host.waitForNextActivity(5000).getComponent().getClassName());
		assertEquals("+442079460001", serverLogin().getDestinationNumber());
	}
}
