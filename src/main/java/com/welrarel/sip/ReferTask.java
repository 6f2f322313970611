/*
 * Timer task that sends one REFER to session.referTarget on its first tick and cancels the session
 * timer on its second tick.
 */
package com.welrarel.sip;

import java.util.TimerTask;

class ReferTask extends TimerTask {
    final SipSession session;

    ReferTask(SipSession sipSession) {
        super();
        session = sipSession;
    }

    public void run() {
        // refer sets retryCount to 0 before scheduling, so only the immediate tick sends.
        if (session.retryCount < 1) {
            try {
                String buildRefer = session.callManager.getStack().buildRefer(
                        session.user,
                        session.referTarget,
                        session.transaction.getBranch(),
                        session.localTag,
                        session.remoteTag,
                        session.cseq,
                        session.callId);
                session.engine.sendBytes(buildRefer, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            session.cancelTimer();
        }
        session.retryCount++;
    }
}
