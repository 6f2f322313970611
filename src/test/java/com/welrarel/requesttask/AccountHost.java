package com.welrarel.requesttask;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.welrarel.androiddialer.AppPreferences;
import com.welrarel.request.PaymentRequest;
import com.welrarel.response.AddDdiResponse;
import com.welrarel.response.GetAvailableDdiResponse;
import com.welrarel.response.PaymentOrderIdResponse;
import com.welrarel.response.SignupResponse;

import standin.api.ApiServer;

import com.welrarel.Host;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The account side of the host for tests: accounts at the API stand-in, made through the app's own
 * tasks as its screens would make them; the account manager service's part that Robolectric leaves
 * out; and the alerts the screens show.
 */
public class AccountHost {

	/** Signs the number up and keeps the account on the device as SignupActivity does; returns its password. */
	public static String signUp(String phone) {
		Context app = RuntimeEnvironment.getApplication();
		SignupResponse signup = (SignupResponse) new SignupTask(null, app, phone, "United Kingdom", "ann@example.org")
				.doInBackground().getData();
		Account account = new Account(phone, "com.welrarel.simplecall.account");
		AccountManager.get(app).addAccountExplicitly(account, signup.getPassword(), null);
		AccountManager.get(app).setAuthToken(account, "simplecall", signup.getApiToken());
		AppPreferences.getInstance().setApiToken(app, signup.getApiToken());
		AppPreferences.getInstance().setCurrency(app, signup.getCurrency());
		return signup.getPassword();
	}

	/** Verifies the account with the code that the stand-in sent it. */
	public static void verify(ApiServer api, String phone) {
		new SmsVerificationTask(null, RuntimeEnvironment.getApplication(), phone,
				api.lastMessageTo(phone).replaceAll("\\D", "")).doInBackground();
	}

	/** Records one approved payment for the device's account and gives it a UK number; returns its SIP PIN. */
	public static String pay() {
		Context app = RuntimeEnvironment.getApplication();
		PaymentOrderIdResponse order = (PaymentOrderIdResponse) new PaymentOrderIdTask(null, app).doInBackground()
				.getData();
		PaymentRequest payment = new PaymentRequest();
		payment.setTotalPayOrderId(order.getTotalPayOrderId());
		payment.setGateWayResultCode("approved");
		payment.setCreditAmount(10);
		new PaymentTask(null, app, payment).doInBackground();
		GetAvailableDdiResponse ddi = (GetAvailableDdiResponse) new GetAvailableDdiTask(null, app).doInBackground()
				.getData();
		return ((AddDdiResponse) new AddDdiTask(null, app, ddi.getDestinationNumber(), ddi.getDnis(), null, null,
				AddDdiTask.ADD_DDI_REQUEST).doInBackground().getData()).getPin();
	}

	/** Runs the main looper until an alert other than a progress dialog shows; presses its Ok and returns its message. */
	public static String waitForAlert() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Host.idle();
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			if (alert != null && alert.isShowing() && !(alert instanceof ProgressDialog)) {
				alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				Host.idle();
				return String.valueOf(org.robolectric.Shadows.shadowOf(alert).getMessage());
			}
			Thread.sleep(50);
		}
		return null;
	}

	/**
	 * AccountManager.getAuthToken as the account manager service runs it: binds the service that the
	 * manifest registers for android.accounts.AccountAuthenticator and asks its authenticator through
	 * the binder, off the main thread, when the caller waits for the result. A screen that the
	 * authenticator answers with starts through the caller's activity, and the result waits for it.
	 */
	@Implements(AccountManager.class)
	public static class SystemAccountManager extends ShadowAccountManager {
		@Implementation
		@SuppressWarnings("unchecked")
		protected AccountManagerFuture<Bundle> getAuthToken(final Account account, final String type, final Bundle options,
				final Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
			Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT);
			String name = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(bind, 0)
					.get(0).serviceInfo.name;
			// The caller is the system, which holds the permission that the authenticator's binder asks for.
			org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
					.grantPermissions(android.Manifest.permission.ACCOUNT_MANAGER);
			final IBinder binder;
			try {
				binder = Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create().get().onBind(bind);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			final Bundle[] result = new Bundle[1];
			final CountDownLatch answered = new CountDownLatch(1);
			final FutureTask<Bundle> answer = new FutureTask<Bundle>(new Runnable() {
				public void run() {
					try {
						IAccountAuthenticator.Stub.asInterface(binder).getAuthToken(new IAccountAuthenticatorResponse.Stub() {
							public void onResult(Bundle value) {
								if (activity != null && value.containsKey(AccountManager.KEY_INTENT)) {
									activity.startActivity((Intent) value.getParcelable(AccountManager.KEY_INTENT));
									return;
								}
								result[0] = value;
								answered.countDown();
							}

							public void onRequestContinued() {
							}

							public void onError(int code, String message) {
								answered.countDown();
							}
						}, account, type, options == null ? new Bundle() : options);
					} catch (android.os.RemoteException e) {
						throw new RuntimeException(e);
					}
				}
			}, null);
			return new AccountManagerFuture<Bundle>() {
				public Bundle getResult() throws AuthenticatorException {
					answer.run();
					try {
						answer.get();
						answered.await();
					} catch (Exception e) {
						throw new AuthenticatorException(e);
					}
					if (result[0] == null) {
						throw new AuthenticatorException("no result");
					}
					return result[0];
				}

				public Bundle getResult(long timeout, TimeUnit unit) throws AuthenticatorException {
					return getResult();
				}

				public boolean cancel(boolean interrupt) {
					return answer.cancel(interrupt);
				}

				public boolean isCancelled() {
					return answer.isCancelled();
				}

				public boolean isDone() {
					return answer.isDone();
				}
			};
		}
	}
}
