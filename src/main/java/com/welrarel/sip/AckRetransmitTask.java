package com.welrarel.sip;

import java.util.TimerTask;

/**
 * Resends the ACK each tick. After the fifth tick it reports status 0, which only clears the
 * session's timer and transaction. Exceptions are ignored, but still counted.
 */
class AckRetransmitTask extends TimerTask {
    final SipSession session;

    AckRetransmitTask(SipSession sipSession) {
        super();
        session = sipSession;
    }

    public void run() {
        try {
            session.engine.sendBytes(session.callManager.getStack()
                    .buildAck(session.user, session.transaction.getBranch(),
                            session.localTag, session.remoteTag, session.cseq,
                            session.callId, session.authNonce, session.authType,
                            session.authRealm, session.authQop, session.authOpaque), 1);
        } catch (Exception e) {
        }
        // The count advances even when building or sending throws.
        session.retryCount++;
        if (session.retryCount > 4) {
            session.onStatusWithMethod(0, "ACK");
        }
    }
}
