/*
 * Relays any received broadcast to CallDialog2, carrying all of its extras into the new activity
 * intent.
 */
package com.welrarel.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrarel.androiddialer.CallDialog2;

public class IncommingBroadcastReceiver extends BroadcastReceiver {

	public IncommingBroadcastReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent dialerIntent = new Intent(context,CallDialog2.class);
		// A new-task flag is required because a receiver's context is not an activity.
		dialerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		dialerIntent.putExtras(intent.getExtras());
		//Start Activity
		context.startActivity(dialerIntent);		
	
	}
}
