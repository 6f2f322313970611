/*
 * Launch activity that either forwards at once to the dialer or runs a timed splash, depending on
 * a boolean in the private preferences file. On the splash path, onCreate starts and binds
 * SipService. A worker thread then sleeps two seconds and reads the volatile backPressed flag,
 * which onBackPressed sets on the main thread; the dialer opens only if the flag is still unset.
 * The connection callbacks fill and clear sipService, and onDestroy unbinds.
 */
package com.welrarel.platinum;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.welrarel.androiddialer.WelrarelDialerActivity;
import com.welrarel.simplecall.R;
import com.welrarel.sip.SipBinder;
import com.welrarel.sip.SipService;

/**
 * Entry screen. It starts and binds SipService, drops the logo, and opens WelrarelDialerActivity
 * after two seconds unless back was pressed. When "app_minimize" is set it goes straight to the
 * dialer with no animation or service start.
 */
public class SplashScreen extends Activity {
	private ImageView logoView;
	/**
	 * Volatile because the main thread writes it and the splash thread reads it after its sleep.
	 */
	volatile boolean backPressed = false;

	private Thread splashThread;

	SipService sipService = null;
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// The binder is cast to SipBinder, so any other binder type throws ClassCastException
			// here.
			sipService = ((SipBinder) service).getService();
			if (null != sipService) {
				sipService.initialize();
			}
			
		}

		public void onServiceDisconnected(ComponentName arg0) {
			sipService = null;
		}
	};

	@Override
	protected void onDestroy() {
		try {
			// Wrapped because unbindService throws IllegalArgumentException when no bind happened,
			// as on the minimize path or the brought-to-front exit; the exception is dropped.
			unbindService(serviceConnection);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();			
		// A relaunch that brings an existing task forward closes this screen at once instead of
		// running the splash again.
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		setContentView(R.layout.splash_screen_layout);
		overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
		SharedPreferences globalPref = getSharedPreferences("com.welrarel.dialer.pref", MODE_PRIVATE);
		if(!globalPref.getBoolean("app_minimize", false)) {
			
			Intent sipServiceIntent = new Intent(this, SipService.class);
			startService(sipServiceIntent);
			// A flag value of 0 does not create the service. The startService call just before
			// does, and it keeps the service running after unbind.
			bindService(sipServiceIntent, serviceConnection, 0);
	
			logoView = (ImageView) this.findViewById(R.id.welrarel_logo);
			Animation logoAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_logo_drop);
			logoView.setAnimation(logoAnimation);
	
			// Thread with a 2 seconds timeout to the main menu		
			splashThread = new Thread() {
				@Override
				public void run() {
					try {
						// An interrupt is swallowed, so the thread still goes on to the
						// back-pressed check.
						sleep(2000);
					} catch (InterruptedException e) {
					}
					
					// Pressing back within the two seconds keeps the dialer from opening after the
					// user has left.
					if (!backPressed) {						
						Intent menuintent = new Intent(SplashScreen.this, WelrarelDialerActivity.class);
						startActivity(menuintent);
						finish();
						overridePendingTransition(R.anim.anim_exit_in, R.anim.anim_exit_out);
					}
					
				}
			};
			splashThread.start();
		} else {
			Intent menuintent = new Intent(SplashScreen.this, WelrarelDialerActivity.class);
			startActivity(menuintent);
			finish();
			overridePendingTransition(R.anim.anim_exit_in, R.anim.anim_exit_out);
		}
	}
	@Override
	public void onBackPressed() {
		backPressed = true;		
		// Dropping the reference does not stop the running thread; only the flag stops the dialer
		// launch.
		splashThread = null;
		super.onBackPressed();
	}
}
