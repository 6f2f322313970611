package com.welrarel.androiddialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrarel.Host;
import com.welrarel.requesttask.AccountHost;
import com.welrarel.data.BundleListInfo;
import com.welrarel.simplecall.R;
import com.welrarel.utils.AccountAuthenticator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentProcessActivityTest {

	static final String PHONE = "447700900101";
	ApiServer api;

	@Before
	public void signIn() throws Exception {
		api = Host.startApiServer();
		signIn(PHONE);
	}

	@After
	public void stopServer() {
		api.stop();
	}

	/**
	 * Signs up on the API server, keeps the account as SignupActivity does, and logs in through the
	 * account authenticator as the system does when a token is asked for.
	 */
	public static void signIn(String phone) throws Exception {
		AccountHost.signUp(phone);
		logIn();
	}

	/** Drops the stored token and logs in again through the account authenticator, as BaseAsyncTask's refresh does. */
	public static void logIn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AccountManager manager = AccountManager.get(app);
		manager.invalidateAuthToken("com.welrarel.simplecall.account", AppPreferences.getInstance().getApiToken(app));
		new AccountAuthenticator(app).getAuthToken(null, manager.getAccountsByType("com.welrarel.simplecall.account")[0], "simplecall", null);
	}

	/** What the basket screens hand on: a 10.0 credit at 20% VAT, no bundle or offers, total 10.0. */
	public static Intent basket(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen)
				.putExtra("credit_value", new BundleListInfo("0", "simplecall call credit", "10.0", null))
				.putExtra("offer_amount", 0.0).putExtra("vat_in_percent", 20).putExtra("total_value", 10.0);
	}

	/** Runs the main looper until the condition holds (the app's tasks answer from their threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			settle();
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for a simulated moment, layout frames included. */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Waits for an alert (not a progress dialog) and gives its message. */
	public static String alertMessage() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void chosenCreditBundleAndOfferGoToBasket() throws Exception {
		PaymentProcessActivity activity = Host.launch(new Intent(RuntimeEnvironment.getApplication(), PaymentProcessActivity.class));
		waitFor(() -> activity.creditAdapter.getCount() == 3 && activity.phoneAdapter.getCount() == 1);
		ListView credits = activity.findViewById(R.id.top_list);
		credits.performItemClick(credits.getChildAt(1), 1, 1);
		((Spinner) activity.findViewById(R.id.bottom_list)).setSelection(1);
		ListView offers = activity.findViewById(R.id.other_list);
		offers.performItemClick(offers.getChildAt(0), 0, 0);
		settle();

		activity.findViewById(R.id.next_Button).performClick();

		Intent basket = Host.waitForNextActivity(1000);
		assertEquals(PaymentOverviewActivity.class.getName(), basket.getComponent().getClassName());
		assertEquals("10.0", ((BundleListInfo) basket.getParcelableExtra("credit_value")).getAmount());
		assertEquals("BD-200", ((BundleListInfo) basket.getParcelableExtra("bd_offer")).getId());
		assertEquals(PHONE, basket.getStringExtra("account_no"));
		ArrayList<BundleListInfo> chosenOffers = basket.getParcelableArrayListExtra("offer_vaue");
		assertEquals("UK-MOB-100", chosenOffers.get(0).getId());
		assertEquals(15.0, basket.getDoubleExtra("offer_amount", 0), 0);
		assertEquals(20, basket.getIntExtra("vat_in_percent", 0));
	}

	@Test
	public void nextWithNothingChosenIsRefused() throws Exception {
		PaymentProcessActivity activity = Host.launch(new Intent(RuntimeEnvironment.getApplication(), PaymentProcessActivity.class));
		waitFor(() -> activity.creditAdapter.getCount() == 3);

		activity.findViewById(R.id.next_Button).performClick();

		assertEquals("You haven't selected any credit.", alertMessage());
	}
}
