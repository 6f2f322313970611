package com.welrarel.sip;

import android.content.Context;
import android.content.Intent;

import com.welrarel.auth.ResponseParser;
import com.welrarel.auth.SessionManager;
import com.welrarel.data.CallSummary;
import com.welrarel.listeners.DialerListener;
import com.welrarel.listeners.MediaListener;
import com.welrarel.session.SipSession;
import com.welrarel.utils.Logger;
import com.welrarel.utils.SipMessage;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * This is the SIP engine of a dialer. It listens for SIP messages and
 * consumes them.
 */
public class SipEngine implements MediaListener {

	public enum DialerState {
		STATE_UNREGISTERED, STATE_REGISTERING, STATE_REGISTERED, STATE_CALL_END, STATE_INVITING, STATE_RINGING, STATE_CONNECTED, STATE_IDLE, STATE_NO_NETWORK,STATE_FORBIDDEN,STATE_AUTHENTICATING,STATE_CONNECTING, STATE_NETWORK_ERROR, STATE_INCOMING,STATE_RTP;
	}

	private Context context;

	/**
	 * This is the transport.
	 */
	private SipSession transport;

	/**
	 * This is dialer listener.
	 */
	private DialerListener listener;

	/**
	 * This is the state of this engine.
	 */
	DialerState state;

	/**
	 * This is the registration.
	 */
	private SipRegistrar registration;

	/**
	 * This is the incoming call handler.
	 */
	private IncomingCallHandler callHandler;

	/**
	 * This is the call manager.
	 */
	private CallManager session;

	/**
	 * This is the local host name.
	 */
	String localHost;

	/**
	 * This is the local port.
	 */
	int localPort;
	private CallSummary account = null;
	private SecretKeySpec cipherKey;
	private SessionManager crypto;
	private boolean rtpStarted;

	/**
	 * Creates a new engine.
	 * 
	 * @param context
	 *            the context
	 * @param sipAccount
	 *            the SIP configuration
	 */
	public SipEngine(Context context, SipAccount sipAccount,
			DialerListener listener, SessionManager crypto) {
		this.context = context;
		this.state = DialerState.STATE_UNREGISTERED;
		this.transport = new SipSession(this, 0, false);
		this.transport.start();
		this.localHost = this.transport.getLocalAddress();
		this.localPort = this.transport.getLocalPort();
		this.listener = listener;

		this.session = new CallManager(context, this.localHost, this.localPort,
				sipAccount, false);
		this.registration = new SipRegistrar(this);
		this.callHandler = new IncomingCallHandler(this);
		this.crypto = crypto;
	}

	public SipEngine(Context context, SipAccount sipAccount,
			DialerListener listener, SessionManager crypto, CallSummary account, int transportPort) {
		this.context = context;
		this.account = account;
		this.setCipherKey(account.getSessionKey());
		this.state = DialerState.STATE_UNREGISTERED;
		this.transport = new SipSession(this, transportPort, true);
		this.transport.setKey(account.getSessionKey());
		this.transport.startEncrypted();
		this.localHost = account.getRelayHost();
		this.localPort = account.getRtcpPort();
		this.listener = listener;

		this.session = new CallManager(context, localHost, localPort,
				sipAccount, true);
		this.session.setAccountStore(account);
		this.registration = new SipRegistrar(this);
		this.callHandler = new IncomingCallHandler(this);
		this.crypto = crypto;
		this.sendHandshake();

	}
	public Context getContext() {
		return this.context;
	}

	public SipSession getTransport() {
		return this.transport;
	}

	/**
	 * Preps a dialer.
	 * 
	 * @param unregisterFirst
	 *            unregister first
	 */
	public void register(boolean unregisterFirst) {
		this.state = DialerState.STATE_REGISTERING;
		this.setState(this.state, 0);
		this.runRegistration(unregisterFirst);
	}

	/**
	 * Sends an invite message to remote address.
	 * 
	 * @param id
	 *            the destination
	 */
	public void call(String id) {
		this.rtpStarted = false;
		if (this.state == DialerState.STATE_REGISTERED) {
			try {
				this.registration.call(id);
			} catch (Exception ex) {
				this.state = DialerState.STATE_REGISTERED;
			}
		}
	}

	/**
	 * Transfers the call (REFER) to a number.
	 * 
	 * @param number
	 *            the number to transfer to
	 */
	public void transfer(String number) {
		if (this.state == DialerState.STATE_CONNECTED) {
			try {
				this.registration.transfer(number);
			} catch (Exception ex) {
				
			}
		}
	}

	/**
	 * Answers an incoming call.
	 */
	public void answerCall() {
		if (this.state == DialerState.STATE_INCOMING) {
			this.callHandler.answer();
		}
	}

	/**
	 * Hangs up a call.
	 */
	public void hangUp() {
		this.rtpStarted = false;
		if (this.state == DialerState.STATE_CONNECTED || this.state == DialerState.STATE_INVITING
				|| this.state == DialerState.STATE_RINGING
				|| this.state == DialerState.STATE_INCOMING) {
			boolean handled = false;
			try {
				this.registration.hangup();
				handled = true;
			} catch (Exception ex) {

			}
			if (handled == false) {
				try {
					this.callHandler.reject();
				} catch (Exception ex) {
					this.state = DialerState.STATE_REGISTERED;
				}
			}
		}
	}

	/**
	 * Returns the call manager.
	 * 
	 * @return the call manager
	 */
	public CallManager getSession() {
		return this.session;
	}

	/**
	 * Runs the registration, resetting it first if asked.
	 * 
	 * @param unregisterFirst
	 *            unregister first
	 */
	public void runRegistration(boolean unregisterFirst) {
		try {
			if (unregisterFirst) {
				this.registration.onCallEnded(0);
				this.registration.onRegisterFailed(0);
				this.registration.register();
			} else {
				this.registration.refreshRegistration();
			}
		} catch (Exception ex) {
			this.state = DialerState.STATE_UNREGISTERED;
			this.listener.onDialerStateChanged(this.state, 0);
		}
	}

	/**
	 * This handles SIP status messages.
	 * 
	 * @param sipMessage
	 *            the method
	 */
	@Override
	public synchronized void onResponse(SipMessage sipMessage) {
		boolean handled = false;

		try {
			if (sipMessage != null) {
				if (sipMessage.isResponse()) {
					this.registration.dispatchResponse(sipMessage);
					handled = true;
				}
			}
		} catch (Exception ex) {

		}

		try {
			if (handled == false) {
				if (sipMessage != null) {
					if (sipMessage.isResponse()) {
						this.callHandler.dispatchRequest(sipMessage);
					}
				}
			}
		} catch (Exception ex) {

		}
		
	}

	/**
	 * 
	 * Sets the current state of the application.
	 * 
	 * @param newState
	 *            the new state
	 */
	public void setState(DialerState newState, int code) {
		this.state = newState;
		this.listener.onDialerStateChanged(newState, code);
	}

	/**
	 * In response to on audio.
	 * 
	 * @param packet
	 *            the packet
	 */
	@Override
	public void onAudio(byte[] packet, int length) {
		if(packet!=null&&length>0)
		{
			if(rtpStarted==false&&this.listener!=null) 
			{
				this.listener.onDialerStateChanged(DialerState.STATE_RTP, 0);
				rtpStarted=true;
			}
			
			try {
				this.session.getMediaSession().handleBundledPackets(packet, length);
			} catch (Exception ex) {

			}
		}
		
	}

	/**
	 * Sends a handshake to the server.
	 * 
	 */
	public void sendHandshake() {
		byte[] packet = new byte[6];
		String[] ip = ResponseParser.getInstance().getSipHost().trim()
				.split("\\.");

		// put the destination in
		packet[0] = (byte) Short.parseShort(ip[0]);
		packet[1] = (byte) Short.parseShort(ip[1]);
		packet[2] = (byte) Short.parseShort(ip[2]);
		packet[3] = (byte) Short.parseShort(ip[3]);

		// put the port in
		int port = ResponseParser.getInstance().getSipPort();
		int high = port / 256;
		int low = port % 256;
		packet[4] = (byte) high;
		packet[5] = (byte) low;

		this.sendPacket(packet, 4);
	}

	/**
	 * Sends heartbeat the running call.
	 */
	public void sendHeartbeat() {
		if (this.session.getRemotePort() != -1) {
			byte[] packet = new byte[8];
			String[] ip = this.session.getDestination().trim().split("\\.");

			// put the destination in
			packet[0] = (byte) Short.parseShort(ip[0]);
			packet[1] = (byte) Short.parseShort(ip[1]);
			packet[2] = (byte) Short.parseShort(ip[2]);
			packet[3] = (byte) Short.parseShort(ip[3]);

			// put the port in
			int port = this.session.getRemotePort();
			int high = port / 256;
			int low = port % 256;
			int nextPort = port + 1;
			int nextHigh = nextPort / 256;
			int nextLow = nextPort % 256;
			packet[4] = (byte) high;
			packet[5] = (byte) low;
			packet[6] = (byte) nextHigh;
			packet[7] = (byte) nextLow;

			this.sendPacket(packet, 5);
		}
	}

	/**
	 * Sends a text as a packet.
	 * 
	 * @param text
	 *            the text
	 */
	public void sendBytes(String text, int code) {
		this.sendPacket(text.getBytes(), code);
	}

	/**
	 * Sends a packet.
	 * 
	 * @param data
	 *            the data
	 */
	public void sendPacket(byte[] data, int code) {
		Logger.log("", "\nDialer -> SIP (" + this.session.getProxyHost() + ":"
				+ this.session.getProxyPort() + ")\n\n" + new String(data));
		if (this.account != null) {
			byte[] extendedPacket = new byte[6 + data.length + (16 - ((6 + data.length) % 16))];
			int packetLength = data.length;
			int flagHigh = account.getSessionId() / 256;
			int flagLow = account.getSessionId() % 256;
			int codeHigh = 0;
			int codeLow = 0;
			int presentationHigh = ((code & 0xF) * 16) + (packetLength / 256);
			int presentationLow = packetLength % 256;
			extendedPacket[0] = (byte) flagHigh;
			extendedPacket[1] = (byte) flagLow;
			extendedPacket[2] = (byte) codeHigh;
			extendedPacket[3] = (byte) codeLow;
			extendedPacket[4] = (byte) presentationHigh;
			extendedPacket[5] = (byte) presentationLow;
			System.arraycopy(data, 0, extendedPacket, 6, data.length);
			byte[] encryptedData = this.encrypt(extendedPacket, 2);
			if (encryptedData == null) {
				return;
			}

			byte[] packet = new byte[encryptedData.length + 2];
			int destinationHigh = account.getConnectionIndex() / 256;
			int destinationLow = account.getConnectionIndex() % 256;
			packet[0] = (byte) destinationHigh;
			packet[1] = (byte) destinationLow;
			System.arraycopy(encryptedData, 0, packet, 2, encryptedData.length);
			this.transport.sendTo(this.account.getRelayHost(),
					this.account.getSipRelayPort(), packet);
		} else {
			this.transport.sendTo(this.session.getProxyHost(),
					this.session.getProxyPort(), data);
		}
	}

	/**
	 * Sets the encryption key.
	 * 
	 * @param pwd
	 *            the password
	 */
	public void setCipherKey(String pwd) {
		// Create key
		this.cipherKey = new SecretKeySpec(pwd.getBytes(), new String(new char[] {}));
	}

	/**
	 * Encrypts some input text.
	 * 
	 * @param input
	 *            the text
	 * @param encryption
	 *            unused
	 * 
	 * @return the encrypted text, or null when the cipher fails
	 */
	private byte[] encrypt(byte[] input, int encryption) {
		byte[] result = null;
		try {
			// Create cipher
			Cipher cipher = Cipher.getInstance(new String(new char[] {}));
			cipher.init(Cipher.ENCRYPT_MODE, this.cipherKey);
			// encrypt the text
			result = cipher.doFinal(input);
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Returns the registration.
	 * 
	 * @return the registration
	 */
	public SipRegistrar getRegistration() {
		return this.registration;
	}

	/**
	 * Returns the state.
	 * 
	 * @return the state
	 */
	public DialerState getState() {
		return this.state;
	}

	/**
	 * This handles SIP status messages.
	 * 
	 * @param sipMessage
	 *            the method
	 */
	@Override
	public synchronized void onRequest(SipMessage sipMessage) {
		boolean handled = false;

		try {
			if (sipMessage != null) {
				if (sipMessage.isValid()) {
					this.registration.dispatchResponse(sipMessage);
					handled = true;
				}
			}
		} catch (Exception ex) {

		}

		try {
			if (handled == false) {
				if (sipMessage != null) {
					if (sipMessage.isValid()) {
						this.callHandler.dispatchRequest(sipMessage);
					}
				}
			}
		} catch (Exception ex) {

		}
		
	}

	/**
	 * Returns true if active.
	 * 
	 * @return active
	 */
	public boolean isActive() {
		return this.registration.hasCall() || this.callHandler.hasCall();
	}

	/**
	 * In response to finalize
	 */
	@Override
	public void finalize() throws Throwable {
		try {

			try {
				this.registration.onCallEnded(0);
				this.registration.unregister();
				this.callHandler.onCallEnded(0);
			} catch (Exception ex) {

			}

			finally 
			{
				try {
					this.transport.stop();
				} catch (Exception ex) {

				}
				try {
					this.registration.finalize();
				} catch (Exception ex) {

				}
				this.transport = null;
			}
		} finally {
			super.finalize();
		}
	}

	/**
	 * Forwards an error message to the dialer listener.
	 * 
	 * @param errorMessage
	 *            java.lang.String
	 */
	@Override
	public void onError(String errorMessage) {
		this.listener.onDialerError(errorMessage);
	}

	@Override
	public void onAudioChunk(byte[] array, int length) {
		if(this.crypto.getSession()!=null)
		{
			String message="";
			message=new String(this.crypto.getSession().decrypt(array));
			if (message.indexOf('#') < 0) {
				return;
			}
			String code=message.substring(0, message.indexOf('#'));
			
			if(code.equals(""))
			{
				this.listener.onDialerError(code);
			}
			else if(code.equalsIgnoreCase(""))
			{
				this.listener.onDialerError(code);
			}
		}
	}

	/**
	 * Passes a message on to the dialer listener.
	 * 
	 * @param message
	 *            the message
	 */
	public void notifyMessage(String message) {
		this.listener.onDialerMessage(message);
	}

	/**
	 * Tells the screens about an incoming INVITE: IncommingBroadcastReceiver opens the call
	 * screen with these extras.
	 * 
	 * @param number
	 *            the caller's user
	 */
	public void notifyIncomingCall(String number) {
		Intent call = new Intent("com.welrarel.simplecall.incomming.call");
		call.putExtra("incomming-call", true);
		call.putExtra("dial-number", number);
		// only this app's receiver gets the caller's number
		call.setPackage(this.context.getPackageName());
		this.context.sendBroadcast(call);
	}
}
