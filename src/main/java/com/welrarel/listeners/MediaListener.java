package com.welrarel.listeners;

import com.welrarel.utils.SipMessage;

/**
 * Callbacks for received audio, labels and SIP status messages.
 */
public interface MediaListener {
	void onAudio(byte[] payload, int length);
	void onLabel(String label);
	void onAudioChunk(byte[] chunk, int length);
	void onStatus(SipMessage message);
	void onStatusUpdate(SipMessage message);
}
