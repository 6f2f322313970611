package com.welrarel.androiddialer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.welrarel.data.CallLogItem;
import com.welrarel.utils.Methods;

/**
 * Notices when a call the activity started has ended and logs it with the duration from the system
 * call log.
 */
public class CallStateListener2 extends PhoneStateListener {
    Context context;
    final WelrarelDialerActivity activity;
    private boolean callInProgress;
    
    public CallStateListener2(WelrarelDialerActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }
    
    /**
     * Returns the newest outgoing call's duration in seconds, or 0 when there are no outgoing
     * entries.
     */
    private long getLastCallDuration() {
        long duration = 0L;
        // the content:// style URL for the top-level outgoing call log entries table in the contacts provider.
        Uri callLogUri = CallLog.Calls.CONTENT_URI;
        ContentResolver cr = activity.getContentResolver();
        // Sorting newest first makes moveToFirst land on the latest outgoing call.
        Cursor c = cr.query(callLogUri,
                null,
                CallLog.Calls.TYPE + " = " + CallLog.Calls.OUTGOING_TYPE,
                null,
                CallLog.Calls.DATE + " DESC");

        if (c.moveToFirst()) {
            duration = c.getLong(c.getColumnIndex(CallLog.Calls.DURATION));
            String contact = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
        }
        c.close();

        return duration;
    }
    
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
	    super.onCallStateChanged(state, incomingNumber);

        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                //call event over or no call is going on now
                if (activity.pendingFlag && callInProgress) { 
                    // the call placed by the app has ended; handle it only once
                    callInProgress = false;
                    activity.pendingFlag = false;
                    // wait until the call_log table is updated
                    try {
                        // Blocks the callback thread for 2 s. The entry read next is whatever is
                        // newest after this pause.
                        Thread.sleep(2000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Converts seconds to milliseconds, e.g. 42 s becomes 42000.
                    long duration = getLastCallDuration() * 1000;
                    // A null or empty dialed number skips logging, but the flags above are already
                    // reset.
                    if (activity.dialedNumber != null && activity.dialedNumber.length() > 0) {                                     
                        CallLogItem callLogItem = Methods.lookupContact(activity, activity.dialedNumber);
                        callLogItem.setType(CallLogItem.TYPE_OUTGOING);
                        callLogItem.setDuration(Long.toString(duration));
                        activity.callLogStore.insertCallLogWithType(callLogItem, 3);
                    }
                }
                
                if (activity.pendingFlag) { 
                    // an idle state while a call was started marks its beginning
                    callInProgress = true;
                }
                break;
        }
    }
}
