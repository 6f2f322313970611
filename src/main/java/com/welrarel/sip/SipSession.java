/*
 * Drives SIP dialogs for registration, messages, calls and transfers. Each action opens a
 * SipTransaction through beginTransaction, which raises CSeq, and then schedules one of the
 * package's TimerTask classes on a new Timer to send or resend the request. Those tasks read this
 * object's package-private fields directly and call back into cancelTimer, clearTransaction and
 * onStatusWithMethod, so the fields are shared between the timer thread, the media thread started
 * by startInvite and the thread that delivers messages. As a TransactionListener, the session
 * handles results in onStatus and onStatusWithMethod, and it matches incoming traffic by comparing
 * dialog-id strings.
 */
package com.welrarel.sip;

import android.widget.Toast;

import com.welrarel.utils.IdGenerator;
import com.welrarel.utils.SipMessage;
import com.welrarel.utils.StringUtils;

import java.util.Timer;

/**
 * Holds one dialog's state: call-id, local tag, remote tag, CSeq and auth fields. It runs at most
 * one SipTransaction at a time, and all retransmissions run on the Timer owned by this object.
 */
public class SipSession implements TransactionListener {
    /**
     * onStatusWithMethod retries a 401, 407 or 403 only while registerCount is below this value.
     */
    private final int maxRetries = 4;
    private final int maxAttempts = 10;
    /**
     * Period for most retransmit timers, and also the first delay before a BYE is resent.
     */
    private final int retryIntervalMs = 2000;
    /**
     * Period between ringing responses to an incoming INVITE.
     */
    private final int ringingIntervalMs = 10000;
    private final int byeIntervalMs = 5000;
    String callId;
    String localTag;
    String remoteTag;
    int cseq;
    /**
     * Tick counter that the timer tasks read and advance. Most scheduling methods reset it to 0
     * first.
     */
    int retryCount;
    /**
     * Raised by scheduleRegister and startInvite and reset by a 200 to REGISTER, so it counts
     * attempts since the last successful registration.
     */
    int registerCount;
    /**
     * The dialog's kind, fixed at construction. Callbacks compare it with the method of the
     * request that was answered.
     */
    String method;
    /**
     * Replaced by each scheduling method. cancelTimer stops it and sets it to null.
     */
    Timer timer;
    SipEngine engine;
    String body;
    /**
     * Null when idle. While it is set, beginTransaction refuses any new type except BYE.
     */
    SipTransaction transaction;
    CallManager callManager;
    SipEventListener listener;

    /**
     * Challenge values that are passed into each built request. They are cleared after a 403 retry
     * and after a 200 to REGISTER.
     */
    String authNonce;
    String authRealm;
    String authQop;
    String authOpaque;
    AuthenticationHandler.AuthType authType;
    private int expiresSeconds;

    String user;

    /**
     * Resent by RetransmitTask on its third tick.
     */
    String pendingMessage;
    /**
     * Set by refer and read by ReferTask.
     */
    String referTarget;

    /**
     * New outgoing session with a fresh call-id and local tag. There is no remote tag yet, and
     * expiry starts at 60 seconds.
     */
    public SipSession(SipEngine engine, String type, SipEventListener listener, String user, int cseq) {
        this.engine = engine;
        // The CallManager supplies the message builder and the local address used in the call-id.
        this.callManager = engine.getSession();
        this.callId = IdGenerator.newCallId(callManager.getLocalAddress());
        this.localTag = IdGenerator.newId();
        this.cseq = cseq;
        this.method = type;
        this.listener = listener;
        this.registerCount = 0;
        this.remoteTag = null;
        this.authNonce = null;
        this.authRealm = null;
        this.authQop = null;
        this.authOpaque = null;
        this.expiresSeconds = 60;
        this.authType = null;
        this.user = user;
    }

    /**
     * Joins a dialog whose ids are known. A null or empty remoteTag is replaced by a new one so
     * the dialog always has a tag, and expiry starts at 3600 seconds.
     */
    public SipSession(SipEngine engine, String type, SipEventListener listener, String user, int cseq, String callId, String localTag, String remoteTag) {
        this.engine = engine;
        this.callManager = engine.getSession();
        this.callId = callId;
        this.localTag = localTag;
        this.cseq = cseq;
        this.method = type;
        this.listener = listener;
        this.registerCount = 0;
        if (!StringUtils.isNullOrEmpty(remoteTag)) {
            this.remoteTag = remoteTag;
        } else {
            this.remoteTag = IdGenerator.newId();
        }
        this.authNonce = null;
        this.authRealm = null;
        this.authQop = null;
        this.authOpaque = null;
        this.expiresSeconds = 3600;
        this.authType = null;
        this.user = user;
    }

    public int getExpires() {
        return expiresSeconds;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Opens a MESSAGE transaction, which throws if another transaction is open. InitialRequestTask
     * then sends the body now and every 2000 ms, three sends in all.
     */
    public void sendMessage(String body, long id) throws Exception {
        beginTransaction("MESSAGE");
        cancelTimer();
        retryCount = 0;
        if (transaction != null) {
            transaction.setMessageId(id);
        }
        this.body = body;
        // The thread name follows the dialog method, not the request being sent.
        timer = new Timer(method.equals("INVITE") ? "Invite thread" : "Register thread");
        timer.schedule(new InitialRequestTask(this), 0L, retryIntervalMs);
    }

    /**
     * Opens a REGISTER transaction and starts RegisterRefreshTask after delayMs.
     * onStatusWithMethod passes 0 to retry a challenge at once.
     */
    public void scheduleRegister(long delayMs) throws Exception {
        beginTransaction("REGISTER");
        cancelTimer();
        retryCount = 0;
        timer = new Timer(method.equals("INVITE") ? "Invite thread" : "Register thread");
        timer.schedule(new RegisterRefreshTask(this), delayMs, retryIntervalMs);
        // Counted after scheduling. Once it reaches 4, further challenges are not retried.
        registerCount++;
    }

    /**
     * Sends the deregistration once without a timer and reports the dialog ended with status 1
     * without waiting for a reply. The UNREGISTER transaction stays set afterwards.
     */
    public void unregister() throws Exception {
        beginTransaction("UNREGISTER");
        cancelTimer();
        String req = callManager.getStack().buildDeregister(user, transaction.getBranch(), localTag, remoteTag, cseq, callId, authNonce, authType, authRealm, authQop, authOpaque);
        engine.sendBytes(req, 1);
        listener.onDialogEnded(method, 1);
    }

    /**
     * Tasks call this from their own run, which Timer allows, and the run in progress still
     * finishes. A null timer is skipped, and the field always ends null.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        timer = null;
    }

    /**
     * Media setup runs on its own thread before the INVITE. A media port of -1 ends the call
     * with code 400 and sends nothing.
     */
    public void startInvite() {
        new Thread() {
            @Override
            public void run() {
                callManager.startMedia();
                if (callManager.getMediaPort() == -1) {
                    try {
                        throw new Exception("Media initialization failed");
                    } catch (Exception e) {
                        // The failure is reported to the engine's registration with 400, not to
                        // the listener.
                        engine.getRegistration().onCallEnded(400);
                    }
                    return;
                }
                try {
                    // An exception here, such as another open transaction, is printed and leaves
                    // that transaction and its timer as they are.
                    beginTransaction("INVITE");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                cancelTimer();
                retryCount = 0;
                // Counts toward the auth retry limit, because an INVITE retried after a 401 comes
                // back through here.
                registerCount++;
                timer = new Timer(method.equals("INVITE") ? "Invite thread" : "Register thread");
                timer.schedule(new RetransmitTask(SipSession.this), 0L, retryIntervalMs);
            }
        }.start();
    }

    /**
     * Only INVITE dialogs can send a BYE. It is sent once right away, then ByeRetransmitTask
     * repeats it every 2000 ms starting after 2000 ms, until onStatusWithMethod clears the
     * transaction and with it the timer.
     */
    public void sendBye() throws Exception {
        if (!method.equals("INVITE")) {
            throw new Exception("No call in progress");
        }
        beginTransaction("BYE");
        String buildBye = callManager.getStack().buildBye(user, transaction.getBranch(), localTag, remoteTag, cseq, callId, authNonce, authType, authRealm, authQop, authOpaque);
        engine.sendBytes(buildBye, 1);
        timer = new Timer(method.equals("INVITE") ? "Invite thread" : "Register thread");
        timer.schedule(new ByeRetransmitTask(this), retryIntervalMs, retryIntervalMs);
    }

    /**
     * Sends one BYE and reports the dialog ended at once, without retransmission or waiting for a
     * reply.
     */
    public void hangUp() throws Exception {
        if (!method.equals("INVITE")) {
            throw new Exception("No call in progress");
        }
        beginTransaction("BYE");
        String buildBye = callManager.getStack().buildBye(user, transaction.getBranch(), remoteTag, localTag, cseq, callId, authNonce, authType, authRealm, authQop, authOpaque);
        engine.sendBytes(buildBye, 1);
        listener.onDialogEnded(method, 1);
    }

    /**
     * Timers and media stop before sending. CANCEL and then BYE go out on the INVITE's branch, and
     * a failure in either is ignored, so the dialog is still reported ended with status 1.
     */
    public void cancelInvite() throws Exception {
        if (!method.equals("INVITE")) {
            throw new Exception("No call in progress");
        }
        cancelTimer();
        callManager.releaseMedia();
        try {
            String buildCancel = callManager.getStack().buildCancel(user, transaction.getBranch(), localTag, remoteTag, cseq, callId);
            engine.sendBytes(buildCancel, 1);
            String buildBye = callManager.getStack().buildBye(user, transaction.getBranch(), localTag, remoteTag, cseq, callId, authNonce, authType, authRealm, authQop, authOpaque);
            engine.sendBytes(buildBye, 1);
        } catch (Exception e) {
        }
        listener.onDialogEnded(method, 1);
    }

    /**
     * Declines an incoming call. Media is released first, the decline is built from the received
     * message and remoteTag, and the dialog ends with status 1 even if sending fails.
     */
    public void sendResponse(SipMessage msg) throws Exception {
        if (!method.equals("INVITE")) {
            throw new Exception("No call in progress");
        }
        cancelTimer();
        callManager.releaseMedia();
        try {
            engine.sendBytes(callManager.getStack().buildDecline(msg, remoteTag), 1);
        } catch (Exception e) {
        }
        listener.onDialogEnded(method, 1);
    }

    /**
     * Replies 200 with the branch, tags and CSeq number taken from the message. If cseq-number is
     * missing or not numeric, the session's own cseq is used instead.
     */
    public void handleBye(SipMessage msg) {
        cancelTimer();
        String branch = msg.get("branch");
        int cseqForResponse = cseq;
        try {
            cseqForResponse = Integer.parseInt(msg.get("cseq-number"));
        } catch (Exception e) {
        }
        String sipMsg = msg.get("sip-msg");
        String fromTag = msg.get("from-tag");
        String toTag = msg.get("to-tag");
        engine.sendBytes(callManager.getStack().buildOkResponse(user, sipMsg, branch, fromTag, toTag, cseqForResponse, callId), 1);
        listener.onDialogEnded(method, 1);
    }

    /**
     * Builds the same 200 reply as handleBye.
     */
    public void handleCancel(SipMessage msg) {
        cancelTimer();
        String branch = msg.get("branch");
        int cseqForResponse = cseq;
        try {
            cseqForResponse = Integer.parseInt(msg.get("cseq-number"));
        } catch (Exception e) {
        }
        String sipMsg = msg.get("sip-msg");
        String fromTag = msg.get("from-tag");
        String toTag = msg.get("to-tag");
        engine.sendBytes(callManager.getStack().buildOkResponse(user, sipMsg, branch, fromTag, toTag, cseqForResponse, callId), 1);
        listener.onDialogEnded(method, 1);
    }

    /**
     * ReinviteTask sends ringing now and every 10000 ms. Answering through onMediaReady replaces
     * this timer before busy-here is reached.
     */
    public void startRinging(SipMessage msg) {
        cancelTimer();
        retryCount = 0;
        timer = new Timer(method.equals("INVITE") ? "Invite thread" : "Register thread");
        timer.schedule(new ReinviteTask(this, msg), 0L, ringingIntervalMs);
    }

    /**
     * A media port of -1 means media failed: the session answers temporarily unavailable, reports 0
     * and shows a toast. Otherwise the SDP answer is repeated every 2000 ms until five sends or
     * cancelTimer.
     */
    public void onMediaReady(SipMessage msg, int mediaPort) {
        if (mediaPort == -1) {
            try {
                engine.sendBytes(callManager.getStack().buildTemporarilyUnavailable(msg, remoteTag), 1);
            } catch (Exception e) {
            }
            cancelTimer();
            listener.onDialogEnded(method, 0);
            Toast.makeText(engine.getContext(), "Failed to initialized media", Toast.LENGTH_SHORT).show();
            return;
        }
        // CallManager.startMediaSession does not read the flag.
        callManager.startMediaSession(true);
        // The ringing timer is replaced here, so ringing stops once the answer starts repeating.
        cancelTimer();
        retryCount = 0;
        timer = new Timer(method.equals("INVITE") ? "Invite thread" : "Register thread");
        timer.schedule(new ResponseRetransmitTask(this, msg, mediaPort), 0L, retryIntervalMs);
    }

    /**
     * beginTransaction raises cseq and the decrement lowers it again, so the ACK carries the
     * INVITE's number. For example, an INVITE sent with cseq 5 makes beginTransaction set 6, and
     * the ACK goes out with 5. AckRetransmitTask repeats it every 2000 ms.
     */
    public void sendAck() throws Exception {
        beginTransaction("ACK");
        cancelTimer();
        retryCount = 0;
        cseq--;
        timer = new Timer(method.equals("INVITE") ? "Invite thread" : "Register thread");
        timer.schedule(new AckRetransmitTask(this), 0L, retryIntervalMs);
    }

    /**
     * Every new transaction raises cseq by one. While one is open, only BYE may replace it, after
     * the timer and old transaction are dropped. Any other type throws, so the previous
     * transaction must be cleared first, as onStatusWithMethod does.
     */
    public void beginTransaction(String type) throws Exception {
        if (transaction != null) {
            if (!type.equals("BYE")) {
                throw new Exception("Already a transaction in progress - " + transaction.getMethod());
            }
            cancelTimer();
            clearTransaction();
            cseq++;
            transaction = new SipTransaction(engine, type, this, this);
            return;
        }
        cseq++;
        transaction = new SipTransaction(engine, type, this, this);
    }

    /**
     * Also stops the timer, because the retransmit tasks read transaction.
     */
    public void clearTransaction() {
        cancelTimer();
        transaction = null;
    }

    /**
     * Incoming ids are callId:tag:localTag and outgoing ids are callId:localTag:tag. Without an
     * INVITE the tag part is empty, e.g. "u:c:".
     */
    public String formatDialogId(boolean incomming, boolean isInvite) {
        if (incomming) {
            return callId + ":" + (!isInvite ? "" : remoteTag) + ":" + localTag;
        }
        return callId + ":" + localTag + ":" + (!isInvite ? "" : remoteTag);
    }

    /**
     * Builds the same strings as formatDialogId, with the first flag's meaning flipped. A request
     * gets callId:localTag:tag, so with callId c, local tag L and remote tag R, a request with a
     * tag gives c:L:R.
     */
    public String formatDialogIdReversed(boolean isRequest, boolean isInvite) {
        if (!isRequest) {
            return callId + ":" + (!isInvite ? "" : remoteTag) + ":" + localTag;
        }
        return callId + ":" + localTag + ":" + (!isInvite ? "" : remoteTag);
    }

    public void handleInDialog(SipMessage msg) throws Exception {
        String tag;
        // For an INVITE's CSeq, the builder's target is taken from Contact before the dialog check
        // runs.
        if (msg.get("cseq-method").equals("INVITE")) {
            callManager.getStack().setTarget(msg.get("Contact-user"), msg.get("Contact-ip"));
        }
        // The stored remoteTag is replaced only by the to-tag of a success response for this
        // dialog's own method. Otherwise matching uses the stored tag, or no tag if either side
        // lacks one.
        if (!msg.isSuccess() || !msg.get("cseq-method").equals(method)) {
            if (StringUtils.isNullOrEmpty(remoteTag) || StringUtils.isNullOrEmpty(msg.get("to-tag"))) {
                tag = null;
            } else {
                tag = remoteTag;
            }
        } else {
            tag = remoteTag = msg.get("to-tag");
        }
        // getDialogId is told whether the session holds a remote tag, and formatDialogId is told
        // whether a tag was chosen above. A mismatch throws.
        if (!msg.getDialogId(remoteTag != null).equals(formatDialogId(msg.isRequest(), tag != null))) {
            throw new Exception("Not the same dialog - " + method);
        }
        if (!msg.isRequest()) {
            if (transaction == null) {
                throw new Exception("No transaction in progress in - " + method);
            }
            // Errors from the transaction are dropped and do not reach the caller.
            try {
                transaction.processResponse(msg);
                return;
            } catch (Exception e) {
                return;
            }
        }
        if (msg.get("sip-msg").equals("BYE")) {
            cancelTimer();
            clearTransaction();
            handleBye(msg);
            return;
        }
        if (msg.get("sip-msg").equals("CANCEL")) {
            cancelTimer();
            clearTransaction();
            handleCancel(msg);
            return;
        }
        // A NOTIFY clears the transaction and timer and gets an empty 200. Other in-dialog
        // requests are ignored.
        if (msg.get("sip-msg").equals("NOTIFY")) {
            cancelTimer();
            clearTransaction();
            engine.sendBytes(callManager.getStack().buildOkEmpty(msg, remoteTag), 1);
        }
    }

    /**
     * Compares dialog ids as strings. The tag part is included only when the message carries a
     * to-tag.
     */
    public boolean isSameDialog(SipMessage msg) {
        String toTag = msg.get("to-tag");
        String fid = formatDialogIdReversed(msg.isRequest(), !StringUtils.isNullOrEmpty(toTag));
        return msg.getDialogId(remoteTag != null).equals(fid);
    }

    public void handleIncomingRequest(SipMessage msg) throws Exception {
        // An INVITE with no open transaction starts a RINGING transaction on the request's branch.
        // It skips beginTransaction, so cseq does not change.
        if (transaction == null && msg.get("sip-msg").equals("INVITE")) {
            String branch = msg.get("branch");
            transaction = new SipTransaction(engine, "RINGING", this, this, branch);
            startRinging(msg);
            return;
        }
        if (!isSameDialog(msg)) {
            throw new Exception("Not in the same dialog");
        }
        // An ACK stops whatever timer is running, such as the repeated answer. CANCEL and BYE end
        // the dialog, and other requests are ignored.
        if (msg.get("sip-msg").equals("ACK")) {
            cancelTimer();
        } else if (msg.get("sip-msg").equals("CANCEL") || msg.get("sip-msg").equals("BYE")) {
            handleTerminate(msg);
        }
    }

    /**
     * Replies OK to the terminating request and reports the dialog ended with status 1.
     */
    public void handleTerminate(SipMessage msg) {
        cancelTimer();
        clearTransaction();
        engine.sendBytes(callManager.getStack().buildOk(msg, remoteTag), 1);
        listener.onDialogEnded(method, 1);
    }

    @Override
    public void onStatusWithMethod(int status, String requestSipMethod) {
        // Each status first stops the timer and drops the transaction, so a retry below can open a
        // new one.
        cancelTimer();
        clearTransaction();
        // Authentication challenge or refusal: resend the request while attempts remain
        if ((status == 401 || status == 407 || status == 403)
                && registerCount < maxRetries) {
            // The remote tag is reset for the retry. A 403 also clears the stored challenge, while
            // 401 and 407 keep it. With registerCount at 3, a 401 for REGISTER retries and makes
            // it 4, and the next 401 falls through to the forbidden report below.
            remoteTag = null;
            if (status == 403) {
                authNonce = null;
                authRealm = null;
                authQop = null;
                authOpaque = null;
            }
            if (requestSipMethod.equals("REGISTER")) {
                try {
                    scheduleRegister(0L);
                } catch (Exception e) {
                }
                return;
            }
            if (requestSipMethod.equals("INVITE")) {
                try {
                    startInvite();
                } catch (Exception e2) {
                }
                return;
            }
            if (requestSipMethod.equals("BYE")) {
                try {
                    sendBye();
                } catch (Exception e3) {
                }
                return;
            }
            // Other methods, such as MESSAGE, stop here without retrying and without a report.
            return;
        }
        // The timer and transaction are already gone, so a 202 to INVITE does nothing more.
        if (status == 202 && requestSipMethod.equals("INVITE")) {
            cancelTimer();
            return;
        }
        if (status == 200) {
            if (requestSipMethod.equals("REGISTER")) {
                // A successful REGISTER resets the retry count and clears the challenge and remote
                // tag. It reports registered only when no call is inviting, ringing, connected or
                // incoming.
                registerCount = 0;
                if (engine.getState() != SipEngine.DialerState.STATE_INVITING
                        && engine.getState() != SipEngine.DialerState.STATE_RINGING
                        && engine.getState() != SipEngine.DialerState.STATE_CONNECTED
                        && engine.getState() != SipEngine.DialerState.STATE_INCOMING) {
                    listener.onStateChanged(SipEngine.DialerState.STATE_REGISTERED, 0);
                }
                authNonce = null;
                authRealm = null;
                authQop = null;
                authOpaque = null;
                remoteTag = null;
            }
            if (method.equals("INVITE")
                    && (requestSipMethod.equals("BYE") || requestSipMethod.equals("CANCEL"))) {
                listener.onStateChanged(SipEngine.DialerState.STATE_REGISTERED, 0);
            }
            if (method.equals("REGISTER") && requestSipMethod.equals("UNREGISTER")) {
                listener.onDialogEnded(method, 1);
                return;
            }
            if (method.equals("INVITE")
                    && (requestSipMethod.equals("BYE") || requestSipMethod.equals("CANCEL"))) {
                listener.onDialogEnded(method, 1);
                return;
            }
            // On a 200 to the INVITE, the nonce is cleared, sendAck sends the ACK, the state
            // becomes connected and media starts.
            if (method.equals("INVITE") && requestSipMethod.equals("INVITE")) {
                authNonce = null;
                try {
                    sendAck();
                } catch (Exception e4) {
                }
                listener.onStateChanged(SipEngine.DialerState.STATE_CONNECTED, 0);
                callManager.startMediaSession(false);
                return;
            }
            return;
        }
        // Any 4xx ends the dialog with status 0. For REGISTER, 401, 403, 404 and 407 all report
        // 403 and the forbidden state.
        if (status >= 400 && status < 500) {
            if (status == 403 || status == 404 || status == 407 || status == 401) {
                if (requestSipMethod.equals("REGISTER")) {
                    listener.onStateChanged(SipEngine.DialerState.STATE_FORBIDDEN, 0);
                    listener.onDialogEndedWithStatus(method, 0, 403);
                    return;
                } else {
                    listener.onDialogEndedWithStatus(method, 0, status);
                    return;
                }
            }
            listener.onDialogEndedWithStatus(method, 0, status);
            return;
        }
        if (status >= 500 && status < 600) {
            listener.onDialogEndedWithStatus(method, 0, status);
            return;
        }
        // A 603 to REGISTER also sets forbidden. Statuses outside 200, 202, 4xx, 5xx and 6xx, such
        // as 3xx, get no report.
        if (status >= 600 && status < 700) {
            if (status == 603 && requestSipMethod.equals("REGISTER")) {
                listener.onStateChanged(SipEngine.DialerState.STATE_FORBIDDEN, 0);
            }
            listener.onDialogEndedWithStatus(method, 0, status);
        }
    }

    @Override
    public void onStatus(int status) {
        // Any provisional status stops the timer, so a first 1xx ends INVITE retransmission, and
        // 180 also reports ringing.
        cancelTimer();
        if (status == 180) {
            listener.onStateChanged(SipEngine.DialerState.STATE_RINGING, 0);
        }
    }

    public String getCallId() {
        return callId;
    }

    public String getLocalTag() {
        return localTag;
    }

    public String getRemoteTag() {
        return remoteTag;
    }

    public int getCseq() {
        return cseq;
    }

    public void setAuthNonce(String nonce) {
        authNonce = nonce;
    }

    public void setAuthRealm(String realm) {
        authRealm = realm;
    }

    public void setAuthType(AuthenticationHandler.AuthType type) {
        authType = type;
    }

    public String getUser() {
        return user;
    }

    public void setAuthQop(String qop) {
        authQop = qop;
    }

    public void setAuthOpaque(String opaque) {
        authOpaque = opaque;
    }

    public void setExpires(int seconds) {
        // Values below 30 are raised to 30. For example, 10 becomes 30 and 120 stays 120.
        if (seconds < 30) {
            expiresSeconds = 30;
        } else {
            expiresSeconds = seconds;
        }
    }

    public void setPendingMessage(String message) {
        pendingMessage = message;
    }

    public void refer(String targetUser) throws Exception {
        referTarget = targetUser;
        // cseq rises here and, when no transaction is open, again in beginTransaction. Starting
        // from 7, a REFER with no open transaction goes out with 9, and one sent during an open
        // transaction goes out with 8.
        cseq++;
        retryCount = 0;
        if (transaction == null) {
            beginTransaction("REFER");
        }
        cancelTimer();
        timer = new Timer(method.equals("INVITE") ? "Invite thread" : "Register thread");
        timer.schedule(new ReferTask(this), 0L, retryIntervalMs);
    }
}
