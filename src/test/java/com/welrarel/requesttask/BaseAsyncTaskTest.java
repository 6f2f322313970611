package com.welrarel.requesttask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welrarel.Host;
import com.welrarel.androiddialer.AppPreferences;
import com.welrarel.androiddialer.LoginActivity;
import com.welrarel.androiddialer.VerificationActivity;
import com.welrarel.response.BaseResponse;
import com.welrarel.response.ResponseValidation;
import com.welrarel.response.ValidateState;

import standin.api.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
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

	@Test
	public void refusedRenewalOpensOneLoginFromTheTasksScreenAndBackingOutAnswersTheListener() throws Exception {
		ApiServer api = Host.startApiServer();
		Context app = RuntimeEnvironment.getApplication();
		AccountHost.signUp("447700900702");
		AccountManager am = AccountManager.get(app);
		am.setPassword(am.getAccountsByType("com.welrarel.simplecall.account")[0], "not-the-password");
		api.expireTokens();
		Host.bindSipService();

		final ResponseObject[] answer = new ResponseObject[1];
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		new ResendVerificationSmsTask(new ServerResponseListener() {
			public void serverResponse(ResponseObject result) {
				answer[0] = result;
			}
		}, screen, "447700900702").execute();
		Intent login = Host.waitForNextActivity(5000);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		Host.launch(login).finish();
		for (long end = System.currentTimeMillis() + 5000; answer[0] == null && System.currentTimeMillis() < end;) {
			Host.idle();
		}

		assertEquals(ApiServer.TOKEN_EXPIRED, ((BaseResponse) answer[0].getData()).getStatusCode());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		api.stop();
	}

	@Test
	public void aSuccessWithoutAnswerIsAClientError() {
		ValidateState state = new ResponseValidation().validateResponse(new ResponseObject(null, 1));
		assertTrue(state.isClientOccurred());
		assertEquals(ResponseValidation.CONNECTION_FAILED_MSG, state.getClientErrorMsg());
	}

	@Test
	public void addingANumberLogsNeitherThePinNorThePassword() throws Exception {
		ApiServer api = Host.startApiServer();
		AccountHost.signUp("447700900703");
		String pin = AccountHost.pay();
		new AddDdiTask(null, RuntimeEnvironment.getApplication(), null, null, pin, "sip-secret", AddDdiTask.ADD_DDI_REQUEST)
				.doInBackground();

		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains(pin) || item.msg.contains("sip-secret"));
		}
		api.stop();
	}
}
