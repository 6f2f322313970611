/*
 * Handles sign-in: it checks the entered id and password, sends them with LoginTask, and gets the
 * reply back through serverResponse. On success it saves the reply's profile values to
 * AppPreferences, registers a device account with AccountManager and reloads the bound
 * SipService's account. If the reply reports a rate sheet version newer than the stored one, it
 * first downloads the sheet with GetRateSheetTask and writes it to the database on a worker
 * thread. Either way it then picks the next screen, or it returns an account result when opened
 * from settings.
 */
package com.welrarel.androiddialer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welrarel.application.WelrarelApplication;
import com.welrarel.data.WelrarelDatabaseHelper;
import com.welrarel.requesttask.GetRateSheetTask;
import com.welrarel.requesttask.LoginTask;
import com.welrarel.requesttask.ResponseObject;
import com.welrarel.requesttask.ServerResponseListener;
import com.welrarel.response.GetRateSheetResponse;
import com.welrarel.response.LoginResponse;
import com.welrarel.response.ResponseValidation;
import com.welrarel.simplecall.R;
import com.welrarel.sip.SipBinder;
import com.welrarel.sip.SipService;

public class LoginActivity extends SimpleCallBaseActivity implements
		ServerResponseListener
{
	/**
	 * The account id field is read again after the reply arrives, for the account name and for the
	 * verification screen's phone extra.
	 */
	EditText accountIdField, passwordField;
	/**
	 * True when started with the "from_settings" extra. In that case a successful login returns
	 * RESULT_OK with the account extras instead of opening another screen.
	 */
	boolean fromSettings;
	// The login reply's account extras and rate sheet version, read again when the rate sheet arrives.
	final Intent intent = new Intent();
	/**
	 * Holds the reply's rate sheet version between the login callback and the rate sheet callback.
	 */
	int rateSheetVersion;

	/**
	 * Stays null until the binding completes, and again after a disconnect, so callers must check
	 * it before use.
	 */
	SipService sipService = null;
	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			sipService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder serviceAdd)
		{
			sipService = ((SipBinder) serviceAdd).getService();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// The service is started before it is bound, so it keeps running after this activity
		// unbinds. Binding with flag 0 does not create the service by itself.
		Intent intent = new Intent(this, SipService.class);
		this.startService(intent);
		bindService(intent, serviceConnection, 0);

		accountIdField = (EditText) findViewById(R.id.account_id_et);
		passwordField = (EditText) findViewById(R.id.pass_et);

		fromSettings = getIntent().getBooleanExtra("from_settings", false);

		findViewById(R.id.submit_Button).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// A different account id than the stored one clears all saved preferences
						// before the new login, so values from the previous user don't carry over.
						if (!accountIdField
								.getText()
								.toString()
								.equals(AppPreferences.getInstance()
										.getAccountName(LoginActivity.this)))
						{
							AppPreferences.getInstance().clearPreferences(
									LoginActivity.this);
						}

						((WelrarelApplication) getApplication()).getTracker(
								WelrarelApplication.TrackerName.APP_TRACKER).send(
								new HitBuilders.EventBuilder().setCategory("Login")
										.setAction("Login Button Pressed").build());

						attemptLogin(accountIdField.getText().toString(),
								passwordField.getText().toString());
					}
				});

		findViewById(R.id.forgot_id_tv).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						((WelrarelApplication) getApplication()).getTracker(
								WelrarelApplication.TrackerName.APP_TRACKER).send(
								new HitBuilders.EventBuilder().setCategory("Login")
										.setAction("Forgot Button Pressed").build());
						openForgotId();

					}
				});

		findViewById(R.id.signup_tv).setOnClickListener(
				new View.OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{
						openSignup();

					}
				});

		// Every existing account of this type is removed on each creation. Only the login that
		// succeeds next registers a new one.
		removeAccounts();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Tracker mTracker = ((WelrarelApplication) getApplication())
				.getTracker(WelrarelApplication.TrackerName.APP_TRACKER);
		mTracker.setScreenName("login Screen");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	private void removeAccounts()
	{
		AccountManager mAccountManager = AccountManager.get(this);
		Account[] accounts = mAccountManager
				.getAccountsByType("com.welrarel.simplecall.account");

		for (int i = 0; i < accounts.length; i++)
		{
			mAccountManager.removeAccount(accounts[i], null, null);
		}
	}

	/**
	 * The login screen finishes when sign-up opens. The forgot-id screen leaves it on the back
	 * stack.
	 */
	final void openSignup()
	{
		Intent signupIntent = new Intent(this, SignupActivity.class);
		startActivity(signupIntent);
		finish();
	}

	final void openForgotId()
	{
		Intent forgotIdIntent = new Intent(this, ForgotIdActivity.class);
		startActivity(forgotIdIntent);
	}

	/**
	 * A blank or whitespace-only id or password shows a warning and sends no request. The id is
	 * checked first, so an empty form only warns about the id.
	 */
	final void attemptLogin(String username, String password)
	{
		if (username == null || username.trim().length() == 0)
		{
			showAlert("Warning!", "Please enter account id", true);
			return;
		}
		else if (password == null || password.trim().length() == 0)
		{
			showAlert("Warning!", "Please enter password", true);
			return;
		}
		else
		{
			new LoginTask(this, this, username, password).execute();
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			unbindService(serviceConnection);
		}
		catch (Exception e)
		{
		}

		super.onDestroy();
	}

	/**
	 * Called back for both LoginTask and GetRateSheetTask; the request id tells them apart. A
	 * reply whose status is false is ignored without any message.
	 */
	@Override
	public void serverResponse(ResponseObject object)
	{
		if (object.getRequestID() == LoginTask.LOGIN_REQUEST)
		{
			if (object.getStatus())
			{
				final LoginResponse response = (LoginResponse) object.getData();

				if (response.getStatusCode() == ResponseValidation.Success)
				{
					AppPreferences.getInstance().setApiToken(this,
							response.getApiToken());
					AppPreferences.getInstance().setCurrency(this,
							response.getCurrency());
					AppPreferences.getInstance().setUserFlag(this,
							response.getUserFlag());
					AppPreferences.getInstance().setUserVerified(this,
							response.getUserVerified());
					AppPreferences.getInstance().setCountry(this,
							response.getCountry());
					AppPreferences.getInstance().setAgentId(this,
							response.getAgentId());
					// Only the pin and password from the reply go to AccountPreference; the rest
					// go to AppPreferences.
					AccountPreference.saveAccount(this, response.getPin(),
							response.getPassword());
					AppPreferences.getInstance().setDidNumber(this, response.getDestinationNumber());
					AppPreferences.getInstance().setEmail(this, response.getEmail());
					AppPreferences.getInstance().setNoOfPayment(this, response.getNoOfPayment());

					// These extras are kept in the field so the rate sheet path can hand them back
					// as the authenticator result later.
					intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountIdField.getText()
							.toString());
					intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE,
							"com.welrarel.simplecall.account");
					intent.putExtra(AccountManager.KEY_AUTHTOKEN,
							response.getApiToken());
					intent.putExtra(
							"param_pass",
							passwordField
									.getText().toString());
					String accName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
					String accountPassword = intent.getStringExtra("param_pass");

					final Account account = new Account(accName, intent
							.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
					AccountManager accManager = AccountManager.get(this);
					String authtoken = intent
							.getStringExtra(AccountManager.KEY_AUTHTOKEN);
					// The account is stored with the typed password, and the reply's api token is
					// stored under token type "simplecall".
					accManager.addAccountExplicitly(account, accountPassword,
							null);
					accManager.setAuthToken(
							account,
							"simplecall",
							authtoken);
					
					accManager.setPassword(account, accountPassword);

					AnalyticsTracker.getInstance(LoginActivity.this)
							.trackLogin();

					// If the service has not connected yet, no reload happens here.
					if (sipService != null)
					{
						sipService.reloadAccount();
					}

					// Example: reply version 5 and stored version 4 starts a download. Stored
					// version 5 or higher skips it and goes straight to navigation.
					if (response.getRateSheetVersion() > AppPreferences
							.getInstance().getRateSheetVersion(this))
					{
						GetRateSheetTask getRateSheetTask = new GetRateSheetTask(
								LoginActivity.this, LoginActivity.this,
								AppPreferences.getInstance().getCurrency(
										LoginActivity.this));
						// The new version is stored only once the sheet is in the table, so a
						// failed download is tried again at the next login.
						rateSheetVersion = response.getRateSheetVersion();
						getRateSheetTask.execute();
					}
					else
					{
						// A payment count that is empty or "0" leads to the welcome screen; any
						// other value opens the dialer. This path does not check whether the user
						// is verified.
						if (!fromSettings)
						{
								String noOfPayment = AppPreferences.getInstance().getNoOfPayment(this);
    							if(!TextUtils.isEmpty(noOfPayment) && !noOfPayment.equals("0")) {
    								startActivity(new Intent(LoginActivity.this,
    										WelrarelDialerActivity.class));
    							} else {
        							startActivity(new Intent(this, WelcomeActivity.class));
    							}
							finish();
						}
						else
						{
							setAccountAuthenticatorResult(intent.getExtras());
							setResult(RESULT_OK,
									intent);
							finish();
						}
					}
				}
				else
				{
					// Dismissing the server's error message sets RESULT_CANCELED but keeps the
					// screen open so the user can retry.
					showAlertWithListener("Warning!",
							response.getStatusMsg(), true,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();
									Intent intent = new Intent();
									setResult(RESULT_CANCELED, intent);
								}
							});
				}
			}
		}
		else if (object.getRequestID() == GetRateSheetTask.GET_RATE_SHEET_REQUEST)
		{
			if (object.getStatus())
			{
				final GetRateSheetResponse response = (GetRateSheetResponse) object.getData();

				if (response.getStatusCode() == ResponseValidation.Success)
				{
					// The dialog is non-cancelable while the old rate sheet rows are cleared and
					// the new list is inserted.
					final ProgressDialog dialog = ProgressDialog.show(this,
							"", "Please wait...", true);

					Thread thread = new Thread()
					{
						@Override
						public void run()
						{
							WelrarelDatabaseHelper dbHelper = new WelrarelDatabaseHelper(
									LoginActivity.this);
							// The table is cleared before the insert, so it holds only the new
							// sheet.
							dbHelper.clearRateSheet();
							dbHelper.insertRateSheet(response.getRateSheetList());
							AppPreferences.getInstance().setRateSheetVersion(LoginActivity.this, rateSheetVersion);
							dialog.dismiss();
							// Unlike the direct path, this one sends unverified users to
							// VerificationActivity with the entered id as "S_PHONE". Verified
							// users are routed by payment count as before.
							if (fromSettings)
							{
								setAccountAuthenticatorResult(intent.getExtras());
								setResult(RESULT_OK, intent);
							}
							else if (AppPreferences.getInstance()
									.isUserVerified(LoginActivity.this))
							{
								String noOfPayment = AppPreferences.getInstance().getNoOfPayment(LoginActivity.this);
    							if(!TextUtils.isEmpty(noOfPayment) && !noOfPayment.equals("0")) {
    								startActivity(new Intent(LoginActivity.this,
    										WelrarelDialerActivity.class));
    							} else {
        							startActivity(new Intent(LoginActivity.this, WelcomeActivity.class));
    							}
							}
							else
							{
								startActivity(new Intent(LoginActivity.this,
										VerificationActivity.class).putExtra("S_PHONE", accountIdField.getText().toString()));
							}

							finish();
						}
					};
					thread.start();

				}
				else
				{
					showAlert("Warning!", response.getStatusMsg(), true);
				}
			}
		}

	}

}
