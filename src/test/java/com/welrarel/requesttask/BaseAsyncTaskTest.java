package com.welrarel.requesttask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.welrarel.Host;
import com.welrarel.androiddialer.AppPreferences;
import com.welrarel.androiddialer.VerificationActivity;

import standin.api.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountHost.SystemAccountManager.class)
public class BaseAsyncTaskTest {

	@Test
	public void expiredTokenIsRenewedThroughAuthenticatorAndRequestResent() throws Exception {
		ApiServer api = Host.startApiServer();
		Context app = RuntimeEnvironment.getApplication();
		AccountHost.signUp("447700900701");
		String expired = AppPreferences.getInstance().getApiToken(app);
		api.expireTokens();

		Robolectric.buildActivity(VerificationActivity.class, new Intent(app, VerificationActivity.class)).setup();
		for (long end = System.currentTimeMillis() + 5000; ShadowToast.getLatestToast() == null
				&& System.currentTimeMillis() < end;) {
			Host.idle();
		}

		assertEquals("A sms with verfication code will send shortly", ShadowToast.getTextOfLatestToast());
		String renewed = AppPreferences.getInstance().getApiToken(app);
		assertNotEquals(expired, renewed);
		AccountManager am = AccountManager.get(app);
		Account account = am.getAccountsByType("com.welrarel.simplecall.account")[0];
		assertEquals(renewed, am.peekAuthToken(account, "simplecall"));
		api.stop();
	}
}
