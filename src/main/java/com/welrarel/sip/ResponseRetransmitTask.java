package com.welrarel.sip;

import com.welrarel.utils.SipMessage;

import java.util.TimerTask;

/**
 * Repeats the SDP answer with mediaPort each tick. After five sends it stops and drops the
 * transaction, and an ACK stops it earlier.
 */
class ResponseRetransmitTask extends TimerTask {
    final SipSession session;
    SipMessage message;
    int mediaPort;

    public ResponseRetransmitTask(SipSession sipSession, SipMessage msg, int port) {
        super();
        session = sipSession;
        message = msg;
        mediaPort = port;
    }

    public void run() {
        session.engine.sendBytes(session.callManager.getStack()
                .buildOkWithSdp(session.callManager.getMediaSession().getPublicAddress(),
                        message, mediaPort + "", session.remoteTag), 1);
        session.retryCount++;
        if (session.retryCount > 4) {
            session.cancelTimer();
            session.clearTransaction();
        }
    }
}
