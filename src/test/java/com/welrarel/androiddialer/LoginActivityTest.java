package com.welrarel.androiddialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.welrarel.Host;
import com.welrarel.data.WelrarelDatabaseHelper;
import com.welrarel.requesttask.AccountHost;
import com.welrarel.response.ResponseValidation;
import com.welrarel.simplecall.R;

import standin.api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	ApiServer api;
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		api = Host.startApiServer();
		Host.bindSipService();
	}

	@After
	public void stopServer() {
		api.stop();
	}

	LoginActivity logIn(String id, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account_id_et)).setText(id);
		((EditText) login.findViewById(R.id.pass_et)).setText(password);
		login.findViewById(R.id.submit_Button).performClick();
		return login;
	}

	@Test
	public void loginStoresSessionLoadsRatesAndOpensDialerForPayingUser() throws Exception {
		String password = AccountHost.signUp("447700900101");
		AccountHost.verify(api, "447700900101");
		String pin = AccountHost.pay();

		logIn("447700900101", password);

		Intent next = Host.waitForNextActivity(5000);
		assertEquals(WelrarelDialerActivity.class.getName(), next.getComponent().getClassName());
		AppPreferences prefs = AppPreferences.getInstance();
		assertTrue(prefs.isUserVerified(app));
		assertEquals("1", prefs.getNoOfPayment(app));
		assertEquals("United Kingdom", prefs.getCountry(app));
		assertEquals(pin, AccountPreference.getStringPref(app, R.string.user_name_key));
		AccountManager am = AccountManager.get(app);
		Account account = am.getAccountsByType("com.welrarel.simplecall.account")[0];
		assertEquals("447700900101", account.name);
		assertEquals(password, am.getPassword(account));
		assertEquals(prefs.getApiToken(app), am.peekAuthToken(account, "simplecall"));
		assertEquals(1, prefs.getRateSheetVersion(app));
		assertEquals("United Kingdom", new WelrarelDatabaseHelper(app).lookupRate("442079460000").second);
	}

	@Test
	public void unverifiedUserIsSentToVerificationWithTheirNumber() throws Exception {
		logIn("447700900103", AccountHost.signUp("447700900103"));

		Intent next = Host.waitForNextActivity(5000);
		assertEquals(VerificationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("447700900103", next.getStringExtra("S_PHONE"));
	}

	@Test
	public void emptyFieldsAndWrongPasswordShowTheirMessages() throws Exception {
		AccountHost.signUp("447700900102");

		logIn("", "secret");
		assertEquals("Please enter account id", AccountHost.waitForAlert());
		logIn("447700900102", " ");
		assertEquals("Please enter password", AccountHost.waitForAlert());
		logIn("447700900102", "wrong");
		assertEquals("The password is not correct.", AccountHost.waitForAlert());
	}

	@Test
	public void failedRateSheetDownloadLeavesTheVersionToFetchAgain() throws Exception {
		String password = AccountHost.signUp("447700900104");
		// The stand-in answers the login once the test lets go of it, then the network drops.
		synchronized (api) {
			logIn("447700900104", password);
			Host.idle();
		}
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(10);
		}
		api.stop();

		assertEquals(ResponseValidation.OTHER_CONNECTION_MSG, AccountHost.waitForAlert());
		assertEquals(-1, AppPreferences.getInstance().getRateSheetVersion(app));
	}
}
