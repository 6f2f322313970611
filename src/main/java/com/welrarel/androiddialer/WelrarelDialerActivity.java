/*
 * Runs the main dial-pad screen: it starts and binds the SIP service, copies stored account and
 * audio settings into the shared AppPreferences once the binding arrives, and then turns each
 * dialer state the service reports into status, balance and name text. State reaches the UI
 * through onStateChanged, onText and setStatusText, which all post to one Handler created in
 * onCreate, so updates run on the main thread in arrival order. Calls are not placed here
 * directly: placeCall checks the number, connectivity, Wi-Fi and the registered flag, then sends
 * an in-app broadcast carrying the number. The registered field is written only by posted state
 * updates and gates dialing and balance refreshes. Menu items, the back key and activity results
 * drive the settings, call log, sign-out and exit flows.
 */
package com.welrarel.androiddialer;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welrarel.application.WelrarelApplication;
import com.welrarel.auth.BalanceTask;
import com.welrarel.auth.ResponseParser;
import com.welrarel.auth.SimpleCallTask;
import com.welrarel.auth.VpnStatusCodes;
import com.welrarel.data.AppPreferences;
import com.welrarel.data.CallLogItem;
import com.welrarel.data.WelrarelDatabaseHelper;
import com.welrarel.listeners.TextListener;
import com.welrarel.simplecall.R;
import com.welrarel.sip.SipAccount;
import com.welrarel.sip.SipBinder;
import com.welrarel.sip.SipEngine;
import com.welrarel.sip.SipService;
import com.welrarel.utils.Methods;
import com.welrarel.utils.NetworkUtils;
import com.welrarel.utils.NumberListener;
import com.welrarel.utils.ReceiverRegistrar;

public class WelrarelDialerActivity extends SimpleCallActionBarActivity implements View.OnClickListener, TextListener
{
	/**
	 * Last state applied by the runnable in onStateChanged; onResume compares it with the
	 * service's current state to decide whether to apply that state again.
	 */
	SipEngine.DialerState dialerState;
	private LinearLayout callButton;
	DialPad dialPad;
	/**
	 * Null until onServiceConnected runs and again after a disconnect, so callers check it before
	 * use.
	 */
	SipService sipService;
	SipAccount accountState = null;
	TextView callStatusView, displayNameView, balanceView;
	public AudioManager audioManager;
	/**
	 * callInProgress is cleared in initViews and read to block settings, reconnect and IVR
	 * dialing, and to send volume keys to the voice-call stream.
	 */
	boolean pendingFlag, callInProgress;
	/**
	 * Stays -1 until initViews reads the real ringer mode; onDestroy restores it only when silent
	 * mode is enabled and it is no longer -1.
	 */
	private int savedRingerMode = -1;
	/**
	 * True after a REGISTERED state has been applied and false after any failing or in-progress
	 * state; placeCall refuses to dial while it is false.
	 */
	boolean registered = false;
	/**
	 * Dismissed on pause and whenever the state moves to registered, registering, authenticating
	 * or connecting.
	 */
	AlertDialog connectingDialog = null;
	String dialedNumber = "";
	private Handler handler;
	/**
	 * Wall-clock milliseconds stamped at the start of every placeCall, including empty numbers.
	 */
	private long lastDialTime = 0;
	/**
	 * Set just before finish() on the exit and sign-out paths; once true, onStateChanged drops
	 * every later state instead of posting it.
	 */
	boolean finishing = false;
	CheckBox rememberCheckBox;
	SharedPreferences prefs;
	/**
	 * Preference key read with default true, so a missing key counts as a first run.
	 */
	private final String firstRunKey = "first_run";
	/**
	 * While true, checkAccount, showWarningDialog and setStatusText skip the operator-code warning
	 * dialog.
	 */
	boolean firstRun = true;
	private final boolean sandboxMode = false;
	/**
	 * Compared with "3317" throughout to pick between two UI and balance branches; it is also
	 * stored as the operator code on a first run when none is saved.
	 */
	private final String operatorCode = "3317";
	/**
	 * Used by onNewIntent to show the duration of the most recent call.
	 */
	WelrarelDatabaseHelper callLogStore;
	private AlertDialog warningDialog;

	/**
	 * Registered in initViews and unregistered in onDestroy.
	 */
	private ReceiverRegistrar stateReceivers;
	/**
	 * Refreshed at each onResume; onResume re-applies the service state only while it is true.
	 */
	private boolean networkConnected;
	/**
	 * Holds the most recent no-network or no-Wi-Fi warning built by placeCall.
	 */
	private AlertDialog wifiDialog;

	/**
	 * Binding callback: setup that needs the service, such as copying settings and registering,
	 * waits until onServiceConnected fires.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		public void onServiceDisconnected(ComponentName name)
		{
			sipService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service)
		{
			sipService = ((SipBinder) service).getService();
			if(sipService != null)
			{
				// Set when a first run finds no stored operator code, so the fixed code is written
				// and registration is forced below to pick it up.
				boolean updateFromOCode = false;
				if(firstRun && TextUtils.isEmpty(AccountPreference.getOperatorCode(WelrarelDialerActivity.this)))
				{
					AccountPreference.setOperatorCode(WelrarelDialerActivity.this, operatorCode);
					updateFromOCode = true;
				}
				// Copies every stored account and audio preference into the AppPreferences
				// singleton. The float mic gain is cast to int, which truncates it, so 1.7f
				// becomes 1 and the 1.0f default becomes 1.
				AppPreferences settings = AppPreferences.getInstance(WelrarelDialerActivity.this);
				settings.setOutboundCode(AccountPreference.getStringPref(WelrarelDialerActivity.this, R.string.operator_code_key));
				settings.setUsername(AccountPreference.getStringPref(WelrarelDialerActivity.this, R.string.user_name_key));
				settings.setPassword(AccountPreference.getStringPref(WelrarelDialerActivity.this, R.string.password_key));
				settings.setPhoneNumber(AccountPreference.getStringPref(WelrarelDialerActivity.this, R.string.phone_num_key));
				settings.setSilentMode(AccountPreference.getBooleanPref(WelrarelDialerActivity.this, R.string.silent_mode_key));
				settings.setMicGain((int) AccountPreference.getFloatPref(WelrarelDialerActivity.this, R.string.mic_gain_key, 1.0f));
				settings.setAmplifyVoice(AccountPreference.getFloatPref(WelrarelDialerActivity.this, R.string.amplifier_key, 1.0f));
				settings.setAudioMode(AccountPreference.getStringPref(WelrarelDialerActivity.this, R.string.audio_mode_key));
				settings.setAgcEnabled(AccountPreference.getBooleanPref(WelrarelDialerActivity.this, R.string.auto_gain_key));
				settings.setNoiseSuppression(AccountPreference.getBooleanPref(WelrarelDialerActivity.this, R.string.noise_sup_key));
				settings.setEchoCancelMode(AccountPreference.getStringPref(WelrarelDialerActivity.this, R.string.echo_cancel_key));
				settings.setEnabled(AccountPreference.getBooleanPref(WelrarelDialerActivity.this, R.string.enable_bandwidth_key));
				settings.setBandwidth(AccountPreference.getStringPref(WelrarelDialerActivity.this, R.string.bandwidth_option_key));

				// prefs stays null until the service binds; handleExit and sign-out check it
				// before writing.
				prefs = Methods.getPreferences(WelrarelDialerActivity.this);

				// The account check runs only once the first-run flag has been stored as false;
				// with the key missing it defaults to true and the check is skipped.
				if(!prefs.getBoolean(firstRunKey, true))
					checkAccount();

				SipEngine.DialerState state = sipService.getState();
				// Applies the service's current state right away, using call id 0, so the status
				// views match before any later callback arrives.
				onStateChanged(state, 0);
				// Forces a register when the operator code was just written or the service is
				// already mid-authentication.
				if(updateFromOCode || state == SipEngine.DialerState.STATE_AUTHENTICATING)
				{
					sipService.register();
				}
			}
		}
	};

	/**
	 * Created lazily by phoneStateReceiver and removed from the telephony service in onDestroy.
	 */
	private CallStateListener2 phoneStateListener;

	private BroadcastReceiver phoneStateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The first PHONE_STATE broadcast registers one CallStateListener2 with the telephony
			// service; onDestroy removes it.
			if(phoneStateListener == null)
			{
				phoneStateListener = new CallStateListener2(WelrarelDialerActivity.this, context);
				telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		int flags = intent.getFlags();
		if((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
		{ // brought from background, exit now.
			finish();
		}else
		{
			// Lets the dialer window appear over a non-secure lock screen.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			setContentView(R.layout.home_layout);
			finishing = false;
			// The custom enter transition is applied only on API 18 and below.
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
				overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
			Intent serviceIntent = new Intent(this, SipService.class);
			// startService keeps the service running after unbind, and bindService with flags 0
			// does not create the service, so the start must come before the bind.
			startService(serviceIntent);
			bindService(serviceIntent, serviceConnection, 0);
			// initViews needs the content view set above because it looks up views, and it also
			// creates the Handler that later state callbacks post to.
			initViews();
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		Uri uri = intent.getData();
		if(uri != null && !uri.toString().isEmpty())
		{
			// Strips spaces, '+' and '-' from the number after the scheme. For example,
			// "tel:+44 20-1234" becomes "44201234".
			String uriText = uri.getSchemeSpecificPart().replace(" ", "").replace("+", "").replace("-", "");

			// The number is stored in the dial pad only when the dial pad already exists.
			if(dialPad != null)
				dialPad.setNumber(uriText);
		}
		// Each new intent refreshes the balance while registered, using SimpleCallTask for the
		// fixed operator code and BalanceTask with the stored code otherwise; the balance reaches
		// the screen through onText.
		if(registered)
		{
			if(operatorCode.equals("3317"))
			{
				balanceView.setText("Updating balance");
				new SimpleCallTask(this, this, 30000L).execute("");
			}else
			{
				new BalanceTask(this, this, AccountPreference.getOperatorCode(WelrarelDialerActivity.this)).execute("");
			}
		}
		// Shows the duration of the most recent logged call whenever one exists.
		if(callLogStore != null)
		{
			CallLogItem item = callLogStore.getLastCall();
			if(item != null)
				callStatusView.setText("Last call duration " + Methods.formatDuration(item.getDuration()));
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Each time the screen becomes visible it sends one screen-view hit to the app analytics
		// tracker.
		Tracker mTracker = ((WelrarelApplication) getApplication()).getTracker(WelrarelApplication.TrackerName.APP_TRACKER);
		mTracker.setScreenName("Dialpad Screen");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Each step throws if its setup never ran, as when onCreate finished early; the catch
		// swallows the first failure, and the steps after it do not run.
		try
		{
			// Restores the ringer mode read in initViews only when silent mode is enabled, since
			// that is the case where the mode could have been changed.
			if(AccountPreference.getBooleanPref(this, R.string.silent_mode_key) && savedRingerMode != -1)
				audioManager.setRingerMode(savedRingerMode);
			unregisterReceiver(phoneStateReceiver);
			if(phoneStateListener != null)
				((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			stateReceivers.unregister();
			unbindService(serviceConnection);
			dialPad.toneGenerator.release();
		}catch(Exception ignored)
		{
		}
	}

	@Override
	protected void onPause()
	{
		// A dialog still showing when the activity goes away would leak its window, so it is
		// dismissed whenever the activity leaves the foreground.
		if(connectingDialog != null)
			connectingDialog.dismiss();
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.voillodialer_menu, menu);
		// Under the fixed operator code the call-log item is renamed and the IVR item is hidden.
		if(operatorCode.equals("3317"))
		{
			menu.findItem(R.id.menu_call_log).setTitle("Recent calls");
			menu.findItem(R.id.menu_ivr).setVisible(false);
		}
		// Uses the fully qualified name because the imported AppPreferences is a different class.
		// The local-number item stays visible only when the country equals "United Kingdom"
		// exactly.
		if(!com.welrarel.androiddialer.AppPreferences.getInstance().getCountry(getApplicationContext()).equals("United Kingdom"))
			menu.findItem(R.id.menu_local_number).setVisible(false);
		return true;
	}

	final void resetStatus()
	{
	}

	@Override
	protected void onResume()
	{
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Records connectivity first, because the state re-apply further down depends on it.
		if(NetworkUtils.isNetworkConnected(manager))
		{
			networkConnected = true;
		}else
		{
			networkConnected = false;
		}
		try
		{
			// If ResponseParser throws, both name fields are cleared in the catch; the header name
			// is never touched under the fixed operator code.
			ResponseParser parser = ResponseParser.getInstance();
			if(!displayNameView.getText().toString().equals(parser.getDisplayName()) && !operatorCode.equals("3317"))
				displayNameView.setText(parser.getDisplayName());
			if(!dialPad.nameField.getText().toString().equals(parser.getDialerName()))
				dialPad.nameField.setText(parser.getDialerName());
		}catch(Exception e)
		{
			if(!operatorCode.equals("3317"))
				displayNameView.setText("");
			dialPad.nameField.setText("");
		}
		if(sipService != null)
		{
			// Reads the state before asking the service to refresh and re-applies it only when it
			// differs from the last applied one. For example, if the last applied state is
			// REGISTERED and the service now reports UNREGISTERED, onStateChanged(UNREGISTERED, 0)
			// runs.
			SipEngine.DialerState state = sipService.getState();
			sipService.refreshState();
			if(networkConnected && dialerState != state)
				onStateChanged(state, 0);
		}
		super.onResume();
	}

	private void handleExit()
	{
		// Stored exit choice: "1" moves the task to the back, "2" unregisters and finishes, and
		// any other value, including null or "0", shows the confirmation dialog.
		String action = AccountPreferenceAdvance.getStringPref(this, R.string.exit_bhv_key);
		// Simplifies to "neither 1 nor 2", so "0" and an unknown value such as "3" both reach the
		// dialog.
		if(action == null || action.equals("0") || !(action.equals("1") || action.equals("2")))
		{
			LayoutInflater li = getLayoutInflater();
			View view = li.inflate(R.layout.exit_dialog_layout, null);
			// Kept in a field so the button handlers can read whether it is checked when they are
			// clicked, not when the dialog is built.
			rememberCheckBox = (CheckBox) view.findViewById(R.id.remember_me);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WelrarelDialerActivity.this);
			alertDialogBuilder.setTitle("Confirmation");
			alertDialogBuilder.setView(view);
			alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if(rememberCheckBox.isChecked())
					{
						// Checking remember makes Yes store "2", so later back presses exit
						// without asking.
						AccountPreferenceAdvance.putStringPrefFor(WelrarelDialerActivity.this, getString(R.string.exit_bhv_key), "2");
					}
					if(sipService != null)
					{
						sipService.unregister();
					}
					if(prefs != null)
						prefs.edit().putBoolean("app_minimize", false).commit();
					finishing = true;
					finish();
					overridePendingTransition(R.anim.anim_exit_in, R.anim.anim_exit_out);
					Methods.cancelNotifications(sipService);
					dialog.dismiss();
				}
			});

			alertDialogBuilder.setNegativeButton("Minimize", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if(rememberCheckBox.isChecked())
					{
						// The remembered "1" later moves the task to the back, while this button
						// finishes the activity after setting app_minimize to true.
						AccountPreferenceAdvance.putStringPrefFor(WelrarelDialerActivity.this, getString(R.string.exit_bhv_key), "1");
					}
					if(prefs != null)
						prefs.edit().putBoolean("app_minimize", true).commit();
					finish();
					dialog.dismiss();
				}
			});
			alertDialogBuilder.setNeutralButton("Cancel", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			// Not cancelable, so the dialog closes only through one of its three buttons.
			alertDialogBuilder.setCancelable(false);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}else
		{
			if(action.equals("1"))
			{
				moveTaskToBack(true);
			}else if(action.equals("2"))
			{
				if(sipService != null)
					sipService.unregister();
				finishing = true;
				finish();
				overridePendingTransition(R.anim.anim_exit_in, R.anim.anim_exit_out);
				if(sipService != null)
					Methods.cancelNotifications(sipService);
			}
		}
	}

	private void showWarningDialog()
	{
		// Returns without a dialog while the first-run key is missing or true, or while firstRun
		// is still true.
		if(prefs.getBoolean(firstRunKey, true) || firstRun)
			return;
		// Dismisses a dialog that is already showing so at most one warning is on screen.
		if(warningDialog != null && warningDialog.isShowing())
		{
			warningDialog.dismiss();
			warningDialog = null;
		}
		View alertLayout = LayoutInflater.from(WelrarelDialerActivity.this).inflate(R.layout.opcode_promt_layout, null);
		final AlertDialog.Builder alert = new AlertDialog.Builder(WelrarelDialerActivity.this);
		alert.setTitle("Warning");
		alert.setView(alertLayout);
		alert.setInverseBackgroundForced(true);
		final EditText text = (EditText) alertLayout.findViewById(R.id.editTextDialogUserInput);
		alert.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Saves whatever code was typed and rebuilds the account from preferences. A valid
				// but incomplete account opens advanced settings for a result; a complete account,
				// or one with an invalid id, clears the status and registers.
				AccountPreference.setOperatorCode(WelrarelDialerActivity.this, text.getText().toString());
				accountState = AccountPreference.buildSipAccount(WelrarelDialerActivity.this);
				if(!accountState.isComplete() && accountState.isAccountIdValid())
				{
					Intent acctIntent = new Intent(WelrarelDialerActivity.this, AccountPreferenceAdvance.class);
					startActivityForResult(acctIntent, ACCOUNT_SETTINGS_REQUEST);
				}else
				{
					callStatusView.setText("");
					if(sipService != null)
						sipService.register();
				}
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.cancel();
				// Cancel finishes the dialer, so the screen cannot be used without entering a
				// code.
				finish();
			}
		});
		warningDialog = alert.create();
		warningDialog.show();
	}

	private void reconnect()
	{
		// Re-registration is refused during a call and only a toast is shown.
		if(!callInProgress)
		{
			callStatusView.setText("");
			if(sipService != null)
				sipService.register();
		}else
		{
			Toast.makeText(this, "Call in progress", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Each case ends with break, and the method then returns whatever the superclass returns
		// for the item.
		switch(item.getItemId())
		{
			case R.id.menu_account:
				// Settings is blocked during a call; its result comes back to onActivityResult
				// under ACCOUNT_SETTINGS_REQUEST.
				if(!callInProgress)
				{
					((WelrarelApplication) getApplication()).getTracker(WelrarelApplication.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("Dialpad").setAction("Settings menu item pressed").build());

					Intent intent = new Intent();
					intent.setClass(this, AccountPreferenceAdvance.class);
					startActivityForResult(intent, ACCOUNT_SETTINGS_REQUEST);
				}else
					Toast.makeText(this, "Call in progress", Toast.LENGTH_SHORT).show();
				break;
			case R.id.menu_reconnect:
				((WelrarelApplication) getApplication()).getTracker(WelrarelApplication.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("Dialpad").setAction("Reconnect menu item pressed").build());
				reconnect();
				break;
			case R.id.menu_call_log:
				startActivityForResult(new Intent(this, CallLogActivity.class), LOG_REQUEST);
				break;
			case R.id.menu_sign_out:
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WelrarelDialerActivity.this);
				alertDialogBuilder.setTitle("Confirmation");
				alertDialogBuilder.setMessage("Do you really want to sign out?");
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						((WelrarelApplication) getApplication()).getTracker(WelrarelApplication.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("Dialpad").setAction("Signout menu item pressed").build());

						dialog.dismiss();
						// Clears every stored preference and removes all accounts. Credentials in
						// the AppPreferences singleton are blanked only when the service is bound,
						// and app_minimize is written back to false after the clear.
						SharedPreferences.Editor editor = prefs.edit();
						editor.clear();
						editor.commit();
						Methods.removeAllAccounts(WelrarelDialerActivity.this);
						if(sipService != null)
						{
							sipService.unregister();
							AppPreferences.getExistingInstance().setUsername("");
							AppPreferences.getExistingInstance().setPassword("");
						}
						if(prefs != null)
							prefs.edit().putBoolean("app_minimize", false).commit();
						finishing = true;
						overridePendingTransition(R.anim.anim_exit_in, R.anim.anim_exit_out);
						Methods.cancelNotifications(sipService);
						editor.commit();
						finish();
					}
				});
				alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				alertDialogBuilder.create().show();
				break;
			case R.id.menu_about:
				((WelrarelApplication) getApplication()).getTracker(WelrarelApplication.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("Dialpad").setAction("About menu item pressed").build());
				startActivityForResult(new Intent(this, AboutActivity.class), ABOUT_REQUEST);
				break;
			case R.id.menu_add_credit:
				((WelrarelApplication) getApplication()).getTracker(WelrarelApplication.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("Dialpad").setAction("AddCredit menu item pressed").build());
				startActivity(new Intent(this, PaymentProcessActivity.class));
				break;
			case R.id.menu_ivr:
				// The IVR number comes from ResponseParser; if it throws, number stays null and
				// only a toast is shown.
				String number = null;
				if(!callInProgress)
				{
					try
					{
						ResponseParser parser = ResponseParser.getInstance();
						number = parser.getIvrNumber();
					}catch(Exception ignored)
					{
					}
					if(number != null)
					{
						dialPad.setNumber(number);
						placeCall(number);
					}else
					{
						Toast.makeText(this, "IVR number is not available", Toast.LENGTH_SHORT).show();
					}
				}else
					Toast.makeText(this, "Call in progress", Toast.LENGTH_SHORT).show();
				break;
			case R.id.menu_local_number:
				((WelrarelApplication) getApplication()).getTracker(WelrarelApplication.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("Dialpad").setAction("LocalNumber menu item pressed").build());

				// Shows the stored landline number when there is one; otherwise it opens the
				// payment-success screen with from_dialer_screen set.
				if(!TextUtils.isEmpty(com.welrarel.androiddialer.AppPreferences.getInstance().getDidNumber(this)))
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setTitle("UK Landline Number");
					dialog.setMessage("Your simplecall UK Landline Number is " + com.welrarel.androiddialer.AppPreferences.getInstance().getDidNumber(this));
					dialog.setNeutralButton("Ok", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					dialog.create().show();
				}else
				{
					startActivity(new Intent(this, PaymentSucessActivity.class).putExtra("from_dialer_screen", true));
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void dialNumber(String number)
	{
		placeCall(number);
	}

	/**
	 * Checks run in order: an empty or null number opens the call log, no network shows a settings
	 * prompt, the fixed operator code without Wi-Fi asks before using mobile data, and an
	 * unregistered dialer shows a toast. Only when registered and the service reports REGISTERED
	 * is the call broadcast; if the service is null or in another state, nothing happens.
	 */
	private void placeCall(final String num)
	{
		lastDialTime = System.currentTimeMillis();
		if(num == null || num.length() == 0)
		{
			startActivityForResult(new Intent(this, CallLogActivity.class), LOG_REQUEST);
		}else
		{
			if(!NetworkUtils.isNetworkConnected((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)))
			{
				android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
				alertDialogBuilder.setTitle("Warning");
				alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				}).setPositiveButton("Connect to Wifi", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Both Connect to Wifi buttons open the general settings screen, not a
						// Wi-Fi page.
						Intent wifiIntent = new Intent(Settings.ACTION_SETTINGS);
						startActivity(wifiIntent);
						dialog.cancel();
					}
				});
				wifiDialog = alertDialogBuilder.create();
				wifiDialog.show();
			}else if(operatorCode.equals("3317") && !NetworkUtils.isWifiConnected((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)))
			{
				// wifi not present, warn the user first
				android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
				alertDialogBuilder.setTitle("Warning");
				alertDialogBuilder.setMessage("Your wifi is not connected. Carrier charges may apply for calling via mobile data. Do you want to continue?").setCancelable(true).setPositiveButton("Continue Via Mobile Data", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// Continuing over mobile data sends the same in-app call broadcast as the
						// registered branch, without checking the registered flag or the service
						// state.
						Intent call = new Intent("com.welrarel.simplecall.incomming.call");
						call.putExtra("incomming-call", false);
						call.putExtra("dial-number", num);
						call.setPackage(getPackageName());
						sendBroadcast(call);
						dialog.cancel();
					}
				}).setNegativeButton("Connect to Wifi", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Intent wifiIntent = new Intent(Settings.ACTION_SETTINGS);
						startActivity(wifiIntent);
						dialog.cancel();
					}
				});
				wifiDialog = alertDialogBuilder.create();
				wifiDialog.show();
			}else if(!registered)
			{
				Toast.makeText(this, "Dialer is not registered yet", Toast.LENGTH_SHORT).show();
			}else if(sipService != null && sipService.getState() == SipEngine.DialerState.STATE_REGISTERED && registered)
			{
				Intent call = new Intent("com.welrarel.simplecall.incomming.call");
				call.putExtra("incomming-call", false);
				call.putExtra("dial-number", num);
				// only this app's receiver gets the number
				call.setPackage(getPackageName());
				sendBroadcast(call);
			}
		}
	}

	/**
	 * Must run after setContentView; it binds views, builds the dial pad, creates the Handler and
	 * the call-log store, registers both receiver groups and records the current ringer mode.
	 */
	private void initViews()
	{
		((TextView) findViewById(R.id.dial_text_1)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		((TextView) findViewById(R.id.dial_text_2)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		((TextView) findViewById(R.id.dial_text_3)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		((TextView) findViewById(R.id.dial_text_4)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		((TextView) findViewById(R.id.dial_text_5)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		((TextView) findViewById(R.id.dial_text_6)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		((TextView) findViewById(R.id.dial_text_7)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		((TextView) findViewById(R.id.dial_text_8)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		((TextView) findViewById(R.id.dial_text_9)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		balanceView = (TextView) findViewById(R.id.balance_status);
		callInProgress = false;

		// The lookup listener shows the matched contact name in the status line, or clears it when
		// the name is null.
		dialPad = new DialPad(this, null, new NumberListener()
		{
			public void onLookupResult(String number, String name)
			{
				if(name != null)
					callStatusView.setText(name);
				else
					callStatusView.setText("");
			}
		});

		callButton = (LinearLayout) findViewById(R.id.dialer_button_call);
		callButton.setOnClickListener(this);
		callButton.setEnabled(true);

		callStatusView = (TextView) findViewById(R.id.call_status);

		displayNameView = (TextView) findViewById(R.id.display_name);
		displayNameView.setSelected(true);
		dialPad.nameField.setSelected(true);
		handler = new Handler();
		callLogStore = new WelrarelDatabaseHelper(this);
		// The first phone-state broadcast to arrive installs the call-state listener.
		registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		accountState = AccountPreference.buildSipAccount(this);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		savedRingerMode = audioManager.getRingerMode();
		stateReceivers = new ReceiverRegistrar(this);
		stateReceivers.register();
		// Under the fixed operator code the header shows a two-colour wordmark instead of the
		// parsed display name, which is why later code leaves displayNameView alone in that case.
		if(operatorCode.equals("3317"))
		{
			SpannableString s1 = Methods.colorText("simple", "#0054A5");
			SpannableString s2 = Methods.colorText("call", "#00ADEE");
			displayNameView.setText(TextUtils.concat(s1, s2));
		}
	}

	final void checkAccount()
	{
		accountState = AccountPreference.buildSipAccount(this);
		// An invalid account id shows the operator-code warning unless firstRun is still true.
		if(!accountState.isAccountIdValid())
		{
			if(!firstRun)
				showWarningDialog();
		}else if(!accountState.isComplete())
		{
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		// A non-null audioManager means initViews ran, so savedRingerMode already holds a mode
		// read from the device. The method runs on the garbage collector's thread at no fixed
		// time.
		if(audioManager != null)
		{
			audioManager.setRingerMode(savedRingerMode);
			audioManager.setSpeakerphoneOn(false);
		}
		super.finalize();
	}

	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.dialer_button_call:
				if(dialPad != null && dialPad.getNumber() != null && dialPad.getNumber().length() > 0)
				{
					// This exact dial-pad string opens the operator-code prompt instead of
					// dialing.
					if(dialPad.getNumber().equals("*#*#2#2#"))
					{
						showWarningDialog();
					}else
					{
						dialNumber(dialPad.getNumber());
					}
				}else
					dialNumber(dialPad.getNumber());
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// The superclass is not called, so back never finishes the activity directly; handleExit
		// decides.
		handleExit();
	}

	/**
	 * Distinct request codes that onActivityResult uses to tell the results apart.
	 */
	private static final int LOG_REQUEST = 451;
	private static final int ACCOUNT_SETTINGS_REQUEST = 5142;
	private static final int ABOUT_REQUEST = 5140;
	private static final int PICK_CONTACT_REQUEST = 125;

	@Override
	protected void onActivityResult(int reqCode, int result, Intent data)
	{
		// Any request code not matched below, including ACCOUNT_SETTINGS_REQUEST or ABOUT_REQUEST
		// with null data, falls through to the superclass.
		if(reqCode == PICK_CONTACT_REQUEST)
		{
			if(data != null)
				dialPad.fillFromContact(data);
		}else if(reqCode == ACCOUNT_SETTINGS_REQUEST && data != null)
		{
			boolean changed = data.getBooleanExtra(AccountPreference.PREF_CHANGED_EXTRA, false);
			accountState = AccountPreference.buildSipAccount(this);
			// A changed and complete account shows Authenticating and re-registers; an incomplete
			// account finishes the dialer, since it cannot run without one.
			if(changed && accountState.isComplete())
			{
				callStatusView.setText("");
				accountStatusView.setText(Methods.colorText("Authenticating", "#999900"));
				reconnect();
			}
			if(accountState == null || !accountState.isComplete())
			{
				finish();
			}
		}else if(reqCode == LOG_REQUEST)
		{
			if(data != null)
				dialPad.setNumber(data.getStringExtra("log-data"));
		}else if(reqCode == ABOUT_REQUEST && data != null)
		{
			Uri dialUri = data.getData();
			if(dialUri != null && !dialUri.toString().isEmpty())
			{
				String uri = dialUri.toString();
				// Unlike onNewIntent, this strips the whole URI string, scheme included, so
				// "tel:+44 20" becomes "tel:4420".
				String uriText = uri.replace(" ", "").replace("+", "").replace("-", "");

				if(dialPad != null)
					dialPad.setNumber(uriText);
			}
		}else
		{
			super.onActivityResult(reqCode, result, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean processed = false;
		// During a call the volume keys adjust the voice-call stream and are consumed; otherwise
		// the default key handling applies.
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP && callInProgress)
		{
			audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			processed = true;
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && callInProgress)
		{
			audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			processed = true;
		}else
		{
			processed = super.onKeyDown(keyCode, event);
		}

		return processed;
	}

	/**
	 * The finishing check happens at call time, so a runnable queued before finishing was set
	 * still runs. callId is not read.
	 */
	public void onStateChanged(final SipEngine.DialerState state, final int callId)
	{
		if(finishing)
			return; // activity is finishing
		handler.post(new Runnable()
		{
			public void run()
			{
				dialerState = state;

				if(state == SipEngine.DialerState.STATE_REGISTERED)
				{
					if(connectingDialog != null)
						connectingDialog.dismiss();
					// Balance is fetched only on the first change into REGISTERED, so repeated
					// REGISTERED reports don't start new tasks. The fixed code uses SimpleCallTask
					// with 0L here, against 30000L in onNewIntent.
					if(!registered)
					{
						if(operatorCode.equals("3317"))
						{
							new SimpleCallTask(WelrarelDialerActivity.this, WelrarelDialerActivity.this, 0L).execute("");
						}else
						{
							new BalanceTask(WelrarelDialerActivity.this, WelrarelDialerActivity.this, AccountPreference.getOperatorCode(WelrarelDialerActivity.this)).execute("");
						}
					}
					registered = true;

					accountStatusView.setText("Registered");
					// The REGISTERED notification is passed the service as its context, and the
					// other states pass the activity.
					Methods.showNotification(sipService, "Registered", dialPad.getNumber());
				}else if(state == SipEngine.DialerState.STATE_CALL_END)
				{
					// nothing to update when a call ends
				}else if(state == SipEngine.DialerState.STATE_FORBIDDEN)
				{
					// FORBIDDEN and UNREGISTERED hide the balance; only onText makes it visible
					// again.
					balanceView.setVisibility(View.INVISIBLE);
					accountStatusView.setText("Unregistered");
					registered = false;
					callStatusView.setText("Incorrect user name or password");
					Methods.showNotification(WelrarelDialerActivity.this, "Unregistered", dialPad.getNumber());
				}else if(state == SipEngine.DialerState.STATE_NO_NETWORK)
				{
					registered = false;
					Methods.showNotification(WelrarelDialerActivity.this, "Unregistered", dialPad.getNumber());
					resetStatus();
					accountStatusView.setText("No Network");
				}else if(state == SipEngine.DialerState.STATE_UNREGISTERED)
				{
					balanceView.setVisibility(View.INVISIBLE);
					registered = false;
					accountStatusView.setText("Unregistered");
					Methods.showNotification(WelrarelDialerActivity.this, "Unregistered", dialPad.getNumber());
				}else if(state == SipEngine.DialerState.STATE_REGISTERING)
				{
					registered = false;
					if(connectingDialog != null)
						connectingDialog.dismiss();
					// During a call the account status keeps its old text instead of showing
					// Registering.
					if(!callInProgress)
						accountStatusView.setText("Registering");
					callStatusView.setText("");
				}else if(state == SipEngine.DialerState.STATE_RINGING)
				{
				}else if(state == SipEngine.DialerState.STATE_AUTHENTICATING)
				{
					registered = false;
					if(connectingDialog != null)
						connectingDialog.dismiss();
					accountStatusView.setText("Authenticating");
					callStatusView.setText("");
				}else if(state == SipEngine.DialerState.STATE_CONNECTING)
				{
					registered = false;
					if(connectingDialog != null)
						connectingDialog.dismiss();
					// On CONNECTING the name fields are refreshed from ResponseParser, and the
					// header name is skipped under the fixed operator code.
					ResponseParser parser = ResponseParser.getInstance();
					if(!operatorCode.equals("3317"))
						displayNameView.setText(parser.getDisplayName());
					dialPad.nameField.setText(parser.getDialerName());
					accountStatusView.setText("Connecting");
					callStatusView.setText("");
				}else if(state == SipEngine.DialerState.STATE_NETWORK_ERROR)
				{
					registered = false;
					accountStatusView.setText("Network Error");
					callStatusView.setText("");
					Methods.showNotification(WelrarelDialerActivity.this, "Unregistered", dialPad.getNumber());
				}
			}
		});
	}

	@Override
	public void onText(final String message)
	{
		// Posted so the text is applied on the main thread in order with queued state updates.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				balanceView.setVisibility(View.VISIBLE);
				balanceView.setText(message);
			}
		});
	}

	public void handleCode(String code)
	{
		// Only "NVC" has an effect: it re-registers when the service is bound; every other code is
		// ignored.
		if(code.equals("NVC"))
		{
			if(sipService != null)
				sipService.register();
		}
	}

	public void setStatusText(final String text)
	{
		// Posted like onStateChanged, so a state posted before this text can't overwrite it.
		handler.post(new Runnable()
		{
			public void run()
			{
				accountStatusView.setText(text);
				if(!firstRun)
				{
					// When not on a first run, a status text equal to the first VpnStatusCodes
					// message also opens the operator-code warning.
					if(text.equals(VpnStatusCodes.messages[0]))
						showWarningDialog();
				}
			}
		});
	}

}
