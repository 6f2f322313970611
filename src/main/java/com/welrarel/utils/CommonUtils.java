package com.welrarel.utils;

/**
 * Small helpers shared by the SIP and media code.
 */
public class CommonUtils {

	/** Switches the audio to the voice-call mode, for the waiting tone and the call's audio. */
	public static void setAudioMode(android.media.AudioManager audioManager) {
		audioManager.setMode(android.media.AudioManager.MODE_IN_COMMUNICATION);
	}
}
