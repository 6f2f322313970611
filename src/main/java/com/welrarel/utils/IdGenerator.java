package com.welrarel.utils;

import com.welrarel.audio.AudioCodec;

import java.util.Random;

/**
 * Random SIP identifiers (tags, Call-IDs, Via branches), hex text for digests, and the audio
 * packet time the SDP offers and the media path batches frames by.
 */
public class IdGenerator {

	private static final Random random = new Random();

	/** Milliseconds of audio in one RTP packet (the SDP's ptime); frames are 20 ms each. */
	private static final int PACKET_TIME = 20;

	/** A random token for tags. */
	public static String newId() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	/** A Via branch, with the RFC 3261 magic cookie. */
	public static String newBranch() {
		return "z9hG4bK" + newId();
	}

	/** A Call-ID at the given local host. */
	public static String newCallId(String host) {
		return newId() + "@" + host;
	}

	public static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}

	public static int getPacketTime() {
		return PACKET_TIME;
	}

	/** Bytes of encoded audio in one packet for the current codec. */
	public static int frameSize() {
		return PACKET_TIME / 20 * AudioCodec.getEncodedFrameSize();
	}
}
