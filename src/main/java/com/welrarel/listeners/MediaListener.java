package com.welrarel.listeners;

import com.welrarel.utils.SipMessage;

/**
 * Callbacks for received audio, SIP responses and requests, and packets that are no SIP message.
 */
public interface MediaListener {
	void onAudio(byte[] payload, int length);
	void onError(String text);
	void onAudioChunk(byte[] chunk, int length);
	void onResponse(SipMessage message);
	void onRequest(SipMessage message);
}
