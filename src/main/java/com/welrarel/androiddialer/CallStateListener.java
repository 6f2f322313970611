/*
 * Watches the device's telephony call state. When the phone goes off-hook while the CallDialog2
 * reports connected, it hangs that dialog up with false and code 103. All other states fall
 * through the switch untouched.
 */
package com.welrarel.androiddialer;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallStateListener extends PhoneStateListener
{
	final CallDialog2 dialog;
	Context context;
    public CallStateListener(CallDialog2 dialog, Context context) 
    {
		this.dialog =dialog;
		this.context = context;
	}

	@Override
    public void onCallStateChanged(int state, String incomingNumber)
    {
        super.onCallStateChanged(state, incomingNumber);
        
        switch (state)
        {
	        case TelephonyManager.CALL_STATE_OFFHOOK:
	        	if(dialog.connected)
	        	{
	        		dialog.hangUp(false, 103);
	        	}
	        	
	            break;
	        
        }
    }
}
