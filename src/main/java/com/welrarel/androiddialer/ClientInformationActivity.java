/*
 * Address form shown before PayPal payment. When a stored name exists, it prefills from the saved
 * profile; otherwise it takes the first device account whose name matches the email pattern. After
 * that, the email and country fields are set from stored preferences and made non-editable. On
 * Next, required fields are validated and saved to AppPreferences, and the incoming intent with
 * all its extras is forwarded to PaypalPaymentActivity. Screen views and button presses are
 * reported to the app's analytics tracker.
 */
package com.welrarel.androiddialer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welrarel.application.WelrarelApplication;
import com.welrarel.application.WelrarelApplication.TrackerName;
import com.welrarel.paypal.PaypalPaymentActivity;
import com.welrarel.simplecall.R;
import com.welrarel.widgets.SEditText;

import java.util.regex.Pattern;

public class ClientInformationActivity extends SimpleCallBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_info);

		findViewById(R.id.next_btn).setOnClickListener(this);

		// The account scan runs only when no stored name exists, and the first account name that
		// matches the email pattern wins.
		if (!prefillFromProfile()) {
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			Account[] accounts = AccountManager.get(this).getAccounts();
			for (Account account : accounts) {
				if (emailPattern.matcher(account.name).matches()) {
					((SEditText) findViewById(R.id.email_address)).setText(account.name);
					break;
				}
			}
		}

		((SEditText) findViewById(R.id.country)).setText(AppPreferences.getInstance().getCountry(this));
		((SEditText) findViewById(R.id.country)).setKeyListener(null);
		((SEditText) findViewById(R.id.country)).setOnClickListener(null);
		((SEditText) findViewById(R.id.email_address)).setText(AppPreferences.getInstance().getPaypalEmail(this));
		((SEditText) findViewById(R.id.email_address)).setKeyListener(null);
		((SEditText) findViewById(R.id.email_address)).setOnClickListener(null);

		findViewById(R.id.next_btn).setOnClickListener(this);
	}

	/**
	 * A non-empty stored first name is the sole test; the other fields are copied even if they are
	 * empty, and the true result stops the account scan.
	 */
	private boolean prefillFromProfile() {
		boolean flag = false;

		if (!AppPreferences.getInstance().getName(this).isEmpty()) {
			((SEditText) findViewById(R.id.f_name)).setText(AppPreferences.getInstance().getName(this));
			((SEditText) findViewById(R.id.l_name)).setText(AppPreferences.getInstance().getClientLastname(this));
			((SEditText) findViewById(R.id.address)).setText(AppPreferences.getInstance().getAddress(this));
			((SEditText) findViewById(R.id.zip_code)).setText(AppPreferences.getInstance().getPostcode(this));
			((SEditText) findViewById(R.id.city)).setText(AppPreferences.getInstance().getCity(this));
			((SEditText) findViewById(R.id.email_address)).setText(AppPreferences.getInstance().getPaypalEmail(this));
			flag = true;
		}

		return flag;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Sent on every onStart, so returning from the payment screen records another view.
		Tracker t = ((WelrarelApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);
		t.setScreenName("Address Screen");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onBackPressed() {
		// The event is sent after super.onBackPressed, which normally finishes the activity; the
		// tracker call still runs.
		super.onBackPressed();
		Tracker t = ((WelrarelApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
				.setCategory("Address")
				.setAction("Back button pressed")
				.build());
	}

	@Override
	public void onClick(View v) {
		// Required fields, in order: first name, last name, address, zip code, city; email is not
		// checked here.
		if (v.getId() == R.id.next_btn) {
			if (TextUtils.isEmpty(((SEditText) findViewById(R.id.f_name)).getText())) {
				showAlert("Warning!", "Please enter first name.", true);
			} else if (TextUtils.isEmpty(((SEditText) findViewById(R.id.l_name)).getText())) {
				showAlert("Warning!", "Please enter last name.", true);
			} else if (TextUtils.isEmpty(((SEditText) findViewById(R.id.address)).getText())) {
				showAlert("Warning!", "Please enter address.", true);
			} else if (TextUtils.isEmpty(((SEditText) findViewById(R.id.zip_code)).getText())) {
				showAlert("Warning!", "Please enter zip code.", true);
			} else if (TextUtils.isEmpty(((SEditText) findViewById(R.id.city)).getText())) {
				showAlert("Warning!", "Please enter city.", true);
			}
			else {

				Tracker t = ((WelrarelApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder()
						.setCategory("Address Screen")
						.setAction("Next button pressed")
						.build());

				// Values are saved before leaving, because later screens such as
				// CardHolderDetailsActivity rebuild customer details from these preferences.
				AppPreferences.getInstance().setName(this, ((SEditText) findViewById(R.id.f_name)).getText().toString());
				AppPreferences.getInstance().setClientLastname(this, ((SEditText) findViewById(R.id.l_name)).getText().toString());
				AppPreferences.getInstance().setAddress(this, ((SEditText) findViewById(R.id.address)).getText().toString());
				AppPreferences.getInstance().setPostcode(this, ((SEditText) findViewById(R.id.zip_code)).getText().toString());
				AppPreferences.getInstance().setCity(this, ((SEditText) findViewById(R.id.city)).getText().toString());
				AppPreferences.getInstance().setPaypalEmail(this, ((SEditText) findViewById(R.id.email_address)).getText().toString());

				AnalyticsTracker.getInstance(this).trackBillingInfo();
				startPaypalPayment();
			}
		}
	}

	/**
	 * Retargets the incoming intent, so extras such as total_value pass through unchanged; this
	 * activity is not finished, so back returns here.
	 */
	private void startPaypalPayment() {
		Intent intent = getIntent();
		intent.setClass(this, PaypalPaymentActivity.class);

		startActivity(intent);
	}

}
