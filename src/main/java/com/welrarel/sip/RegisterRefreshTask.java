/*
 * Timer task that sends REGISTER with the stored challenge fields each tick. Once the counter
 * passes 10 it resets the counter, stops the timer and reports the dialog ended with code -12.
 */
package com.welrarel.sip;

import java.util.TimerTask;

class RegisterRefreshTask extends TimerTask {
    final SipSession session;

    RegisterRefreshTask(SipSession sipSession) {
        super();
        session = sipSession;
    }

    public void run() {
        // Starting from 0, ticks 0 to 9 each send, for ten sends. The eleventh tick sends nothing,
        // and its increment to 11 ends the loop.
        if (session.retryCount != 10) {
            try {
                String buildRegister = session.callManager.getStack().buildRegister(
                        session.transaction.getBranch(),
                        session.localTag,
                        session.remoteTag,
                        session.cseq,
                        session.callId,
                        session.authNonce,
                        session.authType,
                        session.authRealm,
                        session.authQop,
                        session.authOpaque);
                session.engine.sendBytes(buildRegister, 1);
            } catch (Exception e) {
            }
        }
        session.retryCount++;
        if (session.retryCount > 10) {
            // Reset so the counter is back at 0 after giving up.
            session.retryCount = 0;
            session.cancelTimer();
            session.listener.onDialogEndedWithStatus(session.method, 2, -12);
        }
    }
}
