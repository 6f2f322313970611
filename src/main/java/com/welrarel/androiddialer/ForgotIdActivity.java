/*
 * Collects an account id and an email address and sends them to the server with ForgotIdTask, with
 * this activity as the response listener. A tap on submit logs an analytics event first, then
 * checks that both fields are non-blank before sending. serverResponse acts only on the forgot-id
 * request with a true status. A success code shows the server message in a dialog that can only
 * close through Ok, which finishes the activity. Any other code shows the message as a warning.
 */
package com.welrarel.androiddialer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welrarel.application.WelrarelApplication;
import com.welrarel.application.WelrarelApplication.TrackerName;
import com.welrarel.requesttask.ForgotIdTask;
import com.welrarel.requesttask.ResponseObject;
import com.welrarel.requesttask.ServerResponseListener;
import com.welrarel.response.ForgotIdResponse;
import com.welrarel.response.ResponseValidation;
import com.welrarel.simplecall.R;

public class ForgotIdActivity extends SimpleCallBaseActivity implements ServerResponseListener {

	private EditText accountIdField;
	private EditText emailField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_id);
		accountIdField=(EditText)findViewById(R.id.account_no_et);
		emailField=(EditText)findViewById(R.id.email_id_et);
		
		findViewById(R.id.submit_Button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WelrarelApplication application = (WelrarelApplication)getApplication();
				Tracker tracker = application.getTracker(TrackerName.APP_TRACKER);
				tracker.send(
			      new HitBuilders.EventBuilder()
			                    .setCategory("ForgotPassword")
			                    .setAction("Forgot Button Pressed")
			                    .build()
			);
				submitRequest();
				
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		 // A screen view is sent on every start, including returns to this screen.
		 WelrarelApplication application = (WelrarelApplication)getApplication();
		    Tracker tracker = application.getTracker(TrackerName.APP_TRACKER);
		    tracker.setScreenName("ForgotPassword Screen");
		    tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	final void submitRequest() {
		
		String accountId=accountIdField.getText().toString();
		String emailId=emailField.getText().toString();
		// A whitespace-only entry counts as empty, but the value sent keeps its spaces.
		if(accountId==null || accountId.trim().length() == 0){
			showAlert("Warning!", "Please enter account id", true);
			return;
		}
		
		if(emailId==null || emailId.trim().length() == 0){
			showAlert("Warning!", "Please enter email id", true);
			return;
		}
		// The email is passed before the account id, so the argument order differs from the order
		// of the fields.
		ForgotIdTask task=new ForgotIdTask(this,this,emailId,accountId);
		task.execute();
	}

	@Override
	public void serverResponse(ResponseObject responseObject) {
		// Responses for other request ids, or with a false status, are ignored and no message is
		// shown.
		if(responseObject.getRequestID() == ForgotIdTask.FORGOT_ID_REQUEST && responseObject.getStatus() == true){
			final ForgotIdResponse response=(ForgotIdResponse)responseObject.getData();
			if(response.getStatusCode() == ResponseValidation.Success){
				// The dialog cannot be cancelled, so the activity closes only when Ok is pressed.
				new AlertDialog.Builder(this).setTitle("Success!").setCancelable(false).setMessage(response.getStatusMsg()).setPositiveButton("Ok",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create().show();
				
			}else{
				showAlert("Warning!", response.getStatusMsg(), true);
			}
		}
	}

}
