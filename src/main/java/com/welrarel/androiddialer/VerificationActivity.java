/*
 * Screen where a user confirms their account with a code sent by SMS. It switches between two
 * instruction panels and requests a code resend on entry unless it was opened from sign-up. After
 * entry or a successful resend, a sleeping background thread keeps the resend button disabled for
 * 30 seconds and then re-enables it through a Handler. While the screen is resumed it listens for
 * incoming SMS so SmsReceiver can fill in the code. Submitting checks both fields and runs
 * SmsVerificationTask. On success it marks the user verified, opens WelcomeActivity, tracks
 * sign-up and finishes.
 */
package com.welrarel.androiddialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welrarel.application.WelrarelApplication;
import com.welrarel.application.WelrarelApplication.TrackerName;
import com.welrarel.requesttask.ResendVerificationSmsTask;
import com.welrarel.requesttask.ResponseObject;
import com.welrarel.requesttask.ServerResponseListener;
import com.welrarel.requesttask.SmsVerificationTask;
import com.welrarel.response.ResponseValidation;
import com.welrarel.response.SmsVerificationResponse;
import com.welrarel.simplecall.R;

public class VerificationActivity extends Activity implements ServerResponseListener
{
	private EditText accountIdInput;
	/**
	 * Package-visible so SmsReceiver can write the extracted digits into it.
	 */
	EditText verificationCodeInput;
	/**
	 * Created on the UI thread in onCreate, so runnables posted to it from background threads
	 * touch views on the UI thread.
	 */
	Handler handler;
	/**
	 * Latest cooldown thread. onDestroy interrupts it, which ends its sleep in the catch before
	 * the re-enable is posted.
	 */
	private Thread resendTimerThread;

	/**
	 * Registered in onResume and unregistered in onPause, so SMS fill in the code only while the
	 * screen is in the foreground.
	 */
	private BroadcastReceiver smsReceiver = new SmsReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_verification);
		 handler=new Handler();
		accountIdInput=(EditText)findViewById(R.id.simplecall_id);
		// The S_PHONE extra prefills the account id field.
		accountIdInput.setText(getIntent().getStringExtra("S_PHONE"));
		verificationCodeInput = (EditText) findViewById(R.id.verification_code);
		findViewById(R.id.resend_verification_tv).setEnabled(false);
		// Starts on the call panel. call_verification_tv switches to the SMS panel and
		// sms_verification_tv switches back.
		showCallVerificationView();
		findViewById(R.id.call_verification_tv).setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showSmsVerificationView();
				
			}
		});
		// When not opened from sign-up, a code is requested now and the button stays disabled
		// until that request succeeds. From sign-up, no request is made and the 30-second cooldown
		// starts at once.
		if(!getIntent().getBooleanExtra("from_signup", false))
		{
			new ResendVerificationSmsTask(this, this, AppPreferences.getInstance().getAccountName(this)).execute();
		}
		else
		{
			findViewById(R.id.resend_verification_tv).setEnabled(false);
			resendTimerThread=new Thread()
			{
				public void run()
				{
					try
					{
						// Sleeps off the UI thread. setEnabled must run on the UI thread, hence
						// the handler post.
						sleep(30000L);
						handler.post(new Runnable()
						{
							public void run()
							{
								findViewById(R.id.resend_verification_tv).setEnabled(true);
							}
						});
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			};
			resendTimerThread.start();
		}
		findViewById(R.id.resend_verification_tv).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Resends to the stored account name, not to the text in the account id field.
				new ResendVerificationSmsTask(VerificationActivity.this, VerificationActivity.this, AppPreferences.getInstance().getAccountName(VerificationActivity.this)).execute();
			}
		});
		findViewById(R.id.sms_verification_tv).setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showCallVerificationView();
			}
		});
		findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				submitVerification();
			}
		});
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		
		Tracker tracker = ((WelrarelApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);
		tracker.setScreenName("SMS Verification");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	final void showSmsVerificationView(){
		((TextView)findViewById(R.id.text_tv)).setText(R.string.sms_verification_tx);
		((LinearLayout)findViewById(R.id.call_verification_ll)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.sms_verification_ll)).setVisibility(View.VISIBLE);
	
	}
	final void showCallVerificationView(){
		((TextView)findViewById(R.id.text_tv)).setText(R.string.call_verification_tx);
		((LinearLayout)findViewById(R.id.call_verification_ll)).setVisibility(View.VISIBLE);
		((LinearLayout)findViewById(R.id.sms_verification_ll)).setVisibility(View.GONE);
	
	}
	
	final void submitVerification()
	{
		String accountId=accountIdInput.getText().toString();
		String verificationCode=verificationCodeInput.getText().toString();
		// The account id is checked first, so with both fields empty only the account id warning
		// shows.
		if(accountId==null || accountId.length()==0)
		{
			showAlertDialog("Warning!", "Please enter account id.", true);
		}
		else
			if(verificationCode==null || verificationCode.length()==0)
		{
				showAlertDialog("Warning!", "Please enter verification code.", true);
		}
		else
		{
			Tracker tracker = ((WelrarelApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);
			tracker.send(new HitBuilders.EventBuilder().setCategory("SMS Verification").setAction("OK button pressed").build());
			// The result comes back through serverResponse, tagged with SMS_VERIFICATION_REQUEST.
			new SmsVerificationTask(this, this, accountId, verificationCode).execute();
		}
	}
	
	
	
	/**
	 * The Ok button only dismisses the dialog.
	 */
	public void showAlertDialog(String title,String message,boolean cancelable)
	{
		new AlertDialog.Builder(this).setTitle(title).setCancelable(cancelable).setMessage(message).setPositiveButton("Ok",new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				
			}
		}).create().show();
	}
	
	
	@Override
	public void serverResponse(ResponseObject responseObject) 
	{
		// Responses are routed by request id. A failed status is ignored for both requests. A
		// non-success code shows the server's message for verification but is ignored for a
		// resend.
		if(responseObject.getRequestID()==SmsVerificationTask.SMS_VERIFICATION_REQUEST)
		{
			if(responseObject.getStatus())
			{
				SmsVerificationResponse smsVerificationResponse=(SmsVerificationResponse)responseObject.getData();
				if(smsVerificationResponse.getStatusCode() == ResponseValidation.Success)
				{
					// The user is marked verified before leaving. trackSignUp then reads the
					// stored profile values to identify and alias the account.
					AppPreferences.getInstance().setUserVerified(this, true);
					startActivity(new Intent(this,WelcomeActivity.class));
					AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(this);
					analyticsTracker.trackSignUp();
					finish();
				}
				else
				{
					showAlertDialog("Warning!", smsVerificationResponse.getStatusMsg(), true);
				}
			}
		}
		else
			if(responseObject.getRequestID()==ResendVerificationSmsTask.RESEND_VERIFICATION_SMS_REQUEST)
		{
			if(responseObject.getStatus())
			{
				SmsVerificationResponse smsVerificationResponse=(SmsVerificationResponse)responseObject.getData();
				if(smsVerificationResponse.getStatusCode() == ResponseValidation.Success)
				{
					// A successful resend disables the button again and restarts the 30-second
					// cooldown.
					findViewById(R.id.resend_verification_tv).setEnabled(false);
					handler.post(new Runnable()
					{
						public void run()
						{
							Toast.makeText(VerificationActivity.this, "A sms with verfication code will send shortly", Toast.LENGTH_LONG).show();
						}
					});
					resendTimerThread=new Thread()
					{
						public void run()
						{
							try
							{
								sleep(30000L);
								handler.post(new Runnable()
								{
									public void run()
									{
										findViewById(R.id.resend_verification_tv).setEnabled(true);
									}
								});
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
					};
					resendTimerThread.start();
				}
			}
		}
	}

	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(resendTimerThread!=null)
		{
			resendTimerThread.interrupt();
		}
	}
	@Override
	protected void onResume()
	{
		// Paired with the unregister in onPause, so each resume registers the receiver once and
		// each pause removes it.
		registerReceiver(smsReceiver,new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		super.onResume();
	}
	@Override
	protected void onPause()
	{
		unregisterReceiver(smsReceiver);
		super.onPause();
	}
}
