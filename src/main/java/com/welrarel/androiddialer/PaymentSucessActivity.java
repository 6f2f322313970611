/*
 * Shows the screen reached after a payment, keeps a running payment count in AppPreferences and,
 * for United Kingdom accounts, offers to keep a UK landline number. onCreate raises the stored
 * count unless the launch came from the dialer. It then sets text and buttons by country, count
 * and whether a number is already stored, and can start GetAvailableDdiTask. Every task reports
 * back through serverResponse, which dispatches on request id. A looked-up number fills
 * destinationNumber and dnis for the keep button's AddDdiTask, and add or no-add results save the
 * account and open the dialer, after a 30-second wait when the server reports a new pin.
 */
package com.welrarel.androiddialer;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welrarel.application.WelrarelApplication;
import com.welrarel.requesttask.AddDdiTask;
import com.welrarel.requesttask.GetAvailableDdiTask;
import com.welrarel.requesttask.ResponseObject;
import com.welrarel.requesttask.ServerResponseListener;
import com.welrarel.response.AddDdiResponse;
import com.welrarel.response.GetAvailableDdiResponse;
import com.welrarel.response.ResponseValidation;
import com.welrarel.simplecall.R;
import com.welrarel.widgets.STextView;

public class PaymentSucessActivity extends SimpleCallBaseActivity implements ServerResponseListener {
	
	/**
	 * destinationNumber and dnis stay null until an available-number response succeeds; username
	 * and password are read once in onCreate and sent with each AddDdiTask.
	 */
	String destinationNumber,dnis,username,password;
	private int paymentCount;
	private Handler handler;
	/**
	 * Set from the from_dialer_screen extra and read in onCreate to choose between the payment
	 * flow and simply showing the landline number.
	 */
	private boolean fromDialerScreen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_success);
		
		handler=new Handler();
		
		fromDialerScreen = getIntent().getBooleanExtra("from_dialer_screen",false);
		
		try {
			// Any exception while reading or parsing the stored value counts as 0; for example, a
			// stored "2" becomes 2 here and 3 after the increment below.
			paymentCount = Integer.parseInt(AppPreferences.getInstance().getNoOfPayment(getApplicationContext()));
		}catch(Exception e) {
			paymentCount = 0;
		}
		
		// A dialer launch involves no new payment, so the count is neither raised nor saved.
		if(!fromDialerScreen) {
			paymentCount++;
			AppPreferences.getInstance().setNoOfPayment(getApplicationContext(), Integer.toString(paymentCount));
		}
		
		// buildSipAccount fills SipAccount one place on: its host holds the SIP user and its
		// username the password.
		username = AccountPreference.buildSipAccount(this).getUsername();
		password = AccountPreference.buildSipAccount(this).getPassword();
		
		((Button)findViewById(R.id.keep_number_btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				WelrarelApplication application = (((WelrarelApplication)getApplication()));
				Tracker t = application.getTracker(WelrarelApplication.TrackerName.APP_TRACKER);
				// The event is sent before the null check below, so a press is counted even when
				// no number has arrived yet.
				t.send((new HitBuilders.EventBuilder()).setCategory("Payment Successfull").setAction("AddCredit button pressed").build());
				
				// Nothing is kept until the number lookup has answered with a number.
				if (destinationNumber == null)
					return;
				AddDdiTask addDdiTask = new AddDdiTask(PaymentSucessActivity.this, PaymentSucessActivity.this, 
						destinationNumber, dnis, username, password, AddDdiTask.ADD_DDI_REQUEST);
				addDdiTask.execute();
			}
		});
		
		// Only an exact "United Kingdom" country gets the landline offer; any other country falls
		// to the plain message with only OK visible.
		if(AppPreferences.getInstance().getCountry(this).equals("United Kingdom")) {
			
			// Count 1 means the first payment, which gets the landline text and footer; any later
			// payment hides the number view.
			if(paymentCount > 1) {
				
				((TextView)findViewById(R.id.did_number)).setVisibility(View.INVISIBLE);
				
				((STextView)findViewById(R.id.text)).setText("You have successfully made your payment and enjoy our quality service." + "\n\n"
						);
				
			}else {
				
				((STextView)findViewById(R.id.text)).setText("You have successfully made your payment and enjoy our quality service." + "\n\n" + 
						"Your UK Landline Number is ready now to enjoy FREE International Incoming and Roaming calls."
						);
				
				((STextView)findViewById(R.id.footer)).setVisibility(View.VISIBLE);
			}
			
			// A stored number means one was already kept, so the offer buttons give way to OK, and
			// the number is shown only on the first payment or from the dialer.
			if(!TextUtils.isEmpty(AppPreferences.getInstance().getDidNumber(this))) {
				
				findViewById(R.id.no_thanks_btn).setVisibility(View.GONE);
				findViewById(R.id.keep_number_btn).setVisibility(View.GONE);
				findViewById(R.id.okay_btn).setVisibility(View.VISIBLE);
				
				if(paymentCount == 1 || fromDialerScreen) {
					
					((TextView)findViewById(R.id.did_number)).setText("UK Landline Number "
							+ AppPreferences.getInstance().getDidNumber(this));
				}
				
			} else if(paymentCount == 1 || fromDialerScreen) {
				
				// With no stored number, the lookup runs, and serverResponse later puts the
				// offered number on screen and into destinationNumber.
				GetAvailableDdiTask task = new GetAvailableDdiTask(this, this);
				task.execute();	
				
			}else {
				// Later payments with no stored number get no offer, only OK.
				findViewById(R.id.no_thanks_btn).setVisibility(View.GONE);
				findViewById(R.id.keep_number_btn).setVisibility(View.GONE);
				findViewById(R.id.okay_btn).setVisibility(View.VISIBLE);
			}

			
			((Button)findViewById(R.id.no_thanks_btn)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					WelrarelApplication application = (((WelrarelApplication)getApplication()));
					Tracker t = application.getTracker(WelrarelApplication.TrackerName.APP_TRACKER);
					t.send((new HitBuilders.EventBuilder()).setCategory("Payment Successfull").setAction("No Thanks button pressed").build());
					
					// Declining sends NO_ADD_DDI_REQUEST with no number or dnis, only the
					// credentials; its result is handled by the last branch of serverResponse.
					AddDdiTask addDdiTask = new AddDdiTask(PaymentSucessActivity.this, PaymentSucessActivity.this, 
							null, null, username, password, AddDdiTask.NO_ADD_DDI_REQUEST);
					addDdiTask.execute();
				}
			});
			
		}else {
			
			((STextView)findViewById(R.id.text)).setText("You have successfully made your payment and enjoy our quality service." + "\n\n");
			
			findViewById(R.id.okay_btn).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.did_number)).setVisibility(View.INVISIBLE);
			findViewById(R.id.no_thanks_btn).setVisibility(View.INVISIBLE);
			findViewById(R.id.keep_number_btn).setVisibility(View.INVISIBLE);
		}
		
		// This runs after the country branch so its header, text and visible number view replace
		// whatever that branch chose.
		if(fromDialerScreen) {
			
			((STextView)findViewById(R.id.header)).setText("UK Landline Number");
			
			((STextView)findViewById(R.id.text)).setText("\n\n" + 
					"Your UK Landline Number is ready now to enjoy FREE International Incoming and Roaming calls."
					);
			
			((STextView)findViewById(R.id.footer)).setVisibility(View.VISIBLE);
			
			((TextView)findViewById(R.id.did_number)).setVisibility(View.VISIBLE);
			
		}
		
		findViewById(R.id.okay_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				WelrarelApplication application = (((WelrarelApplication)getApplication()));
				Tracker t = application.getTracker(WelrarelApplication.TrackerName.APP_TRACKER);
				t.send((new HitBuilders.EventBuilder()).setCategory("Payment Successfull").setAction("OK button pressed").build());
				
				// A valid SIP account lets OK open the dialer at once; otherwise it sends the same
				// no-add request as No Thanks and the dialer opens from that response.
				if(AccountPreference.buildSipAccount(PaymentSucessActivity.this).isValid()) {
					
					Intent intent=new Intent(PaymentSucessActivity.this,WelrarelDialerActivity.class);
					// CLEAR_TOP with SINGLE_TOP reuses a dialer already on the back stack and
					// removes the activities above it instead of stacking a second one.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				} else {
					
					AddDdiTask addDdiTask = new AddDdiTask(PaymentSucessActivity.this, PaymentSucessActivity.this, 
							null, null, username, password, AddDdiTask.NO_ADD_DDI_REQUEST);
					addDdiTask.execute();
				}
			}
		});
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		WelrarelApplication application = (((WelrarelApplication)getApplication()));
		Tracker t =  application.getTracker(WelrarelApplication.TrackerName.APP_TRACKER);
		
		// Set screen name.
		t.setScreenName("Payment Successfull Screen");

		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
	}
	
	
	/**
	 * Back is swallowed, so the screen can be left only through its buttons.
	 */
	@Override
	public void onBackPressed() {}
	
	@Override
	public void serverResponse(final ResponseObject response) {
		
		// A response whose status is false is dropped in every branch, with no message to the
		// user.
		if(response.getRequestID() == GetAvailableDdiTask.GET_AVAILABLE_DDI_REQUEST) {
			
			if(response.getStatus()) {
				GetAvailableDdiResponse data  = (GetAvailableDdiResponse) response.getData();
				// On success the number and dnis are kept for the keep button; any other status
				// code shows the server's message, and its OK listener does nothing.
				if(data.getStatusCode() == ResponseValidation.Success) {
					
					destinationNumber = data.getDestinationNumber();
					dnis = data.getDnis();
					((TextView)findViewById(R.id.did_number)).setText("UK Landline Number " + destinationNumber);
				}else {
					showAlertWithListener("Warning!", data.getStatusMsg(), false, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
				}
			}
			
		}else if(response.getRequestID() == AddDdiTask.ADD_DDI_REQUEST) {
			
			if(response.getStatus()) {
				final AddDdiResponse data  = (AddDdiResponse) response.getData();
				if(data.getStatusCode() != ResponseValidation.Success) {
					showAlertWithListener("Warning!", data.getStatusMsg(), false, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
				}else {
					
					// The chosen number is stored first, then the returned pin and password
					// replace the saved account before any navigation.
					AppPreferences.getInstance().setDidNumber(PaymentSucessActivity.this, destinationNumber);
					
					AccountPreference.saveAccount(this,data.getPin(),data.getPassword());
					
					// Without a new pin the dialer opens immediately; with one, an indeterminate
					// progress dialog is shown and a background thread waits 30 seconds before
					// opening it.
					if(!data.getNewPin()) {
						Intent intent=new Intent(PaymentSucessActivity.this,WelrarelDialerActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						finish();
					}else {
						
						// The handler was created in onCreate, so this Runnable runs on the main
						// thread, where the progress dialog is shown.
						handler.post(new Runnable() {
							
							ProgressDialog progressDialog;
							
							@Override
							public void run() {
								progressDialog=ProgressDialog.show(PaymentSucessActivity.this, "", "Processing...", true);
								Thread thread = new Thread(){
									@Override
									public void run() {
										try {
											Thread.sleep(30000);
											Intent intent=new Intent(PaymentSucessActivity.this,WelrarelDialerActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
													| Intent.FLAG_ACTIVITY_SINGLE_TOP);
											startActivity(intent);
											progressDialog.dismiss();
											finish();
										} catch (InterruptedException e) {
											// An interrupted wait takes the same route to the
											// dialer, just without the full delay.
											e.printStackTrace();
											progressDialog.dismiss();
											Intent intent=new Intent(PaymentSucessActivity.this,WelrarelDialerActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
													| Intent.FLAG_ACTIVITY_SINGLE_TOP);
											startActivity(intent);
											finish();
										}
									}
								};
								thread.start();
							}
						});
					}
				}
			}
			
		}else if(response.getRequestID() == AddDdiTask.NO_ADD_DDI_REQUEST) {
			if(response.getStatus()) {
				final AddDdiResponse data  = (AddDdiResponse) response.getData();
				if(data.getStatusCode() != ResponseValidation.Success) {
					showAlertWithListener("Warning!", data.getStatusMsg(), false, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
				}else {
					
					// Unlike the add branch, here the account is saved only after the 30-second
					// wait when a new pin arrives, and nothing is saved when it does not.
					if(data.getNewPin()) {
						
						handler.post(new Runnable() {
							
							ProgressDialog progressDialog;
							
							@Override
							public void run() {
								progressDialog=ProgressDialog.show(PaymentSucessActivity.this, "", "Processing...", true);
								Thread thread = new Thread(){
									@Override
									public void run() {
										try {
											Thread.sleep(30000);
											AccountPreference.saveAccount(PaymentSucessActivity.this,data.getPin(),data.getPassword());
											Intent intent=new Intent(PaymentSucessActivity.this,WelrarelDialerActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
													| Intent.FLAG_ACTIVITY_SINGLE_TOP);
											startActivity(intent);
											progressDialog.dismiss();
											finish();
										} catch (InterruptedException e) {
											e.printStackTrace();
											progressDialog.dismiss();
											AccountPreference.saveAccount(PaymentSucessActivity.this,data.getPin(),data.getPassword());
											Intent intent=new Intent(PaymentSucessActivity.this,WelrarelDialerActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
													| Intent.FLAG_ACTIVITY_SINGLE_TOP);
											startActivity(intent);
											finish();
										}
									}
								};
								thread.start();
							}
						});
					}else {
						
						Intent intent=new Intent(PaymentSucessActivity.this,WelrarelDialerActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						finish();
					}
				}
			}
		}
	}
}
