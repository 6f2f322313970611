/*
 * Welcome screen whose add-credit button logs an analytics event, opens PaymentProcessActivity and
 * finishes itself. Pressing back when the stored payment count is 0, missing or unparsable wipes
 * the SIMPLECALL_PREF_FILE preferences and removes all accounts through Methods. A user who never
 * topped up therefore starts over.
 */
package com.welrarel.androiddialer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welrarel.application.WelrarelApplication;
import com.welrarel.application.WelrarelApplication.TrackerName;
import com.welrarel.simplecall.R;
import com.welrarel.utils.Methods;

public class WelcomeActivity extends SimpleCallBaseActivity
{
		private SharedPreferences prefs;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_welcome);
		 findViewById(R.id.add_credit).setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				openPaymentProcess();
			}
		});
	}
	final void openPaymentProcess()
	{
		Tracker tracker = ((WelrarelApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);
		tracker.send(new HitBuilders.EventBuilder().setCategory("Welcome").setAction("AddCredit button pressed").build());
		startActivity(new Intent(this,PaymentProcessActivity.class));
		finish();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Tracker tracker = ((WelrarelApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);
		tracker.setScreenName("Welcome Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	
	@Override
	public void onBackPressed()
	{
		prefs=getSharedPreferences("SIMPLECALL_PREF_FILE", MODE_PRIVATE);
		try
		{
			// parseInt throws on null or non-numeric text, and the catch treats that like a zero
			// count. For example, "0" or "" both clear everything, while "2" keeps it.
			int noOfPayment = Integer.parseInt(AppPreferences.getInstance().getNoOfPayment(this));
			if(noOfPayment==0)
			{
			Editor editor=prefs.edit();
			editor.clear();
			// commit writes the cleared preferences synchronously, before the accounts are
			// removed.
			editor.commit();
			Methods.removeAllAccounts(this);
			}
		}catch(Exception e)
		{
			Editor editor=prefs.edit();
			editor.clear();
			editor.commit();
			Methods.removeAllAccounts(this);
			e.printStackTrace();
		}
		// Runs in every case, so back always leaves the screen after any clearing.
		super.onBackPressed();
	}
}
