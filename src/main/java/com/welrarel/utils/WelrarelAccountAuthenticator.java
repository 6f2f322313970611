/*
 * Connects the app's accounts to Android's AccountManager. Adding an account returns an intent for
 * LoginActivity, which the account manager launches. A token request returns the cached token if
 * there is one. Otherwise it logs in again with the stored password, caches the new token and
 * copies the login profile into AppPreferences and AccountPreference. If there is no password or
 * the login fails, it falls back to the LoginActivity intent. Approved account removal wipes those
 * settings, and the remaining operations return null.
 */
package com.welrarel.utils;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.welrarel.androiddialer.AccountPreference;
import com.welrarel.androiddialer.LoginActivity;
import com.welrarel.androiddialer.AppPreferences;
import com.welrarel.requesttask.LoginTask;
import com.welrarel.requesttask.ResponseObject;
import com.welrarel.response.LoginResponse;
import com.welrarel.response.ResponseValidation;

public final class WelrarelAccountAuthenticator extends AbstractAccountAuthenticator{

	/**
	 * Bundle key under which addAccount returns the login intent.
	 */
	private static final String intentKey = AccountManager.KEY_INTENT;
	/**
	 * Used to build LoginActivity intents and to reach AccountManager and the preference stores.
	 */
	private Context context;
	
	public WelrarelAccountAuthenticator(Context context){
		super(context);
		this.context = context;
	}
	/**
	 * Always answers with an intent rather than an account. The extras mark it as adding a new
	 * account with from_settings set, and the forwarded response lets LoginActivity report the
	 * result back to the account manager.
	 */
	@Override
	public final Bundle addAccount(
			AccountAuthenticatorResponse response, String accountType, String authTokenType,
		String[] requiredFeatures, Bundle options) {
		
		final Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("arg_account_type", accountType);
		intent.putExtra("arg_auth_type", authTokenType);
		intent.putExtra("arg_is_adding_new_account", true);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
				response);
		intent.putExtra("from_settings",true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		final Bundle b = new Bundle();
		// The account manager starts the returned intent from the caller's activity.
		b.putParcelable(intentKey, intent);
		return b;
		}

	@Override
	public final Bundle confirmCredentials(
			AccountAuthenticatorResponse response, Account account, Bundle options) {
		return null;
	}

	@Override
	public final Bundle editProperties(
			AccountAuthenticatorResponse response, String accountType) {
		return null;
	}

	/**
	 * The result is one of three bundles: the cached token, a newly fetched token, or a
	 * LoginActivity intent when no password is stored or the login fails.
	 */
	@Override
	public final Bundle getAuthToken(
			AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
		
		Bundle result;
		final AccountManager am = AccountManager.get(context);
		final String authToken = am.peekAuthToken(account, authTokenType);
		
		// An empty or null cached token counts as absent, so a fresh login is attempted.
		if (TextUtils.isEmpty(authToken)) {
			final String password = am.getPassword(account);
			if (password != null) {
				// Called directly, so the login request runs on the calling thread and this method
				// waits for it.
				final ResponseObject responseObject = new LoginTask(null, context, account.name, password).doInBackground();
				LoginResponse loginResponse = null;
				// Data is cast only when the task reports success; otherwise loginResponse stays
				// null and the login-intent branch is taken.
				if(responseObject.getStatus()){
					loginResponse = (LoginResponse)responseObject.getData();
				}
				if (loginResponse != null && loginResponse.getStatusCode() == ResponseValidation.Success) {
					result = new Bundle();
					result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
					result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
					result.putString(AccountManager.KEY_AUTHTOKEN, loginResponse.getApiToken());
					// Each successful login overwrites the stored profile values with those from
					// the server response.
					AppPreferences.getInstance().setApiToken(context, loginResponse.getApiToken());
					AppPreferences.getInstance().setCurrency(context, loginResponse.getCurrency());
					AppPreferences.getInstance().setUserFlag(context, loginResponse.getUserFlag().intValue());
					AppPreferences.getInstance().setUserVerified(context, loginResponse.getUserVerified());
					AppPreferences.getInstance().setCountry(context, loginResponse.getCountry());
					AppPreferences.getInstance().setAgentId(context, loginResponse.getAgentId());
					AccountPreference.saveAccount(context, loginResponse.getPin(), loginResponse.getPassword());
					AppPreferences.getInstance().setDidNumber(context,loginResponse.getDestinationNumber());
					AppPreferences.getInstance().setEmail(context, loginResponse.getEmail());
					AppPreferences.getInstance().setNoOfPayment(context, loginResponse.getNoOfPayment());
					String authtoken = loginResponse.getApiToken();
					// Caches the token so the next call finds it through peekAuthToken and skips
					// the login.
					am.setAuthToken(account, authTokenType, authtoken);
				}else{
					// Unlike addAccount, neither arg_is_adding_new_account nor from_settings is
					// set here.
					final Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
							response);
					intent.putExtra("arg_account_type", account.type);
					intent.putExtra("arg_auth_type", authTokenType);
					
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Returned for the account manager to start from the caller's activity.
					result = new Bundle();
					result.putParcelable("intent", intent);	
				}
			}else{
				// Same intent as in the failed-login case, used when the account has no stored
				// password.
				final Intent intent = new Intent(context, LoginActivity.class);
				intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
						response);
				intent.putExtra("arg_account_type", account.type);
				intent.putExtra("arg_auth_type", authTokenType);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Returned for the account manager to start from the caller's activity.
				result = new Bundle();
				result.putParcelable("intent", intent);	
			}
		}else{
			// A cached token is returned as is, without contacting the server.
			result = new Bundle();
			result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
			result.putString(AccountManager.KEY_AUTHTOKEN, authToken);	
		}
		return result;
	}

	@Override
	public final String getAuthTokenLabel(String authTokenType) {

		return null;
	}

	@Override
	public final Bundle hasFeatures(
			AccountAuthenticatorResponse response, Account account, String[] features) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final Bundle updateCredentials(
			AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {

		return null;
	}

	
	/**
	 * The base class's answer is passed through unchanged; this override only adds side effects.
	 */
	@Override
	public final Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account)
	        throws NetworkErrorException {
	  Bundle result = super.getAccountRemovalAllowed(response, account);
	  if (result != null) {
	    // Settings are wiped only on a direct answer: a boolean is present and there is no intent
	    // asking the user to confirm.
	    if (result.containsKey(AccountManager.KEY_BOOLEAN_RESULT) && !result.containsKey(AccountManager.KEY_INTENT)) {
	      final boolean removalAllowed = result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
	      if (removalAllowed) {
	        AppPreferences.getInstance().clearPreferences(context);
	        // Also clears this second preference file; commit writes synchronously, so the data is
	        // gone before the result is returned.
	        SharedPreferences settings = context.getSharedPreferences("com.welrarel.dialer.pref",Context.MODE_PRIVATE);
	      	settings.edit().clear().commit();
	      }
	    }
	  }
	  return result;
	}
}
