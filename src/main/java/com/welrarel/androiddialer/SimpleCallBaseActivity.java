package com.welrarel.androiddialer;

import android.accounts.AccountAuthenticatorActivity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shared alert helpers; with cancelable false the dialog closes only through its button. As an
 * AccountAuthenticatorActivity, a screen that the account authenticator opens hands its result (or
 * a cancel) back to the waiting AccountManager call when it finishes.
 */
public class SimpleCallBaseActivity extends AccountAuthenticatorActivity{
	
	public void showAlert(String title, String message, boolean cancelable) {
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
	
	/**
	 * Like showAlert, but the given listener runs when Ok is pressed.
	 */
	public void showAlertWithListener(String title, String message, boolean cancelable,DialogInterface.OnClickListener listener) {
		AlertDialog.Builder alertDilaogBuilder = new AlertDialog.Builder(this);
	 			alertDilaogBuilder.setTitle(title)
	 			.setCancelable(cancelable)
	 			.setMessage(message)
	 			.setPositiveButton("Ok", listener);
	 				AlertDialog alertDialog = alertDilaogBuilder.create();
	 				alertDialog.show();   			
	}
}
