/*
 * Timer task for an incoming INVITE that sends a ringing response for the received message on each
 * tick. After the fifth send it stops the timer, drops the transaction, sends busy-here and ends
 * the dialog with status 2.
 */
package com.welrarel.sip;

import com.welrarel.utils.SipMessage;

import java.util.TimerTask;

class ReinviteTask extends TimerTask {
    final SipSession session;
    SipMessage message;

    public ReinviteTask(SipSession sipSession, SipMessage msg) {
        super();
        session = sipSession;
        message = msg;
    }

    public void run() {
        session.engine.sendBytes(session.callManager.getStack()
                .buildRinging(message, session.remoteTag), 1);
        // startRinging schedules this every 10000 ms from time 0, so the fifth ringing goes out at
        // 40 s and busy-here follows in the same run.
        session.retryCount++;
        if (session.retryCount > 4) {
            session.cancelTimer();
            session.clearTransaction();
            session.engine.sendBytes(session.callManager.getStack()
                    .buildBusyHere(message, session.remoteTag), 1);
            session.listener.onDialogEnded(session.method, 2);
        }
    }
}
