/*
 * Shared base for the request tasks. Each subclass builds its request in generateRequest and
 * overrides doInBackground to post it and wrap the reply in a ResponseObject. onPreExecute shows a
 * progress dialog, and onPostExecute dismisses it and runs ResponseValidation on the result. On a
 * client error it shows an alert and then passes the result to the ServerResponseListener;
 * otherwise it simply passes the result on. On an expired token it renews the token through
 * AccountManager, stores the new token and re-executes the same task with a rebuilt request.
 * Cancelling the dialog cancels the task and clears the listener.
 */
package com.welrarel.requesttask;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Base64;

import com.welrarel.androiddialer.AppPreferences;
import com.welrarel.response.ResponseValidation;
import com.welrarel.response.ValidateState;
import com.welrarel.utils.BackgroundTask;

public abstract class BaseAsyncTask extends BackgroundTask<String, Void, ResponseObject>implements DialogInterface.OnCancelListener {

	public String dialogMsg = "Please wait...";
	public String requestName = "";
	public ServerResponseListener srl;
	protected ProgressDialog dialog;
	public String rType = "JSON";	
	private boolean cancelableDialog = true;//Defines the cancelable property of progress dialog.
	Context applicationContext;
	/**
	 * This flag controls both showing the dialog in onPreExecute and dismissing it in
	 * onPostExecute.
	 */
	boolean isDialogShow = true;

	protected abstract void generateRequest();



	@Override
	protected void onPreExecute() {
		if(isDialogShow){
			if(applicationContext != null){
				try {

					// ProgressDialog.show throws when the context cannot host a window, such as a
					// non-activity context. The exception is dropped and the task then runs
					// without a dialog.
					dialog = ProgressDialog.show(applicationContext, "", dialogMsg, true, cancelableDialog, this);
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected void onPostExecute(ResponseObject result) {
		if(isDialogShow){
			if(dialog != null){
				try {
					this.dialog.dismiss();
				} catch (Exception e) {
				}
			}
		}
		//Validate Response object...
		final ResponseValidation validation=new ResponseValidation();
		// The returned state selects one of three paths: token expired, client error with an
		// alert, or plain delivery.
		final ValidateState state=validation.validateResponse(result);
		//Token expired...
		if(state.isTokenExpired())
		{
			final AccountManager manager = AccountManager.get(getApplicationContext());
			// Removing the stale token from the account manager's cache makes getAuthToken below
			// fetch a new token instead of returning the old one again.
			manager.invalidateAuthToken("com.welrarel.simplecall.account", AppPreferences.getInstance().getApiToken(applicationContext) );		 
			final Account availableAccounts[] = manager.getAccountsByType("com.welrarel.simplecall.account");
			// If there is no account of this type, nothing more happens: the dialog is gone but
			// the listener never receives a result.
			if(availableAccounts.length > 0){
				final Account account= availableAccounts[0];
				// The account manager starts the authenticator's login screen from the task's
				// activity, if it runs in one.
				final AccountManagerFuture<Bundle> authToken = manager.getAuthToken(account,
						"simplecall", null, applicationContext instanceof Activity ? (Activity) applicationContext : null, null,
						null);
				// Fetch a fresh token off the main thread, then rebuild and resend the request
				new Thread(){
					public void run() {
						String token = null;
						try{
							// getResult blocks until the account manager answers, hence the
							// separate thread. On failure no new token is stored, and the
							// listener gets the expired result instead of a resend.
							Bundle bnd = authToken.getResult();
							token = bnd.getString(AccountManager.KEY_AUTHTOKEN);
							manager.setAuthToken(account, "simplecall", token);
							// The new token is saved to AppPreferences because the subclasses'
							// generateRequest reads the token from there.
							AppPreferences.getInstance().setApiToken( applicationContext, token );
						}catch(Exception e){
							e.printStackTrace();
						}
						final boolean renewed = token != null;

						// If handler is null, neither the resend nor the delivery happens.
						if(handler!=null){handler.post(new Runnable() {
							@Override
							public void run() {
								if (!renewed) {
									if (BaseAsyncTask.this.srl != null) {
										BaseAsyncTask.this.srl.serverResponse(result);
									}
									return;
								}
								// The request is rebuilt first so that it picks up the new token
								// before the same task runs again.
								BaseAsyncTask.this.generateRequest();
								BaseAsyncTask.this.execute();						 
							}
						});}
					};
				}.start();
			}	 	

		}else{//Validation success. send response object.
			//Handle for client side....
			if(state.isClientOccurred()){
				AlertDialog.Builder alert = new AlertDialog.Builder(applicationContext);
				alert.setTitle("Warning!");
				alert.setCancelable(true);
				alert.setMessage(state.getClientErrorMsg());
				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface aDialog, int which)
					{
					}
				});
				// The alert is only a notice: the listener still receives the result right after
				// it.
				alert.create().show();
			}
			// Exceptions thrown by the listener are caught and printed, so they do not propagate
			// beyond this method.
			try {
				if (BaseAsyncTask.this.srl != null) {
					BaseAsyncTask.this.srl.serverResponse(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}



	public void onCancel(DialogInterface dialog) {
		this.cancel(true);
		// Once the listener is cleared, a later onPostExecute finds no listener to deliver to.
		srl=null;
	}

	@Override
	protected ResponseObject doInBackground(String... params) {
		return null;
	}

	public boolean isCancelableDialog() {
		return cancelableDialog;
	}

	public void setCancelableDialog(boolean cancelableDialog) {
		// This value is read in onPreExecute, so it only takes effect if it is set before the task
		// starts.
		this.cancelableDialog = cancelableDialog;
	}

	public Context getApplicationContext() {
		return applicationContext;
	}



	/**
	 * Subclass constructors set the context before calling generateRequest, because that method
	 * reads the token from AppPreferences through it.
	 */
	public void setApplicationContext(Context applicationContext) {
		this.applicationContext = applicationContext;
	}




	public void setDialogShow(boolean aIsDialogShow){
		this.isDialogShow = aIsDialogShow;
	}


	public void setDialogMessage(String aMessage){
		dialogMsg = aMessage;
	}

	public String getAuthorizationHeader() {	
		String userCredentials = null;
		try{
			userCredentials = "API_USER:API_PASSWORD";
			// Base64.DEFAULT ends its output with a line break, which trim removes. For example,
			// for user u and password p the header is "Basic dTpw". getBytes with a named charset
			// throws a checked exception, which is why there is a catch and a null return.
			return "Basic " + Base64.encodeToString(userCredentials.getBytes("iso-8859-1"), Base64.DEFAULT).trim();  
		}catch(Exception e){
			e.printStackTrace();
		} 

		return null;
	}




}
