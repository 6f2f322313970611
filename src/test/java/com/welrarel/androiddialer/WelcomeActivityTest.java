package com.welrarel.androiddialer;

import static org.junit.Assert.assertEquals;

import android.accounts.AccountManager;
import android.content.Context;

import com.welrarel.Host;
import com.welrarel.requesttask.AccountHost;

import standin.api.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void backWithoutPaymentLogsOut() throws Exception {
		ApiServer api = Host.startApiServer();
		Context app = RuntimeEnvironment.getApplication();
		AccountHost.signUp("447700900811");
		AppPreferences.getInstance().setNoOfPayment(app, "0");

		Robolectric.buildActivity(WelcomeActivity.class).setup().get().onBackPressed();
		Host.idle();

		assertEquals("", AppPreferences.getInstance().getApiToken(app));
		assertEquals(0, AccountManager.get(app).getAccountsByType("com.welrarel.simplecall.account").length);
		api.stop();
	}
}
