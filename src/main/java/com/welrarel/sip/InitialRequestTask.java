/*
 * Timer task used by sendMessage that sends the session body in a request from buildMessage on the
 * first three ticks. On the fourth tick it reports -12 to the transaction and drops it, and
 * clearTransaction also stops the timer.
 */
package com.welrarel.sip;

import java.util.TimerTask;

class InitialRequestTask extends TimerTask {
    final SipSession session;

    InitialRequestTask(SipSession sipSession) {
        super();
        session = sipSession;
    }

    public void run() {
        if (session.retryCount < 3) {
            try {
                String buildMessage = session.callManager.getStack().buildMessage(
                        session.user,
                        session.transaction.getBranch(),
                        session.localTag,
                        session.remoteTag,
                        session.cseq,
                        session.callId,
                        session.authNonce,
                        session.authType,
                        session.authRealm,
                        session.authQop,
                        session.authOpaque,
                        session.body);
                session.engine.sendBytes(buildMessage, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Guarded in case the transaction was already cleared, for example by
            // onStatusWithMethod.
            if (session.transaction != null) {
                session.transaction.notifyAccepted(-12);
            }
            session.clearTransaction();
        }
        // Runs on every tick, even when building or sending throws, so the fourth tick always ends
        // the task.
        session.retryCount++;
    }
}
