package com.welrarel.utils;

import com.welrarel.audio.PlaybackThread;

import java.util.TreeMap;

/**
 * Decoded audio frames waiting to be played, ordered by their RTP timestamp. Each frame added
 * wakes the player thread, which reads the oldest one. When the player falls behind, the oldest
 * frames are dropped so the delay stays bounded.
 */
public class JitterBuffer {
	private static final int MAX_FRAMES = 10;
	private final TreeMap<Integer, byte[]> frames = new TreeMap<Integer, byte[]>();
	private final PlaybackThread player;

	public JitterBuffer(PlaybackThread player) {
		this.player = player;
	}

	public void add(byte[] frame, int timestamp) {
		if (frame == null || frame.length == 0) {
			return;
		}
		synchronized (frames) {
			frames.put(timestamp, frame);
			while (frames.size() > MAX_FRAMES) {
				frames.pollFirstEntry();
			}
		}
		if (player != null) {
			player.wake();
		}
	}

	/** The oldest frame, or null when none is waiting. */
	public byte[] read() {
		synchronized (frames) {
			java.util.Map.Entry<Integer, byte[]> first = frames.pollFirstEntry();
			return first == null ? null : first.getValue();
		}
	}
}
