/*
 * Plugs this app's accounts into Android's account framework, handing out auth tokens and the
 * login screen. Both addAccount and getAuthToken can return an intent for LoginActivity, which the
 * framework starts when the user must sign in. getAuthToken first reuses a cached token; failing
 * that, it logs in synchronously with the stored password, copies the login response into
 * AppPreferences and AccountPreference, and caches the new token. getAccountRemovalAllowed wipes
 * the app's preferences whenever the base class allows removal, and the other callbacks return
 * null.
 */
package com.welrarel.utils;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welrarel.androiddialer.AccountPreference;
import com.welrarel.androiddialer.AppPreferences;
import com.welrarel.androiddialer.LoginActivity;
import com.welrarel.requesttask.LoginTask;
import com.welrarel.requesttask.ResponseObject;
import com.welrarel.response.LoginResponse;
import com.welrarel.response.ResponseValidation;

public class AccountAuthenticator extends AbstractAccountAuthenticator {

	/**
	 * Application context from AuthenticatorService; used to build intents, reach AccountManager
	 * and write preferences.
	 */
	private Context context;
	/**
	 * Equals the literal "intent" that getAuthToken uses for its own login intents.
	 */
	private static final String intentKey = AccountManager.KEY_INTENT;

	public AccountAuthenticator(Context context) {

		super(context);
		this.context = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response,
			String accountType, String authTokenType, String[] requiredFeatures,
			Bundle options) {

		final Intent intent = new Intent(this.context, LoginActivity.class);

		intent.putExtra("arg_account_type", accountType);
		intent.putExtra("arg_auth_type", authTokenType);
		intent.putExtra("arg_is_adding_new_account", true);
		// Carries the framework's pending response so the login screen can complete the caller's
		// waiting request.
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
				response);

		intent.putExtra("from_settings", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		final Bundle bundle = new Bundle();
		// The account manager starts the returned intent from the caller's activity.
		bundle.putParcelable(intentKey, intent);

		return bundle;
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response,
			Account account, Bundle options) {

		// Unsupported; null tells the framework no result is produced here.
		return null;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response,
			String accountType) {

		return null;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle options) {

		final AccountManager am = AccountManager.get(this.context);
		// peekAuthToken reads only the token cache and never calls the authenticator, so an empty
		// result means nothing is cached yet.
		final String authToken = am.peekAuthToken(account, authTokenType);

		final Bundle result;
		
		// if no auth token stored... try to authenticate
		
		if (TextUtils.isEmpty(authToken)) {

			// A null password means the user never saved credentials, which sends the flow
			// straight to the login screen.
			final String password = am.getPassword(account);

			if (password != null) {
				LoginTask lt = new LoginTask(null, context, account.name,
						password);

				// doInBackground is called directly, so the login request runs on the thread the
				// framework used to call getAuthToken, not on a worker.
				ResponseObject lgtResponse = lt.doInBackground(new String[0]);
				final LoginResponse logresponse;

				// A failed request has no usable data, so logresponse becomes null and the
				// login-intent branch is taken.
				if (lgtResponse.getStatus()) {
					logresponse = (LoginResponse) lgtResponse.getData();
				} else {
					logresponse = null;
				}

				// Success needs both a parsed response and the Success status code; any other code
				// shows the login screen instead.
				if (logresponse != null
						&& logresponse.getStatusCode() == ResponseValidation.Success) {

					result = new Bundle();

					// These keys are the values of AccountManager.KEY_ACCOUNT_NAME,
					// KEY_ACCOUNT_TYPE and KEY_AUTHTOKEN.
					result.putString("authAccount", account.name);
					result.putString("accountType", account.type);
					result.putString("authtoken", logresponse.getApiToken());

					// Copies the fresh login data into preferences so other screens can read it
					// without logging in again.
					AppPreferences.getInstance().setApiToken(context,logresponse.getApiToken());
					AppPreferences.getInstance().setCurrency(context,logresponse.getCurrency());
					AppPreferences.getInstance().setUserFlag(context,logresponse.getUserFlag());
					AppPreferences.getInstance().setUserVerified(context,logresponse.getUserVerified());
					AppPreferences.getInstance().setCountry(context,logresponse.getCountry());
					AppPreferences.getInstance().setAgentId(context,logresponse.getAgentId());
					AccountPreference.saveAccount(context, logresponse.getPin(),logresponse.getPassword());
					AppPreferences.getInstance().setDidNumber(context,logresponse.getDestinationNumber());
					AppPreferences.getInstance().setEmail(context,logresponse.getEmail());
					AppPreferences.getInstance().setNoOfPayment(context,logresponse.getNoOfPayment());
					
					// Caching the token means the next call takes the peekAuthToken branch and
					// skips the network.
					am.setAuthToken(account, authTokenType, logresponse.getApiToken());

	
				} else {
					// The login failed: unlike addAccount, this intent has no
					// "arg_is_adding_new_account" extra, because the account already exists.
					final Intent inten = new Intent(this.context,LoginActivity.class);
					inten.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,response);
					inten.putExtra("arg_account_type", account.type);
					inten.putExtra("arg_auth_type", authTokenType);
					inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					inten.putExtra("from_settings", true);

					// Returned for the account manager to start from the caller's activity.
					result = new Bundle();
					result.putParcelable("intent", inten);

				}

			} else {

				final Intent inten = new Intent(this.context,LoginActivity.class);
				inten.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,response);
				inten.putExtra("arg_account_type", account.type);
				inten.putExtra("arg_auth_type", authTokenType);
				inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				inten.putExtra("from_settings", true);

				// Returned for the account manager to start from the caller's activity.
				result = new Bundle();
				result.putParcelable("intent", inten);

			}

		} else {
			// Cached token path: it is returned as is, with no check that the server still accepts
			// it.
			result = new Bundle();

			result.putString("authAccount", account.name);
			result.putString("accountType", account.type);
			result.putString("authtoken", authToken);

		}

		

		return result;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {

		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response,
			Account account, String[] features) {

		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle options) {

		return null;
	}
	
	
	@Override
	public Bundle getAccountRemovalAllowed(
			AccountAuthenticatorResponse response, Account account)
			throws NetworkErrorException {

		// The base implementation decides whether removal is allowed; cleanup happens only when it
		// gives a plain boolean answer and no intent.
		final Bundle result = super.getAccountRemovalAllowed(response, account);

		if ((result != null) && (result.containsKey("booleanResult"))
				&& (!result.containsKey("intent"))) {
			final boolean removalAllowed = result
					.getBoolean("booleanResult");
			if (removalAllowed) {
				AppPreferences.getInstance().clearPreferences(context);
				// Clears the same file that Methods.getPreferences returns; commit writes it
				// before the result is returned.
				context.getSharedPreferences("com.welrarel.dialer.pref",Context.MODE_PRIVATE).edit().clear().commit();
			}
		}

		return result;

	}


}
