package com.lanvenor.android.activities.webrtc.libvpx;

/**
 * Represents an error in libvpx.
 */
public class LibVpxException extends Exception {

	/**
	 * generated serial version UID
	 */
	private static final long serialVersionUID = 1L;

}
