/*
 * A bound service that hands the account framework the binder of one AccountAuthenticator, which
 * is built in onCreate with the application context.
 */
package com.welrarel.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service
{

	private AccountAuthenticator authenticator;

    @Override
    public void onCreate() {

       super.onCreate();

       this.authenticator = new AccountAuthenticator(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {

        return this.authenticator.getIBinder();
    }
   

}
