package com.welrarel.androiddialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.welrarel.Host;
import com.welrarel.data.AppPreferences;
import com.welrarel.simplecall.R;
import com.welrarel.sip.SipEngine;
import com.welrarel.sip.SipService;
import com.welrarel.utils.Methods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelrarelDialerActivityTest {

	Application app;
	SipService service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Host.installContacts();
	}

	/** Opens the dialer on the app's SipService and waits for the auth session's own error text. */
	WelrarelDialerActivity open() throws InterruptedException {
		service = Host.bindSipService();
		WelrarelDialerActivity dialer = Robolectric.buildActivity(WelrarelDialerActivity.class).setup().get();
		waitForStatus(dialer, "Network Error");
		return dialer;
	}

	static void waitForStatus(WelrarelDialerActivity dialer, String status) throws InterruptedException {
		for (int i = 0; i < 400 && !status.contentEquals(dialer.accountStatusView.getText()); i++) {
			Host.idle();
			Thread.sleep(25);
		}
		assertEquals(status, dialer.accountStatusView.getText().toString());
	}

	void register(WelrarelDialerActivity dialer) throws InterruptedException {
		service.setDialerState(SipEngine.DialerState.STATE_REGISTERED);
		waitForStatus(dialer, "Registered");
	}

	static void network(int type) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
	}

	static void type(WelrarelDialerActivity dialer, String number) {
		dialer.dialPad.setNumber(number);
		dialer.findViewById(R.id.dialer_button_call).performClick();
		Host.idle();
	}

	@Test
	public void openCopiesSettingsSeedsOperatorCodeAndShowsServiceState() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.user_name_key), "alice")
				.putString(app.getString(R.string.echo_cancel_key), "2").putFloat(app.getString(R.string.mic_gain_key), 2.5f).commit();
		WelrarelDialerActivity dialer = open();

		AppPreferences settings = AppPreferences.getExistingInstance();
		assertEquals("alice", settings.getUsername());
		assertEquals("2", settings.getEchoCancelMode());
		assertEquals(2, settings.getMicGain());
		assertEquals("3317", AccountPreference.getOperatorCode(app));
		assertEquals("3317", settings.getOutboundCode());

		register(dialer);
		assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(215));
	}

	@Test
	public void callButtonRoutesByNumberNetworkAndRegistration() throws Exception {
		WelrarelDialerActivity dialer = open();

		type(dialer, "");
		assertEquals(CallLogActivity.class.getName(), shadowOf(dialer).getNextStartedActivity().getComponent().getClassName());

		network(-1);
		type(dialer, "4420");
		assertEquals("Connect to Wifi", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());

		network(ConnectivityManager.TYPE_MOBILE);
		type(dialer, "4420");
		assertEquals("Continue Via Mobile Data", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());

		network(ConnectivityManager.TYPE_WIFI);
		type(dialer, "4420");
		assertEquals("Dialer is not registered yet", ShadowToast.getTextOfLatestToast());

		register(dialer);
		type(dialer, "4420");
		Intent call = lastBroadcast("com.welrarel.simplecall.incomming.call");
		assertEquals("4420", call.getStringExtra("dial-number"));
		assertFalse(call.getBooleanExtra("incomming-call", true));
		assertEquals(app.getPackageName(), call.getPackage());
	}

	Intent lastBroadcast(String action) {
		Intent found = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				found = intent;
			}
		}
		return found;
	}

	@Test
	public void operatorCodeDialStringPlacesNoCallOnFirstRun() throws Exception {
		WelrarelDialerActivity dialer = open();
		network(ConnectivityManager.TYPE_WIFI);
		register(dialer);
		ShadowAlertDialog.reset();

		type(dialer, "*#*#2#2#");

		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(lastBroadcast("com.welrarel.simplecall.incomming.call"));
	}

	@Test
	public void pickedContactAndTelLinkFillTheNumber() throws Exception {
		WelrarelDialerActivity dialer = open();

		dialer.findViewById(R.id.dialer_button_add).performClick();
		Intent chooser = shadowOf(dialer).getNextStartedActivity();
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		DialPadTest.installOneContact("7", "+44 20-7946 0000");
		shadowOf(dialer).receiveResult(chooser, android.app.Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(pick.getData(), "7")));

		assertEquals("442079460000", dialer.dialPad.getNumber());
		assertTrue(DialPadTest.lastCursor.isClosed());

		dialer.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.fromParts("tel", "+44 20-7946 0111", null)));
		assertEquals("442079460111", dialer.dialPad.getNumber());
	}

	@Test
	public void menuResultsReturnNumbersAndChangedSettingsReconnect() throws Exception {
		WelrarelDialerActivity dialer = open();

		shadowOf(dialer).clickMenuItem(R.id.menu_call_log);
		shadowOf(dialer).receiveResult(shadowOf(dialer).getNextStartedActivity(), android.app.Activity.RESULT_OK,
				new Intent().putExtra("log-data", "4420"));
		assertEquals("4420", dialer.dialPad.getNumber());

		shadowOf(dialer).clickMenuItem(R.id.menu_about);
		shadowOf(dialer).receiveResult(shadowOf(dialer).getNextStartedActivity(), android.app.Activity.RESULT_OK,
				new Intent().setData(Uri.parse("+44207 946-0700")));
		assertEquals("442079460700", dialer.dialPad.getNumber());

		AccountPreference.saveAccount(app, "alice", "secret");
		shadowOf(dialer).clickMenuItem(R.id.menu_account);
		Intent settings = shadowOf(dialer).getNextStartedActivity();
		assertEquals(AccountPreferenceAdvance.class.getName(), settings.getComponent().getClassName());
		shadowOf(dialer).receiveResult(settings, android.app.Activity.RESULT_OK,
				new Intent().putExtra(AccountPreference.PREF_CHANGED_EXTRA, true));
		assertEquals("Authenticating", dialer.accountStatusView.getText().toString());
		assertFalse(dialer.isFinishing());

		// an account without user and password closes the dialer
		AccountPreference.saveAccount(app, "", "");
		shadowOf(dialer).receiveResult(settings, android.app.Activity.RESULT_OK, new Intent());
		assertTrue(dialer.isFinishing());
	}

	@Test
	public void ivrMenuIsHiddenAndLocalNumberShowsOrBuysTheNumber() throws Exception {
		WelrarelDialerActivity dialer = open();
		RoboMenu menu = new RoboMenu(dialer);
		dialer.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menu_ivr).isVisible());
		assertFalse(menu.findItem(R.id.menu_local_number).isVisible());
		com.welrarel.androiddialer.AppPreferences.getInstance().setCountry(app, "United Kingdom");
		menu = new RoboMenu(dialer);
		dialer.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menu_local_number).isVisible());

		shadowOf(dialer).clickMenuItem(R.id.menu_local_number);
		assertEquals(PaymentSucessActivity.class.getName(), shadowOf(dialer).getNextStartedActivity().getComponent().getClassName());

		com.welrarel.androiddialer.AppPreferences.getInstance().setDidNumber(app, "442079460123");
		shadowOf(dialer).clickMenuItem(R.id.menu_local_number);
		assertEquals("UK Landline Number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void signOutClearsAccountAndCloses() throws Exception {
		AccountManager accounts = AccountManager.get(app);
		shadowOf(accounts).addAccount(new Account("alice", "com.welrarel.simplecall.account"));
		WelrarelDialerActivity dialer = open();
		register(dialer);
		Methods.getPreferences(app).edit().putBoolean("first_run", false).commit();

		shadowOf(dialer).clickMenuItem(R.id.menu_sign_out);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();

		assertFalse(Methods.getPreferences(app).contains("first_run"));
		assertEquals(0, accounts.getAccountsByType("com.welrarel.simplecall.account").length);
		assertEquals("", AppPreferences.getExistingInstance().getUsername());
		assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(215));
		assertTrue(dialer.isFinishing());
	}

	/** Back, then in the exit dialog: tick "remember" if asked, press the button. */
	static void exitDialog(WelrarelDialerActivity dialer, boolean remember, int button) {
		dialer.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) dialog.findViewById(R.id.remember_me)).setChecked(remember);
		dialog.getButton(button).performClick();
		Host.idle();
		ShadowAlertDialog.reset();
	}

	@Test
	public void backAsksRemembersTheChoiceAndThenExitsWithoutAsking() throws Exception {
		WelrarelDialerActivity dialer = open();
		exitDialog(dialer, true, AlertDialog.BUTTON_NEUTRAL);
		assertFalse(dialer.isFinishing());
		exitDialog(dialer, true, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("1", AccountPreferenceAdvance.getStringPref(app, R.string.exit_bhv_key));
		assertTrue(Methods.getPreferences(app).getBoolean("app_minimize", false));
		assertTrue(dialer.isFinishing());

		dialer = Robolectric.buildActivity(WelrarelDialerActivity.class).setup().get();
		dialer.onBackPressed();
		assertTrue(shadowOf(dialer).isTaskMovedToBack());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		AccountPreferenceAdvance.putStringPrefFor(app, app.getString(R.string.exit_bhv_key), "0");
		exitDialog(dialer, true, AlertDialog.BUTTON_POSITIVE);
		assertEquals("2", AccountPreferenceAdvance.getStringPref(app, R.string.exit_bhv_key));
		assertTrue(dialer.isFinishing());

		dialer = Robolectric.buildActivity(WelrarelDialerActivity.class).setup().get();
		dialer.onBackPressed();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(dialer.isFinishing());
	}
}
