package com.welrarel.androiddialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.welrarel.Host;
import com.welrarel.requesttask.AccountHost;

import standin.api.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
}
