/*
 * Tracks one request and response exchange inside a SipSession and turns each matching response
 * into media setup, ACKs, authentication data or status callbacks. A transaction is identified by
 * the Call-ID, method, CSeq and branch taken from its session. processResponse refuses a response
 * with another key or one that arrives after the transaction ended. For INVITE it starts early
 * media from 180, 183 and 200 responses carrying RTP data, and acknowledges challenges and
 * failures; for REGISTER it records the granted expiry. Results go to the TransactionListener, and
 * notifyAccepted broadcasts a delivery status for messages that were given an id.
 */
package com.welrarel.sip;

import android.content.Intent;

import com.welrarel.audio.AudioCodec;
import com.welrarel.sip.AuthenticationHandler.AuthType;
import com.welrarel.utils.IdGenerator;
import com.welrarel.utils.SipMessage;

public class SipTransaction  {

	private SipEngine engine;
	private String method;
	private String branch;
	private SipSession dialog;
	private TransactionListener listener;
	/**
	 * Built once in the constructor, so the session's Call-ID and CSeq must be set before the
	 * transaction is created, and later changes to them don't alter the key.
	 */
	private String transactionKey;
	/**
	 * Set only by a 401/407 challenge or a 200; after that, every further response throws.
	 */
	private boolean ended;
	/**
	 * -1 means no message id, and notifyAccepted then broadcasts nothing.
	 */
	private long messageId = -1;
	private CallManager callSession;
	
	public SipTransaction(SipEngine engine, String method,
			TransactionListener listener, SipSession dialog) {
		this.engine = engine;
		this.listener = listener;
		this.callSession = engine.getSession();
		this.branch = IdGenerator.newBranch();
		this.method = method;
		this.dialog = dialog;
		this.transactionKey = buildKey();
		this.ended = false;
	}

	/**
	 * Takes an existing branch instead of generating one, so the key matches responses to a
	 * request already sent.
	 */
	public SipTransaction(SipEngine engine, String method,
			TransactionListener listener, SipSession dialog, String branch) {
		this.engine = engine;
		this.listener = listener;
		this.callSession = engine.getSession();
		this.branch = branch;
		this.method = method;
		this.dialog = dialog;
		this.transactionKey = buildKey();
		this.ended = false;
	}
	
	public String getMethod() {
		return this.method;
	}

	public boolean isEnded() {
		return this.ended;
	}

	public String getBranch() {
		return this.branch;
	}
	
	
	
	public void processResponse(SipMessage response) throws Exception {

		if (this.isEnded()) {
			throw new Exception("Transaction ended");
		}

		if (!response.getTransactionKey().equals(this.transactionKey)) {
			throw new Exception("Invalid transaction");
		}

		// extract rtp info for early media
		if (response.getStatusCode() == 183
				|| response.getStatusCode() == 180
				|| response.getStatusCode() == 200) {
			// A 200 passes through this block and also through the final-response handling below,
			// so its RTP address is applied twice.
			if (this.method.equals("INVITE")) {
				
				this.callSession.setRemoteContent(response.getContent());
				
				if (response.hasRtpInfo()) {
					// Only payload type 18 switches the codec mode; media still starts for other
					// types.
					if (response.getHeader("rtp-payload-type")
							.equals(Integer.toString(18))) {
						AudioCodec.setMode(18);
					}

					if (this.callSession != null
							&& this.callSession.getMediaSession() != null) {
						this.callSession.getMediaSession().start();
						this.callSession.updateDestination(
								response.getHeader("rtp-send-ip"),
								Integer.parseInt(response.getHeader("rtp-send-port")));
						if(this.engine!=null){
							this.engine.sendHeartbeat();
						}
						this.callSession.startMediaSession(false);
					}

				}
			}
		}

		// For INVITE, the challenge is acknowledged and the ACK kept as the session's pending
		// message; the challenge fields are then stored on the session for the next authenticated
		// request.
		if (response.getStatusCode() == 401 || response.getStatusCode() == 407) {
			if (method.equals("INVITE")) {
				String msg = this.callSession.getStack().buildAck(dialog.getUser(), this.branch, this.dialog.getLocalTag(), this.dialog.getRemoteTag(), this.dialog.getCseq(), this.dialog.getCallId(),null,null,null,null,null);
				engine.sendBytes(msg,1);
				
				if(this.dialog!=null){
					this.dialog.setPendingMessage(msg);
				}
				
			}
			dialog.setAuthNonce(response.getHeader("nonce"));
			dialog.setAuthRealm(response.getHeader("realm"));
			dialog.setAuthQop(response.getHeader("qop"));
			dialog.setAuthOpaque(response.getHeader("opaque"));
			// A non-empty WWW-Authenticate header selects WWW authentication; otherwise the proxy
			// kind is assumed.
			if (response.getHeader("WWW-Authenticate").length() > 0) {
				dialog.setAuthType(AuthType.AUTH_TYPE_WWW_AUTHENTICATE);
			} else {
				dialog.setAuthType(AuthType.AUTH_TYPE_PROXY_AUTHENTICATION);
			}
			this.ended = true;
			this.listener.onStatusWithMethod(response.getStatusCode(), method);
			return;
		}

		if (response.getStatusCode() == 100)
			return;

		// 180 and 183 were already used for media above; here they are only reported and leave the
		// transaction open.
		if (response.getStatusCode() == 180 || response.getStatusCode() == 183) {
			this.listener.onStatus(response.getStatusCode());
			return;
		}

		// 202 is reported only when it answers a REFER, and it never ends the transaction.
		if (response.getStatusCode() == 202) {
			if (response.getHeader("cseq-method").trim().equals("REFER")) {
				this.listener.onStatusWithMethod(response.getStatusCode(),
						this.method);
			}
		} else {

			if (response.getStatusCode() == 200) {
				// Only 200 and challenges mark the transaction ended; 3xx to 6xx responses are
				// reported but leave it open.
				this.ended = true;

				if (method.equals("REGISTER")
						&& response.getHeader("cseq-method").equals("REGISTER")) {
					// Expiry comes from Expires, else Contact-expire, else 60 seconds: an
					// unparsable Expires with a Contact-expire of 3600 gives 3600, and both
					// unparsable give 60.
					int expires = 60;
					try {
						expires = Integer.parseInt(response
								.getHeader("Expires"));
					} catch (Exception ignore) {
						try {
							expires = Integer.parseInt(response
									.getHeader("Contact-expire"));
						} catch (Exception ignore2) {
						}
					}
					this.dialog.setExpires(expires);
				}

				if (method.equals("INVITE")
						&& response.getHeader("cseq-method").equals("INVITE")
						&& response.hasRtpInfo()) {
					this.callSession.updateDestination(
							response.getHeader("rtp-send-ip"),
							Integer.parseInt(response.getHeader("rtp-send-port")));

					if(this.engine!=null){
						this.engine.sendHeartbeat();
					}
				}

				// A 200 whose CSeq method is CANCEL, received on the INVITE transaction, is
				// acknowledged.
				if (method.equals("INVITE")
						&& response.getHeader("cseq-method").equals("CANCEL")) {
					String msg = this.callSession.getStack().buildAck(dialog.getUser(), this.branch, this.dialog.getLocalTag(), this.dialog.getRemoteTag(), this.dialog.getCseq(), this.dialog.getCallId(),null,null,null,null,null);
					engine.sendBytes(msg,1);
				}

				this.listener.onStatusWithMethod(response.getStatusCode(),
						this.method);

			} else if (response.getStatusCode() >= 300 && response.getStatusCode() < 400) {
				this.listener.onStatusWithMethod(response.getStatusCode(),
						this.method);

			} else if (response.getStatusCode() >= 400 && response.getStatusCode() < 500) {

				// INVITE failures in the 4xx, 5xx and 6xx ranges are all acknowledged before being
				// reported; 3xx is not.
				if (method.equals("INVITE")
						&& response.getHeader("cseq-method").equals("INVITE")) {
					String msg = this.callSession.getStack().buildAck(dialog.getUser(), this.branch, this.dialog.getLocalTag(), this.dialog.getRemoteTag(), this.dialog.getCseq(), this.dialog.getCallId(),null,null,null,null,null);
					engine.sendBytes(msg,1);
				}

				this.listener.onStatusWithMethod(response.getStatusCode(),
						this.method);
			} else if (response.getStatusCode() >= 500 && response.getStatusCode() < 600) {
				
				if (method.equals("INVITE")
						&& response.getHeader("cseq-method").equals("INVITE")) {
					String msg = this.callSession.getStack().buildAck(dialog.getUser(), this.branch, this.dialog.getLocalTag(), this.dialog.getRemoteTag(), this.dialog.getCseq(), this.dialog.getCallId(),null,null,null,null,null);
					engine.sendBytes(msg,1);
				}
				
				this.listener.onStatusWithMethod(response.getStatusCode(),
						this.method);

			} else if (response.getStatusCode() >= 600 && response.getStatusCode() < 700) {
				
				if (method.equals("INVITE")
						&& response.getHeader("cseq-method").equals("INVITE")) {
					String msg = this.callSession.getStack().buildAck(dialog.getUser(), this.branch, this.dialog.getLocalTag(), this.dialog.getRemoteTag(), this.dialog.getCseq(), this.dialog.getCallId(),null,null,null,null,null);
					engine.sendBytes(msg,1);
				}
				
				this.listener.onStatusWithMethod(response.getStatusCode(),
						this.method);
			}
		}
	}

	public String buildKey() {

		// Example: Call-ID abc, method REGISTER, CSeq 1 and branch b1 give abc:REGISTER:1:b1; the
		// session must be non-null.
		return (dialog.getCallId() + ":" + this.method + ":" + dialog.getCseq() + ":" + this.branch);

	}
	
	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}
	
	/**
	 * Broadcasts the message id with the given status code only when setMessageId was called and
	 * an engine exists.
	 */
	public void notifyAccepted(int code) {
		if (this.messageId != -1) {
			Intent myIntent = new Intent(
					"com.welrarel.simplecall.message.accepted");
			myIntent.putExtra("com.welrarel.simplecall.message.id", this.messageId);
			myIntent.putExtra("com.welrarel.simplecall.message.status", code);
			if(this.engine!=null){
				this.engine.getContext().sendBroadcast(myIntent);
			}
		}
	}
	

}
