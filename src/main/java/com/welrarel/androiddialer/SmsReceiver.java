/*
 * Broadcast receiver that VerificationActivity registers for incoming SMS. It decodes the first
 * PDU of the broadcast and logs the sender. It then writes every decimal digit of the message
 * body, in order, into the activity's verification code field.
 */
package com.welrarel.androiddialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.util.Log;

class SmsReceiver extends BroadcastReceiver
{
	final VerificationActivity activity;

	SmsReceiver(VerificationActivity activity)
	{
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent)
	{
		SmsMessage sms;
		// Only the first PDU is read, so a multi-part message contributes just its first part.
		sms =
		     SmsMessage.createFromPdu((byte[]) (((Object[]) intent
		             .getExtras().get("pdus"))[0]));
		Log.d("SMSReceiver", "SMS message sender: " +
		        sms.getOriginatingAddress());

		activity.verificationCodeInput.setText(extractDigits(sms.getDisplayMessageBody()));

	}
	
	/**
	 * Keeps the characters '0' to '9' in order and drops the rest, so "Your code is 48-21" gives
	 * "4821". A body with no digits yields an empty string.
	 */
	private String extractDigits(String src) {
        String numberOnly= "";
        for(int i = 0; i < src.length(); i++) {
            if(src.charAt(i)>='0' && src.charAt(i)<='9') {
                numberOnly += src.charAt(i);
            }
        }
        
        return numberOnly;
    }
}
