/*
 * Sends user events (launch, sign-up, billing info, login, call, top-up) to Mixpanel through one
 * shared instance that is created on the first getInstance call. Each track method builds a
 * JSONObject from values read out of AppPreferences and links the event to the stored account name
 * through identify. Some methods also update the people profile. Each then tracks the event and
 * flushes it so it is sent at once. Any exception inside a track method is caught and dropped, so
 * a failed tracking call does not reach the caller.
 */
package com.welrarel.androiddialer;

import android.content.Context;
import android.text.TextUtils;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class AnalyticsTracker
{
	private MixpanelAPI mixpanel;
	private AppPreferences accountStore;
	private Context context;
	/**
	 * Locale-aware long date format of the first context, used for the readable "Last Topup Date"
	 * profile value.
	 */
	private final DateFormat dateFormat;
	private static AnalyticsTracker instance;
	
	private AnalyticsTracker(Context context)
	{
		this.context= context;
		mixpanel = MixpanelAPI.getInstance(this.context, "YOUR_MIXPANEL_TOKEN");
		accountStore = AppPreferences.getInstance();
		dateFormat = android.text.format.DateFormat.getLongDateFormat(context);
	}
	

	/**
	 * Lazily creates the single tracker. The context from the first call is the one kept for all
	 * later work, and contexts passed on later calls are ignored.
	 */
	public static AnalyticsTracker getInstance(Context context)
	{
		if(instance == null)
			instance = new AnalyticsTracker(context);
		
		return instance;
	}
	
	public void flush()
	{
		mixpanel.flush();
	}
	public void trackAppLaunch()
	{
		try
		{
			JSONObject props = new JSONObject();
			// Profile fields and identify calls happen only once an account name is stored. Before
			// that, "App Launched" is tracked with an empty property object and without identify.
			if(!TextUtils.isEmpty(accountStore.getAccountName(context)))
			{
				props.put("SimpleCall Account", accountStore.getAccountName(context));
				
				if(!TextUtils.isEmpty(accountStore.getName(context)))
				{
					props.put("$first_name", accountStore.getName(context));
					props.put("$last_name", accountStore.getClientLastname(context));
				}
				props.put("$phone", accountStore.getAccountName(context));
				props.put("$email", accountStore.getEmail(context));
				props.put("SimpleCall Account", accountStore.getAccountName(context));
				props.put("Number of Topup", accountStore.getNoOfPayment(context));
				
				mixpanel.identify(accountStore.getAccountName(context));
				mixpanel.getPeople().identify(accountStore.getAccountName(context));
			}
			
			mixpanel.track("App Launched", props);
			
			//Send the event data immediately
			flush();
		}catch (Exception e)
		{
		}
	}
	
	public void trackSignUp() 
	{
		try
		{
			JSONObject props = new JSONObject();
			if(!TextUtils.isEmpty(accountStore.getName(context)))
			{
				props.put("$first_name", accountStore.getName(context));
				props.put("$last_name", accountStore.getClientLastname(context));
			}
			props.put("$phone", accountStore.getAccountName(context));
			props.put("$email", accountStore.getEmail(context));
			props.put("SimpleCall Account", accountStore.getAccountName(context));
			
			// A null original makes Mixpanel alias the account name to the current distinct id, so
			// events from before sign-up join the account's identity.
			mixpanel.alias(accountStore.getAccountName(context), null);
			mixpanel.identify(accountStore.getAccountName(context));
			mixpanel.getPeople().identify(accountStore.getAccountName(context));
			// The same props go to the people profile, where the $-prefixed keys are Mixpanel's
			// reserved profile fields.
			mixpanel.getPeople().set(props);
			
			mixpanel.track("Sign Up", props);
			//Send the event data immediately
			flush();
		}catch (Exception e)
		{
		}
	}
	
	public void trackBillingInfo()
	{
		try
		{
			JSONObject props = new JSONObject();
			// Unlike the other methods, the name fields are put here without the empty check.
			props.put("$first_name", accountStore.getName(context));
			props.put("$last_name", accountStore.getClientLastname(context));
			props.put("Postcode", accountStore.getPostcode(context));
			props.put("Address", accountStore.getAddress(context));
			
			// Only the people profile is identified here, so the event uses whatever distinct id
			// an earlier identify set.
			mixpanel.getPeople().identify(accountStore.getAccountName(context));
			mixpanel.getPeople().set(props);
			mixpanel.track("Billing Info", props);
			
			//Send the event data immediately
			flush();
		}catch (Exception e)
		{
		}
	}
	
	
	

	public void trackLogin()
	{
		try
		{
			JSONObject props = new JSONObject();
			if(!TextUtils.isEmpty(accountStore.getName(context)))
			{
				props.put("$first_name", accountStore.getName(context));
				props.put("$last_name", accountStore.getClientLastname(context));
			}
			props.put("$phone", accountStore.getAccountName(context));
			props.put("$email", accountStore.getEmail(context));
			props.put("SimpleCall Account", accountStore.getAccountName(context));
			// A number, as the top-up increments count it; no count stored yet is 0.
			String topups = accountStore.getNoOfPayment(context);
			// An unparsable stored count throws NumberFormatException, which the catch below
			// drops, so no Login event is sent in that case.
			props.put("Number of Topup", TextUtils.isEmpty(topups) ? 0 : Integer.parseInt(topups));
			mixpanel.alias(accountStore.getAccountName(context), null);
			mixpanel.identify(accountStore.getAccountName(context));
			mixpanel.getPeople().identify(accountStore.getAccountName(context));
			mixpanel.getPeople().set(props);
			mixpanel.track("Login", props);
			//Send the event data immediately
			flush();
		}catch (Exception e)
		{
		}
	}
	
	
	public void trackCall(String callTo, String callDuration)
	{
		try
		{
			JSONObject props = new JSONObject();
			props.put("Called Number", callTo);
			props.put("Call Duration", callDuration);
			
			// Reads the account name through AppPreferences.getInstance directly, which gives the
			// same value as accountStore.
			mixpanel.identify(AppPreferences.getInstance().getAccountName(context));
			mixpanel.track("Call Activity", props);
			
			//Send the event data immediately
			flush();
		}catch (Exception e)
		{
		}
	}
	
	public void trackTopup(double price)
	{
		try
		{
			JSONObject props = new JSONObject();
			// set() overwrites these last-top-up values, while the increment below adds to running
			// totals.
			props.put("Last Topup Amount", price);
			props.put("Payment Method", "Paypal");
			props.put("Last Topup Date", dateFormat.format(new Date()));
			
			
			mixpanel.identify(accountStore.getAccountName(context));
			mixpanel.getPeople().identify(accountStore.getAccountName(context));
			mixpanel.getPeople().set(props);
			
			// Increment adds to the existing values. For example, top-ups of 5.0 then 10.0 give
			// "Lifetime Topup" 15.0 and "Number of Topup" 2.0.
			Map<String, Double> updateProps = new HashMap<String, Double>();
			updateProps.put("Lifetime Topup", price);
			updateProps.put("Number of Topup", (double)1);
			mixpanel.getPeople().increment(updateProps);
			
			JSONObject transProps = new JSONObject();
			// The charge time as a UTC timestamp, the form a charge's $time takes.
			SimpleDateFormat chargeTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			chargeTime.setTimeZone(TimeZone.getTimeZone("UTC"));
			transProps.put("$time", chargeTime.format(new Date()));
			transProps.put("Payment Method", "Paypal");
			// Records the amount as a charge in the profile's transaction list, stamped with the
			// UTC time above.
			mixpanel.getPeople().trackCharge(price, transProps);
			
			//Send the event data immediately
			flush();
			
			// The "Topup" event is sent after the charge has been flushed and is then flushed on
			// its own.
			mixpanel.track("Topup", props);
			
			//Send the event data immediately
			flush();
		}catch (Exception e)
		{
		}
	}
	
}
