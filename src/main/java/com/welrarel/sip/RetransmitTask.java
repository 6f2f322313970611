/*
 * Timer task behind startInvite that sends an INVITE with CallManager's media address and port on
 * each tick. On one tick it first resends session.pendingMessage. At most four INVITEs go out, and
 * the fifth tick stops the timer and reports the call ended with code -12.
 */
package com.welrarel.sip;

import java.util.TimerTask;

class RetransmitTask extends TimerTask {
    final SipSession session;

    RetransmitTask(SipSession sipSession) {
        super();
        session = sipSession;
    }

    public void run() {
        try {
            // retryCount starts at 0, so the only count that is even, non-zero and not 4 is 2. The
            // pending message is resent only on the third tick.
            if (session.retryCount != 4
                    && session.pendingMessage != null
                    && !session.pendingMessage.isEmpty()
                    && session.engine != null
                    && session.retryCount % 2 == 0
                    && session.retryCount != 0) {
                session.engine.sendBytes(session.pendingMessage, 1);
            }
            if (session.retryCount != 4) {
                String buildInvite = session.callManager.getStack()
                        .buildInvite(session.callManager.getMediaAddress(),
                                session.user, session.callManager.getMediaPort() + "",
                                session.transaction.getBranch(), session.localTag,
                                session.remoteTag, session.cseq, session.callId,
                                session.authNonce, session.authType, session.authRealm,
                                session.authQop, session.authOpaque);
                session.engine.sendBytes(buildInvite, 1);
            }
        } catch (Exception e) {
        }
        session.retryCount++;
        // The fifth tick comes 8000 ms after the first at the 2000 ms interval.
        if (session.retryCount > 4) {
            session.cancelTimer();
            session.listener.onDialogEndedWithStatus(session.method, 2, -12);
        }
    }
}
