/*
 * Timer task that rebuilds a BYE from the session's dialog and auth fields and sends it on each
 * tick. On every tick, whether the send works or throws, it reports the dialog ended to the
 * listener with status 2 and code -12.
 */
package com.welrarel.sip;

import com.welrarel.utils.Logger;

import java.util.TimerTask;

class ByeRetransmitTask extends TimerTask {
    final SipSession session;

    ByeRetransmitTask(SipSession sipSession) {
        super();
        session = sipSession;
    }

    public void run() {
        try {
            String buildBye = session.callManager.getStack()
                    .buildBye(session.user, session.transaction.getBranch(),
                            session.localTag, session.remoteTag, session.cseq,
                            session.callId, session.authNonce, session.authType,
                            session.authRealm, session.authQop, session.authOpaque);
            session.engine.sendBytes(buildBye, 1);
            // This report runs on each successful tick, and the timer is not cancelled here, so it
            // keeps repeating until something else stops the timer.
            session.listener.onDialogEndedWithStatus(session.method, 2, -12);
        } catch (Exception e) {
            // On failure the timer is stopped before reporting, so a failed build or send does not
            // repeat.
            session.cancelTimer();
            session.listener.onDialogEndedWithStatus(session.method, 2, -12);
            Logger.log("Invite end from bye task");
            e.printStackTrace();
        }
    }
}
