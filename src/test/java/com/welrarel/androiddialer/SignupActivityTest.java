package com.welrarel.androiddialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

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
public class SignupActivityTest {

	ApiServer api;
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		api = Host.startApiServer();
	}

	@After
	public void stopServer() {
		api.stop();
	}

	/** Picks the United Kingdom, types the number and e-mail and presses Submit. */
	SignupActivity submit(String phone, String email) {
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
		Spinner countries = (Spinner) signup.findViewById(R.id.country_list);
		for (int i = 0; i < countries.getCount(); i++) {
			if (((Pair) countries.getItemAtPosition(i)).first.equals("United Kingdom")) {
				countries.setSelection(i);
			}
		}
		Host.idle();
		((EditText) signup.findViewById(R.id.phone_et)).setText(phone);
		((EditText) signup.findViewById(R.id.email_et)).setText(email);
		signup.findViewById(R.id.submit_Button).performClick();
		return signup;
	}

	@Test
	public void signupAddsAccountLoadsRatesAndOpensVerification() throws Exception {
		SignupActivity signup = submit("07700900201", "ann@example.org");
		assertEquals("44", ((TextView) signup.findViewById(R.id.country_code)).getText().toString());
		assertEquals("Your mobile number 447700900201 will be used as simplecall account ID.",
				AccountHost.waitForAlert());

		Intent next = Host.waitForNextActivity(5000);
		assertEquals(VerificationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("447700900201", next.getStringExtra("S_PHONE"));
		assertTrue(next.getBooleanExtra("from_signup", false));
		AccountManager am = AccountManager.get(app);
		Account account = am.getAccountsByType("com.welrarel.simplecall.account")[0];
		assertEquals("447700900201", account.name);
		AppPreferences prefs = AppPreferences.getInstance();
		assertEquals(prefs.getApiToken(app), am.peekAuthToken(account, "simplecall"));
		assertFalse(prefs.isUserVerified(app));
		assertEquals("GBP", prefs.getCurrency(app));
		assertEquals("United Kingdom", prefs.getCountry(app));
		assertEquals(1, prefs.getRateSheetVersion(app));
		assertEquals("United Kingdom", new WelrarelDatabaseHelper(app).lookupRate("442079460000").second);
	}

	@Test
	public void simCountryIsPreselectedAmongThoseSharingItsCode() throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("ca");
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();

		assertEquals("Canada", ((Pair) ((Spinner) signup.findViewById(R.id.country_list)).getSelectedItem()).first);
	}

	@Test
	public void emptyPhoneAndBadEmailAreRefused() throws Exception {
		submit("000", "ann@example.org");
		assertEquals("Please enter phone number.", AccountHost.waitForAlert());
		submit("7700900202", "ann.example.org");
		assertEquals("Please enter valid email address.", AccountHost.waitForAlert());
	}

	@Test
	public void registeredNumberLeadsToLogin() throws Exception {
		AccountHost.signUp("447700900203");

		submit("7700900203", "ann@example.org");
		AccountHost.waitForAlert();

		assertEquals("The number 447700900203 is already registered. Please log in.", AccountHost.waitForAlert());
		assertEquals(LoginActivity.class.getName(), Host.waitForNextActivity(3000).getComponent().getClassName());
	}

	@Test
	public void failedRateSheetDownloadLeavesTheVersionToFetchAgain() throws Exception {
		// The stand-in answers the signup once the test lets go of it, then the network drops.
		synchronized (api) {
			submit("7700900204", "ann@example.org");
			AccountHost.waitForAlert();
		}
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(10);
		}
		api.stop();

		assertEquals(ResponseValidation.OTHER_CONNECTION_MSG, AccountHost.waitForAlert());
		assertEquals(-1, AppPreferences.getInstance().getRateSheetVersion(app));
	}
}
