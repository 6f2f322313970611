package com.welrarel.sip;

import com.welrarel.utils.SipMessage;

import java.util.TimerTask;

/**
 * Repeats the SDP answer with statusCode each tick. After five sends it stops and drops the
 * transaction, and an ACK stops it earlier.
 */
class ResponseRetransmitTask extends TimerTask {
    final SipSession session;
    SipMessage message;
    int statusCode;

    public ResponseRetransmitTask(SipSession sipSession, SipMessage msg, int status) {
        super();
        session = sipSession;
        message = msg;
        statusCode = status;
    }

    public void run() {
        session.engine.sendBytes(session.callManager.getStack()
                .buildOkWithSdp(session.callManager.getMediaSession().getPublicAddress(),
                        message, statusCode + "", session.remoteTag), 1);
        session.retryCount++;
        if (session.retryCount > 4) {
            session.cancelTimer();
            session.clearTransaction();
        }
    }
}
