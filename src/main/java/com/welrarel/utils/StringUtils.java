package com.welrarel.utils;

/**
 * Text helpers shared by the screens, the API tasks and the SIP code.
 */
public class StringUtils {

	/**
	 * The device family the audio defaults are chosen for: 3 for a Samsung device, whose recorder
	 * the audio code sets up apart, 1 for any other.
	 */
	public static int getDeviceType() {
		return android.os.Build.BRAND.equalsIgnoreCase("Samsung") ? 3 : 1;
	}

	/** The text of a native string: the bytes up to the first 0 byte, if any. */
	public static String bytesToString(byte[] bytes) {
		int length = 0;
		while (length < bytes.length && bytes[length] != 0) {
			length++;
		}
		return new String(bytes, 0, length);
	}

	/** Which client sends a request to the auth server: the app's package name. */
	public static String getClientInfo(android.content.Context context) {
		return context.getPackageName();
	}

	/** The bytes from index from up to, not including, index to. */
	public static byte[] slice(byte[] data, int from, int to) {
		return java.util.Arrays.copyOfRange(data, from, to);
	}

	/** Multiplies the first count samples by gain, clipping at the 16-bit limits. */
	public static short[] applyMicGain(short[] samples, int count, int gain) {
		if (gain != 1) {
			for (int i = 0; i < count; i++) {
				samples[i] = (short) Math.max(-32767, Math.min(32767, samples[i] * gain));
			}
		}
		return samples;
	}

	/** 16-bit little-endian PCM, the first length bytes, scaled by volume and clipped. */
	public static byte[] applyVolume(byte[] pcm, int length, float volume) {
		byte[] out = new byte[length];
		for (int i = 0; i + 1 < length; i += 2) {
			int sample = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
			sample = Math.max(-32768, Math.min(32767, Math.round(sample * volume)));
			out[i] = (byte) sample;
			out[i + 1] = (byte) (sample >> 8);
		}
		return out;
	}

	/** True for null or "". */
	public static boolean isNullOrEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/** The SIP builders' name for isNullOrEmpty. */
	public static boolean isEmpty(String text) {
		return isNullOrEmpty(text);
	}
}
