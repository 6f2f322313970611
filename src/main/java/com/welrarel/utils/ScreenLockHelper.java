package com.welrarel.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Screen handling of the call screen: wakeScreen turns the screen on while a call rings, and
 * while a call is active the proximity sensor turns it off when the phone is held to the ear.
 */
public class ScreenLockHelper {
	private final PowerManager.WakeLock ringLock;
	private PowerManager.WakeLock proximityLock;

	@SuppressWarnings("deprecation")
	public ScreenLockHelper(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		ringLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
				"SimpleCall:Ring");
		ringLock.setReferenceCounted(false);
		try {
			proximityLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
					"SimpleCall:Proximity");
			proximityLock.setReferenceCounted(false);
		} catch (Exception e) {
			// no proximity sensor support: the screen stays as it is during calls
			proximityLock = null;
		}
	}

	/** Turns the screen on for a ringing call, for at most a minute. */
	public void wakeScreen() {
		ringLock.acquire(60000);
	}

	public void setCallActive(boolean active) {
		if (proximityLock == null) {
			return;
		}
		if (active && !proximityLock.isHeld()) {
			proximityLock.acquire();
		} else if (!active && proximityLock.isHeld()) {
			proximityLock.release();
		}
	}

	/** The call screen left the foreground: the ringing screen need not stay on. */
	public void pause() {
		if (ringLock.isHeld()) {
			ringLock.release();
		}
	}

	public void release() {
		pause();
		setCallActive(false);
	}
}
