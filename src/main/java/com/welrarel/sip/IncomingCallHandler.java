/*
 * Handles requests from a remote party: MESSAGE requests are deduplicated, broadcast to the app
 * and answered 200 OK, while INVITE requests either open the single incoming call session or get a
 * busy or unsupported-media reply. For a new call, dispatchRequest sets up media, creates the
 * SipSession, keeps the INVITE in lastInvite and passes later requests to that session. answer and
 * reject then act on the stored INVITE. The SipEventListener callbacks end the call by clearing
 * the session, moving the engine through call-end back to registered, and releasing media.
 */
package com.welrarel.sip;

import android.content.Intent;

import com.welrarel.audio.AudioCodec;
import com.welrarel.sip.SipEngine.DialerState;
import com.welrarel.utils.SipMessage;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class IncomingCallHandler implements SipEventListener {

	/**
	 * Maps each key string to a marker and is used only to ask whether a MESSAGE was already seen;
	 * entries leave together with their ids in recentMessageIds.
	 */
	private Hashtable<String, String> receivedMessages;
	/**
	 * Keys from receivedMessages in the order they arrived, so the oldest can be evicted first.
	 */
	private List<String> recentMessageIds;
	private SipEngine engine;
	/**
	 * The single incoming call session; null means there is no call, and a new INVITE is only set
	 * up while it is null.
	 */
	private SipSession dialog;
	/**
	 * The INVITE that started the current call, kept so answer and reject can build their replies
	 * from it.
	 */
	private SipMessage lastInvite;

	public IncomingCallHandler(SipEngine engine) {

		this.engine = engine;
		this.receivedMessages = new Hashtable<String, String>();
		this.recentMessageIds = new ArrayList<String>();
		this.lastInvite = null;
	}

	/**
	 * Creates the INVITE session with the given dialog identifiers and replaces any existing
	 * session without clearing it.
	 */
	public void startIncomingCall(String to_user, String callid,
			String local_tag, String remote_tag, int cseq) {

		this.dialog = new SipSession(this.engine, "INVITE", this, to_user,
				cseq, callid, local_tag, remote_tag);

	}

	@Override
	public void onDialogEnded(String method, int code) {

		this.onCallEnded(code);

	}

	@Override
	public void onDialogEndedWithStatus(String method, int code, int status) {
		// Passes the status, not the code, on as the call-end reason.
		this.onCallEnded(status);
	}

	@Override
	public void onStateChanged(DialerState state, int resultCode) {
		this.engine.setState(state, resultCode);
	}

	public boolean hasCall() {
		return this.dialog != null;
	}

	public void dispatchRequest(SipMessage request) throws Exception {

		// A MESSAGE also falls through to the INVITE checks below, and is handed to the call
		// session if one exists.
		if (request.getHeader("sip-msg").equalsIgnoreCase("MESSAGE")) {
			String callid = request.getHeader("Call-ID");
			String to_user = request.getHeader("to-user");
			String from_user = request.getHeader("from-user");
			String senderTag = request.getHeader("from-tag");
			String receiverTag = request.getHeader("to-tag");
			MessageKey key = new MessageKey(this, callid, senderTag,
					receiverTag);

			// skip messages already seen
			if (this.receivedMessages.get(key.toString()) == null) {
				this.receivedMessages.put(key.toString(), "received");
				this.recentMessageIds.add(key.toString());

				Intent myIntent = new Intent(
						"com.welrarel.simplecall.message.received");
				myIntent.putExtra("com.welrarel.simplecall.message.sender",
						from_user);
				myIntent.putExtra("com.welrarel.simplecall.message.receiver",
						to_user);
				myIntent.putExtra("com.welrarel.simplecall.message.body",
						request.getHeader("msg_body"));

				if (this.engine != null) {
					this.engine.getContext().sendBroadcast(myIntent);
				}

				// drop the five oldest keys once the list grows to 16
				if (this.recentMessageIds.size() >= 16) {
					for (int i = 4; i >= 0; i--) {
						// Index 0 is always the oldest key, and removing it from the map first
						// keeps both collections in step; at most 16 keys are ever held, and 11
						// remain after a trim.
						this.receivedMessages.remove(this.recentMessageIds.get(0));
						this.recentMessageIds.remove(0);
					}

				}

			}

			// every copy, a retransmission too, is answered 200 OK
			if (this.engine != null) {
				this.engine.sendBytes(this.engine.getSession().getStack().buildOk(request, null), 1);
			}

		}

		// While the engine is active, an INVITE gets a Busy Here reply when there is no session or
		// it belongs to another dialog, and no INVITE reaches the new-call or forwarding code
		// below.
		if (this.engine.isActive() && request.isRequest() && request.getHeader("sip-msg").equals("INVITE")) {
			
			if(this.dialog==null||(this.dialog!=null&&!this.dialog.isSameDialog(request))){
				// call in progress, reply with engaged
				String message = this.engine.getSession().getStack()
						.buildBusyHere(request,null);
				this.engine.sendBytes(message,1);	
			}

		} else {
			// new incoming call
			if (this.dialog == null&& request.isRequest() && request.getHeader("sip-msg").equals("INVITE")) {
				this.lastInvite = request;
				String callid = request.getHeader("Call-ID");
				String to_user = request.getHeader("to-user");
				// The request's from-tag becomes the session's local tag, and its to-tag becomes
				// the remote tag.
				String local_tag = request.getHeader("from-tag");
				String remote_tag = request.getHeader("to-tag");
				int cseq = Integer.parseInt(request.getHeader("cseq-number"));

				// Only RTP payload type 18 is accepted; any other offer gets an unsupported-media
				// reply and creates no session or state change.
				if (request.getHeader("rtp-payload-type").equals(
						Integer.toString(18)) == false) {
					String response = this.engine
							.getSession()
							.getStack()
							.buildUnsupportedMediaType(request);
					this.engine.sendBytes(response,1);
					return;
				}

				AudioCodec.setMode(18);
				
				// Media is prepared before the session exists: first the codec mode, then a silent
				// start, then the remote RTP address and port from the INVITE, then a heartbeat.
				this.engine.getSession().startMediaSilent();

				this.engine.getSession().updateDestination(
						request.getHeader("rtp-send-ip"),
						Integer.parseInt(request.getHeader("rtp-send-port")));

				this.engine.sendHeartbeat();

				this.startIncomingCall(to_user, callid, local_tag, remote_tag,
						cseq);
				
				this.onStateChanged(DialerState.STATE_INCOMING,0);			
				this.engine.notifyIncomingCall(request.getHeader("from-user"));
			}

			// For a fresh call, this hands the same INVITE to the session just created.
			if (this.dialog != null) {
				this.dialog.handleIncomingRequest(request);
			}
		}

	}

	/**
	 * Has no effect without a session, so a second end notification changes nothing; otherwise the
	 * engine goes to call-end with the code and then straight to registered.
	 */
	public void onCallEnded(int code) {

		if (this.dialog != null) {
			if (this.dialog != null) {
				try {
					// Errors while clearing are ignored, so the session is still dropped and media
					// still released.
					this.dialog.clearTransaction();
				} catch (Exception ignore) {
				}
				this.dialog = null;
			}

			this.onStateChanged(DialerState.STATE_CALL_END,code);
			this.onStateChanged(DialerState.STATE_REGISTERED,0);			
			
			this.engine.getSession().releaseMedia();
		}
	}

	public void reject() throws Exception {

		if (this.dialog == null) {
			throw new Exception("No call in progress");
		}

		// A connected call is hung up; an incoming or ringing call is answered from lastInvite
		// through sendResponse; any other state sends nothing.
		if (this.engine.getState() == DialerState.STATE_CONNECTED) {
			this.dialog.hangUp();
		} else if (this.engine.getState() == DialerState.STATE_INCOMING
				|| this.engine.getState() == DialerState.STATE_RINGING) {
			this.dialog.sendResponse(this.lastInvite);
		}

	}

	public void answer() {

		if (this.dialog == null) {
			// With no session, answering only returns the engine to registered.
			this.onStateChanged(DialerState.STATE_REGISTERED,0);			
		} else {
			// Passes the stored INVITE and the local media port to the session, then marks the
			// call connected.
			this.dialog.onMediaReady(this.lastInvite, this.engine.getSession()
					.getMediaPort());
			this.onStateChanged(DialerState.STATE_CONNECTED,0);			
		}
	}

}
