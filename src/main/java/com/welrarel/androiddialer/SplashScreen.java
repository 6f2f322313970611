/*
 * Entry screen that starts the SIP service and decides where the app opens. An instance brought to
 * the front finishes at once. With app_minimize set it goes straight to the dialer. Otherwise it
 * binds the SIP service, animates the logo and waits two seconds on a background thread, then
 * posts to the main thread. There, with no account it opens the promotional screen; with an
 * account it refreshes the auth token on another thread and opens the dialer, welcome,
 * verification or login screen. Pressing back sets finishRequested so the delayed routing does
 * nothing.
 */
package com.welrarel.androiddialer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.welrarel.simplecall.R;
import com.welrarel.sip.SipBinder;
import com.welrarel.sip.SipService;
import com.welrarel.utils.Methods;

public class SplashScreen extends Activity{
	private Thread splashThread;
	private ImageView logoView;
	Handler handler;
	/**
	 * Written on the main thread by onBackPressed and read by the splash thread, hence volatile.
	 * Once it is true, the delayed routing is skipped.
	 */
	volatile boolean finishRequested = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When an existing task is brought forward, this extra instance finishes without starting
		// the service or routing.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		}else{
			setContentView(R.layout.splash_screen_layout);
			overridePendingTransition(R.anim.anim_in, R.anim.anim_out);

			SharedPreferences setting = Methods.getPreferences(SplashScreen.this);

			AnalyticsTracker.getInstance(this).trackAppLaunch();

			handler = new Handler();

			// When app_minimize is set, the splash delay and account checks are skipped and the
			// dialer opens directly.
			if (!setting.getBoolean("app_minimize", false)) {
				Intent sipService = new Intent(this, SipService.class);
				startService(sipService);
				// bind to sip service
				bindService(sipService, sipConnection, 0);
				logoView = (ImageView) findViewById(R.id.welrarel_logo);

				logoView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_logo_drop));

				splashThread =  new Thread() {
					@Override
					public void run() {
						try {
							// An interrupt is ignored, and routing goes ahead after the sleep
							// either way.
							Thread.sleep(2000);
						} catch (InterruptedException e) {}

						//if user has not cancelled the splash screen manually
						if(!finishRequested){
							// call UI updates on UI thread
							handler.post(new Runnable() {

								@Override
								public void run() {
									// this code will be executed after 2 seconds													
									final AccountManager manager = AccountManager.get(getApplicationContext());
									Account[] accounts = manager.getAccountsByType("com.welrarel.simplecall.account");
									final Account account;

									// if there is a account
									if( accounts.length > 0 ){

										account = accounts[0];// only the first account is used
										String tokenType ="simplecall";

										// Invalidate old auth token
										manager.invalidateAuthToken("com.welrarel.simplecall.account", AppPreferences.getInstance().getApiToken(SplashScreen.this));

										final AccountManagerFuture<Bundle> authTokenFuture = manager.getAuthToken(account, tokenType, null, SplashScreen.this, null, null);

										// getResult blocks until the authenticator replies, so it
										// is called on its own thread.
										new Thread() {
											@Override
											public void run() {
												Bundle authTokenBundle = null;

												try {

													//fetching new authentication token
													authTokenBundle = authTokenFuture.getResult();
													manager.setAuthToken(account, "simplecall", authTokenBundle.getString(AccountManager.KEY_AUTHTOKEN));
													AppPreferences.getInstance().setApiToken(SplashScreen.this, authTokenBundle.getString(AccountManager.KEY_AUTHTOKEN));

												} catch (Exception e) {
													// On any failure authTokenBundle stays null and the
													// login screen opens.
													e.printStackTrace();
												}

												// If the logindetails are ok, take to next StartScreen

												if (authTokenBundle != null) {

													// Verified users whose payment count is non-empty
													// and not '0' go to the dialer, and other verified
													// users go to the welcome screen. Unverified users
													// go to verification, with the account name from the
													// token bundle as S_PHONE.
													if(AppPreferences.getInstance().isUserVerified(SplashScreen.this)){
														String noOfPayment = AppPreferences.getInstance().getNoOfPayment(SplashScreen.this);
														if(!TextUtils.isEmpty(noOfPayment) && !noOfPayment.equals("0"))
															startActivity(new Intent(SplashScreen.this, WelrarelDialerActivity.class));
														else
															startActivity(new Intent(SplashScreen.this, WelcomeActivity.class));
													}else{
														Intent i;
														i = new Intent(SplashScreen.this, VerificationActivity.class);
														i.putExtra("S_PHONE", authTokenBundle.getString(AccountManager.KEY_ACCOUNT_NAME));
														startActivity(i);
													}
													finish();
													overridePendingTransition(R.anim.anim_exit_in, R.anim.anim_exit_out);
												} else {
													startActivity(new Intent(SplashScreen.this, LoginActivity.class));
													finish();
												}
											}
										}.start();
									}else{										
										startActivity(new Intent(SplashScreen.this, PromotionalActivity.class));
										finish();
										overridePendingTransition(R.anim.anim_exit_in, R.anim.anim_exit_out);
									}
								}

							});
						}
					}
				};
				splashThread.start();
			} else {
				startActivity(new Intent(SplashScreen.this, WelrarelDialerActivity.class));
				finish();
				overridePendingTransition(R.anim.anim_exit_in, R.anim.anim_exit_out);				
			}
		}

	}

	// Bind to SipService
	SipService sipService = null;
	private ServiceConnection sipConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName className) {
			sipService = null;
		}

		@Override
		public void onServiceConnected(ComponentName className,IBinder service) {
			sipService = ((SipBinder) service).getService();

			if (sipService != null) {
				sipService.initialize();
			}
		}
	};

	@Override
	protected void onDestroy() {
		try {
			// bindService runs only in the non-minimized branch, so unbinding can throw when
			// nothing was bound, and that error is ignored.
			unbindService(sipConnection);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Stops the pending routing. The sleeping thread still wakes but posts nothing.
		finishRequested = true;
		splashThread = null;
		super.onBackPressed();
	}
}
