package com.welrarel.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while a registration refresh or a keep-alive runs: a partial wake lock,
 * taken with acquire() and given back with release().
 */
public class PowerLock {
	private final PowerManager.WakeLock lock;

	public PowerLock(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SimpleCall:PowerLock");
		lock.setReferenceCounted(false);
	}

	public void acquire() {
		lock.acquire();
	}

	public void release() {
		if (lock.isHeld()) {
			lock.release();
		}
	}
}
