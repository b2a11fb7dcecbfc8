package com.lanvenor.android.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Wake locks of the app's background work. Each is a partial wake lock (the CPU keeps running,
 * the screen may go off), plus the extra PowerManager flags a caller gives.
 */
public final class WakeLockHelper {

	private WakeLockHelper() {
	}

	/**
	 * A new wake lock, not yet held.
	 *
	 * @param flags extra PowerManager flags (e.g. ON_AFTER_RELEASE), 0 for none
	 */
	public static PowerManager.WakeLock newWakeLock(Context context, int flags, String tag) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | flags, tag);
	}

	/**
	 * A new wake lock, held for at most timeout ms.
	 */
	public static PowerManager.WakeLock acquire(Context context, long timeout, String tag) {
		PowerManager.WakeLock wakeLock = newWakeLock(context, 0, tag);
		wakeLock.acquire(timeout);
		return wakeLock;
	}

	/**
	 * Releases wakeLock if it is held; a lock that timed out or was released already is left
	 * alone.
	 */
	public static void release(PowerManager.WakeLock wakeLock) {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
