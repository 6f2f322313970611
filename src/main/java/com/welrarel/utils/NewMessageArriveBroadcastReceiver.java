/*
 * Stores an incoming text message as a CallRecord, then asks conversation screens to refresh. The
 * message body goes into the country field, the sender into name and the receiver into number,
 * with "text/plain" in iso. The insert comes before the update broadcast, so a listener that
 * reloads finds the new row.
 */
package com.welrarel.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrarel.data.CallRecord;
import com.welrarel.data.WelrarelDatabaseHelper;

public class NewMessageArriveBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {

		CallRecord record = new CallRecord();
		record.setCountry(intent.getStringExtra("com.welrarel.simplecall.message.body"));
		record.setName(intent.getStringExtra("com.welrarel.simplecall.message.sender"));
		record.setIso("text/plain");
		// The timestamp is when this receiver ran, not a time taken from the broadcast.
		record.setTimestamp(System.currentTimeMillis());
		record.setNumber(intent.getStringExtra("com.welrarel.simplecall.message.receiver"));
		record.setBlocked(false);
		WelrarelDatabaseHelper vdh = new WelrarelDatabaseHelper(context);
		vdh.insertMessage(record);
		
		
		Intent conversationIntent = new Intent("com.welrarel.simplecall.message.cupdate");
		// Names the sender so a listener can tell whether the update is for the conversation it
		// shows.
		conversationIntent.putExtra("msg_rcver", record.getName());
		context.sendBroadcast(conversationIntent);
	}

}
