/*
 * Opening screen that leads to login or signup and asks for acceptance of the terms on first run.
 * The first_run flag in shared preferences decides whether the terms dialog appears. Accepting
 * clears the flag, while declining closes the screen so the dialog returns on the next launch.
 * Each button opens its screen and finishes this one.
 */
package com.welrarel.androiddialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welrarel.application.WelrarelApplication;
import com.welrarel.simplecall.R;
import com.welrarel.utils.Methods;

public class PromotionalActivity extends Activity {
	
	SharedPreferences preferences;
	/**
	 * getBoolean defaults to true when the key is absent, so a fresh install counts as a first
	 * run.
	 */
	private final String firstRunKey = "first_run";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotinal);
		
		preferences = Methods.getPreferences(this);
		
		if(preferences.getBoolean(firstRunKey, true)) {
			showTermsDialog();
		}
		
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openLogin();
            }
        });
		
		findViewById(R.id.singup_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSignup();
            }
        });

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		WelrarelApplication application = (((WelrarelApplication)getApplication()));
		Tracker t =  application.getTracker(WelrarelApplication.TrackerName.APP_TRACKER);
		
		// Set screen name.
		t.setScreenName("Promotional Screen");

		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
	}
	
	final void openLogin() {
        Intent intent = new Intent(PromotionalActivity.this, LoginActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from login or signup does not
        // return here.
        finish();
    }

    final void openSignup() {
        Intent intent = new Intent(PromotionalActivity.this, SignupActivity.class);
        startActivity(intent);
        finish();
    }
    
    private void showTermsDialog() {
    	
    	View view = getLayoutInflater().inflate(R.layout.terms_n_conditions,null);
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(PromotionalActivity.this);
    	// A non-cancelable dialog cannot be dismissed with Back or by touching outside it, so
    	// Accept or Decline must be chosen.
    	AlertDialog dialog = builder.setView(view)
				.setCancelable(false)
				.setTitle("Terms and Conditions")
				.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean(firstRunKey, false);
						// commit writes synchronously, so the flag is saved before the dialog
						// closes.
						editor.commit();
					}
				})
				.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The flag stays true, so the terms come up again on the next start.
						finish();
					}
				}).create();
    	
    	dialog.show();
    }

}
