package com.welrarel.androiddialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.content.Intent;
import android.widget.EditText;

import com.welrarel.Host;
import com.welrarel.requesttask.AccountHost;
import com.welrarel.simplecall.R;

import standin.api.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountHost.SystemAccountManager.class)
public class SplashScreenTest {

	static Intent splash() throws Exception {
		Host.bindSipService();
		Host.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class));
		return Host.waitForNextActivity(6000);
	}

	@Test
	public void withoutAccountSplashOpensPromotionalScreen() throws Exception {
		Intent next = splash();

		assertNotNull(next);
		assertEquals(PromotionalActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void verifiedUserWithPaymentGoesToDialer() throws Exception {
		ApiServer api = Host.startApiServer();
		AccountHost.signUp("447700900801");
		AccountHost.verify(api, "447700900801");
		AccountHost.pay();

		assertEquals(WelrarelDialerActivity.class.getName(), splash().getComponent().getClassName());
		api.stop();
	}

	@Test
	public void verifiedUserWithoutPaymentGoesToWelcome() throws Exception {
		ApiServer api = Host.startApiServer();
		AccountHost.signUp("447700900802");
		AccountHost.verify(api, "447700900802");

		assertEquals(WelcomeActivity.class.getName(), splash().getComponent().getClassName());
		api.stop();
	}

	@Test
	public void unverifiedUserGoesToVerification() throws Exception {
		ApiServer api = Host.startApiServer();
		AccountHost.signUp("447700900803");

		Intent next = splash();
		assertEquals(VerificationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("447700900803", next.getStringExtra("S_PHONE"));
		api.stop();
	}

	/** With a password that the server refuses, the splash leads to the authenticator's login screen. */
	static LoginActivity loginForRefusedPassword() throws Exception {
		AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
		manager.setPassword(manager.getAccountsByType("com.welrarel.simplecall.account")[0], "wrong");
		Intent screen = splash();
		assertTrue(screen.getBooleanExtra("from_settings", false));
		LoginActivity login = Host.launch(screen);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return login;
	}

	@Test
	public void splashGoesOnWithTheTokenOfItsLoginScreen() throws Exception {
		ApiServer api = Host.startApiServer();
		String password = AccountHost.signUp("447700900804");

		LoginActivity login = loginForRefusedPassword();
		((EditText) login.findViewById(R.id.account_id_et)).setText("447700900804");
		((EditText) login.findViewById(R.id.pass_et)).setText(password);
		login.findViewById(R.id.submit_Button).performClick();

		Intent next = Host.waitForNextActivity(6000);
		assertEquals(VerificationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("447700900804", next.getStringExtra("S_PHONE"));
		api.stop();
	}

	@Test
	public void leavingThatLoginScreenOpensLoginAgainInsteadOfStayingOnSplash() throws Exception {
		ApiServer api = Host.startApiServer();
		AccountHost.signUp("447700900805");

		// Back over the splash finishes the login screen.
		loginForRefusedPassword().finish();

		Intent next = Host.waitForNextActivity(6000);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(next.getBooleanExtra("from_settings", false));
		api.stop();
	}
}
