package com.lanvenor.android.util;

import com.lanvenor.android.activities.login.LoginSession;

/**
 * Small checks on nicknames.
 */
public final class NickUtils {

	private NickUtils() {
	}

	/**
	 * True for null and for a nick that is blank after trimming.
	 */
	public static boolean isEmpty(String nick) {
		return nick == null || nick.trim().isEmpty();
	}

	/**
	 * True when nick is the logged-in user's nick (nicks compare without case).
	 */
	public static boolean isOwnNick(String nick) {
		String own = LoginSession.getInstance().getNick();
		return !isEmpty(nick) && own != null && own.equalsIgnoreCase(nick);
	}
}
