/*
 * Collects a phone number and email, registers the user with the server, and routes to
 * verification. onCreate fills the country spinner and code label from the SIM country and
 * prefills the email from device accounts. onSubmit normalizes the number, validates both fields,
 * saves the email and asks for confirmation before startSignup runs SignupTask. serverResponse
 * gets the signup reply and, when the server's rate sheet is newer than the stored one, the
 * GetRateSheetTask reply; the fields fullPhoneNumber and rateSheetVersion carry values between
 * these callbacks. On signup success it stores credentials and one device account for the number,
 * then opens VerificationActivity directly or after the rate sheet is saved.
 */
package com.welrarel.androiddialer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welrarel.application.WelrarelApplication;
import com.welrarel.application.WelrarelApplication.TrackerName;
import com.welrarel.data.WelrarelDatabaseHelper;
import com.welrarel.requesttask.GetRateSheetTask;
import com.welrarel.requesttask.ResponseObject;
import com.welrarel.requesttask.ServerResponseListener;
import com.welrarel.requesttask.SignupTask;
import com.welrarel.response.GetRateSheetResponse;
import com.welrarel.response.ResponseValidation;
import com.welrarel.response.SignupResponse;
import com.welrarel.simplecall.R;
import com.welrarel.utils.CountryListAdapter;
import com.welrarel.utils.Logger;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SignupActivity extends SimpleCallBaseActivity  implements ServerResponseListener{

	private Spinner countrySpinner;
	CountryListAdapter countryAdapter;
	/**
	 * Country code plus number without leading zeros, built in onSubmit; later used in the
	 * confirmation text, as the account name, to choose which accounts to remove, and as the
	 * S_PHONE extra.
	 */
	String fullPhoneNumber;
	private String phoneNumber;
	private String countryCode;
	/**
	 * Server rate sheet version kept from the signup reply until the rate sheet reply is written
	 * to the database.
	 */
	private int rateSheetVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);

		// Empty when no CountryCodes row matches the SIM country ISO.
		String defaultCountryCode = detectCountryCode();


		((TextView)findViewById(R.id.country_code)).setText(defaultCountryCode);
		
		countrySpinner = (Spinner)findViewById(R.id.country_list);
		countryAdapter = new CountryListAdapter(this,R.layout.spinner_item_layout,R.layout.spinner_item_layout);
		// Must run before setAdapter and setSelection: it fills the adapter and returns the row to
		// preselect.
		int defaultPosition = loadCountryList(defaultCountryCode);

		countrySpinner.setAdapter(countryAdapter);
		countrySpinner.setSelection(defaultPosition);
		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterview,
					View view, int i, long l) {
				String country_code;
				// Each item's second value is 'code_ISO.png', and the text before the first
				// underscore is the dialing code; for example '44_GB.png' gives '44'. onSubmit
				// later reads this code from the label.
				country_code = ((String)((Pair)countryAdapter.getItem(i)).second).substring(0, ((String)((Pair)countryAdapter.getItem(i)).second).indexOf("_"));

				((TextView)findViewById(R.id.country_code)).setText(country_code);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterview) {
			}
		});

		findViewById(R.id.submit_Button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onSubmit();
			}
		});

		// Every device account name that matches the email pattern becomes an autocomplete choice,
		// and the first one found is prefilled.
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(this).getAccounts();
		ArrayList<String> possibleEmails = new ArrayList<String>();

		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				possibleEmails.add(account.name);
				Logger.log("Possible Email :" + account.name);
			}
		}

		if(possibleEmails!=null && possibleEmails.size()!=0)
		{
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, possibleEmails);
			((AutoCompleteTextView)findViewById(R.id.email_et)).setAdapter(adapter);
			((AutoCompleteTextView)findViewById(R.id.email_et)).setText(possibleEmails.get(0));
		}
	}

	/**
	 * Sends an analytics event, saves the selected country (the spinner item's first value, which
	 * is the name), and starts SignupTask with this activity as its listener, so the result
	 * arrives in serverResponse under SIGNUP_REQUEST.
	 */
	private void startSignup(String agentPhone,String country,String email )
	{
		//Tracking
		((WelrarelApplication)getApplication()).getTracker(TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder()
		.setCategory("Signup")
		.setAction("Login Button Pressed")
		.build());

		AppPreferences.getInstance().setCountry(this, country);
		new SignupTask(this,this,agentPhone,country,email).execute();
	}

	/**
	 * Reads the code label and phone field, strips leading zeros, writes the stripped number back
	 * to the field, then checks the phone and the email before asking for confirmation. Example:
	 * code '44' and input '07700' give phoneNumber '7700' and fullPhoneNumber '447700'.
	 */
	final void onSubmit() {

		countryCode = ((TextView)findViewById(R.id.country_code)).getText().toString();
		phoneNumber = ((EditText)findViewById(R.id.phone_et)).getText().toString();
		// Zeros are stripped only when a country code is present. A number made only of zeros
		// becomes empty and is rejected below.
		if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(phoneNumber)) {   // stripping prepend zeros
			char pZero = '0';
			if (phoneNumber.charAt(0) == pZero)
				phoneNumber = stripLeadingZeros(phoneNumber);
		}

		fullPhoneNumber = countryCode + phoneNumber;

		((EditText)findViewById(R.id.phone_et)).setText(phoneNumber);

		final Spinner s = (Spinner)findViewById(R.id.country_list);
		final String country = (String)((Pair)s.getSelectedItem()).first;
		final String email = ((AutoCompleteTextView)findViewById(R.id.email_et)).getText().toString();

		// The email is checked only after the phone passes. It is trimmed for the pattern check
		// but saved and sent untrimmed.
		if( phoneNumber==null || phoneNumber.length() == 0 ){
			showAlert("Warning!", "Please enter phone number.", true);
		}else{
			Pattern emailPatter = Patterns.EMAIL_ADDRESS;
			if( TextUtils.isEmpty(email) || !emailPatter.matcher(email.trim()).matches()){
				showAlert("Warning!", "Please enter valid email address.", true);
			}else{
				// The email is saved here even if the user then cancels the confirmation.
				AppPreferences.getInstance().setEmail(this, email);
				//getting confirmation
				AlertDialog.Builder confirmationBuilder = new AlertDialog.Builder(this);
				confirmationBuilder.setTitle("Confirmation")
				.setCancelable(true)
				.setMessage("Your mobile number " + fullPhoneNumber +" will be used as simplecall account ID.")
				.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reads fullPhoneNumber when the button is pressed, not when the dialog is
						// built.
						startSignup(fullPhoneNumber,country,email);
					}
				});

				AlertDialog confirmation = confirmationBuilder.create();
				confirmation.show();
			}
		}
	}

	/**
	 * Example: '0070' becomes '70' and '000' becomes ''.
	 */
	private String stripLeadingZeros(String number) {// strip leading zeros from the phone
		String trimmedNumber = number;

		while (trimmedNumber != null && trimmedNumber.length() > 0 && trimmedNumber.charAt(0) == '0') {
			trimmedNumber = trimmedNumber.substring(1);
		}

		return trimmedNumber;
	}

	/**
	 * Each CountryCodes row is "code,iso,name". Returns the index of the SIM country's row, whose
	 * code is defaultCountryCode, or 0 when none matches.
	 */
	private int loadCountryList(String defaultCountryCode) {
		// Load list
		int pos = 0;
		// The SIM ISO is upper-cased, but the row's ISO is only trimmed before the comparison, so
		// a row matches only if it stores its ISO in upper case.
		String iso = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSimCountryIso().toUpperCase();
		String[] countryList = getResources().getStringArray(R.array.CountryCodes);
		for (int i = 0; i < countryList.length; i++) {
			String[] country = countryList[i].split(",");//0- code 1- iso 2- name
			// Each row is added as Pair(name, 'code_ISO.png'). onSubmit reads the first part and
			// the selection listener reads the second.
			countryAdapter.add(new Pair<String,String>(country[2],country[0]+"_"+country[1].toUpperCase()+".png"));

			// A later matching row replaces an earlier one, so the last row matching both code and
			// ISO is the one chosen.
			if (country[0].equals(defaultCountryCode) && country[1].trim().equals(iso))
				pos = i;
		}
		return pos;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Tracker t = ((WelrarelApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);
		t.setScreenName("Signup Screen");

		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Returns the code field of the first CountryCodes row whose trimmed ISO equals the SIM ISO,
	 * or an empty string. The result is the initial code label text and the code that
	 * loadCountryList must match.
	 */
	public String detectCountryCode() {
		TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String iso = telMgr.getSimCountryIso().toUpperCase();
		
		String[] rl = this.getResources().getStringArray(R.array.CountryCodes);
		for (int i = 0; i < rl.length; i++) {
			String[] fields = rl[i].split(",");
			if (fields[1].trim().equals(iso.trim()))
				return fields[0];
		}

		return "";
	}
	/**
	 * Clears every account of this type so only the one added after signup remains. The removals
	 * are started without callbacks and are not awaited, so an account of the number signed up
	 * stays: it would go only after the add below, which then keeps it with the new password.
	 */
	private void removeExistingAccounts() {
		AccountManager am = AccountManager.get(this);
		Account[] accounts = am.getAccountsByType("com.welrarel.simplecall.account");
		for (int i = 0; i < accounts.length; i++) {
			if (!accounts[i].name.equals(fullPhoneNumber))
				am.removeAccount(accounts[i], null, null);
		}
	}


	@Override
	public void serverResponse(ResponseObject response)
	{

		// Both tasks report here, and the request ID picks the branch. A reply whose status is
		// false is dropped in either branch without any message.
		if(response.getRequestID() == SignupTask.SIGNUP_REQUEST)
	    {
			if(response.getStatus())
	        {
				SignupResponse signupResponse = (SignupResponse)response.getData();
				if(signupResponse.getStatusCode() == ResponseValidation.Success)
	        	{
	        		// The user is marked unverified, so a later launch through the splash screen
	        		// routes to verification until that flag changes.
	        		AppPreferences.getInstance().setApiToken(this, signupResponse.getApiToken());
	        		
	        		AppPreferences.getInstance().setUserVerified(this, false);
	        		AppPreferences.getInstance().setAgentId(this, signupResponse.getAgentId());
	        		AppPreferences.getInstance().setCurrency(this, signupResponse.getCurrency());


	        		// Depends on fullPhoneNumber from onSubmit to keep the account that matches
	        		// the number.
	        		removeExistingAccounts();

	        		String accountName = fullPhoneNumber;
					String pass = signupResponse.getPassword();
					String authTokenType = "simplecall";
					final Account account = new Account(accountName, "com.welrarel.simplecall.account");

	    			AccountManager am = AccountManager.get(SignupActivity.this);

	    			final String authtoken = signupResponse.getApiToken();

	    			// The token is stored under type 'simplecall', the type the splash screen asks
	    			// for. setPassword also covers the case where the account already existed and
	    			// addAccountExplicitly did not add it.
	    			am.addAccountExplicitly(account, pass, null);
	    			am.setAuthToken(account, authTokenType, authtoken);
	    			am.setPassword(account, pass);
	    			Intent i;
	    			
	    			// Downloads the rate sheet only when the server version is newer. The version
	    			// is stored once the sheet is in the table, and verification opens only after
	    			// a successful rate sheet reply.
	    			if (signupResponse.getRateSheetVersion() > AppPreferences.getInstance().getRateSheetVersion(this)){
		    				// Uses the currency saved just above from the signup reply.
		    				GetRateSheetTask task  = new GetRateSheetTask(this,this, AppPreferences.getInstance().getCurrency(this));
		    				// Saved before execute so the rate sheet branch can store it once the
		    				// sheet is written.
		    				rateSheetVersion = signupResponse.getRateSheetVersion();
		    				task.execute();
	        		}else{
		    				i = new Intent(this, VerificationActivity.class);
		    				// countryCode + phoneNumber equals fullPhoneNumber at this point.
		    				i.putExtra("S_PHONE", countryCode + phoneNumber);
		    				i.putExtra("from_signup", true);
		    				startActivity(i);
		    				finish();
	        		}
	        	}else if(signupResponse.getStatusCode()==501){

	        		// For status 501, pressing Ok dismisses the alert and replaces this screen
	        		// with LoginActivity.
	        		DialogInterface.OnClickListener onDialogClick = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
		    				Intent i = new Intent(SignupActivity.this, LoginActivity.class);
		    				startActivity(i);
		    				finish();
		        		}
					};
					
					//Show alert with callback
					showAlertWithListener("Oops!", signupResponse.getStatusMsg(), true, onDialogClick);

	        	}else{
	        		// Any other status shows the server's message and leaves the form open for
	        		// another try.
	        		showAlert("Warning!", signupResponse.getStatusMsg(), true);
	        	}
	        }
	    }else if(response.getRequestID() == GetRateSheetTask.GET_RATE_SHEET_REQUEST)
	    {
	    	if(response.getStatus()){
		    		final GetRateSheetResponse rateSheet = (GetRateSheetResponse)response.getData();
		    		if(rateSheet.getStatusCode() == ResponseValidation.Success)
		    		{
		    			 // Blocks input while the rate table is rewritten.
		    			 final ProgressDialog progress = ProgressDialog.show(this, "", "Please wait...", true);

							// Clearing comes before inserting, so only the new sheet's rows
							// remain. The database work runs off the main thread, and the version
							// is written only after the insert returns.
							new Thread(){
								@Override
								public void run() {
									WelrarelDatabaseHelper mDBHelper = new WelrarelDatabaseHelper(SignupActivity.this);
									mDBHelper.clearRateSheet();
									mDBHelper.insertRateSheet(rateSheet.getRateSheetList());
									AppPreferences.getInstance().setRateSheetVersion(SignupActivity.this, rateSheetVersion);
									progress.dismiss();
									 Intent i = new Intent(SignupActivity.this, VerificationActivity.class);
									 i.putExtra("from_signup", true);
									 i.putExtra("S_PHONE", fullPhoneNumber );
					                 startActivity(i);
					                 finish();
								}                        		
							}.start();
		    		}else{    		
		    			// On a failed rate sheet status the user stays on this screen, and the
		    			// account and token saved earlier remain.
		    			showAlert("Warning!", rateSheet.getStatusMsg(), true);
		    		}
	    	}
	    }
	}

	/*Alert*/
	@Override
	public void showAlert(String title, String message, boolean cancelable) {
		// Ok only closes the dialog.
		AlertDialog.Builder alertDilaogBuilder = new AlertDialog.Builder(this);
		alertDilaogBuilder.setTitle(title)
		.setCancelable(cancelable)
		.setMessage(message)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alertDialog = alertDilaogBuilder.create();
		alertDialog.show();      		
	}
}
