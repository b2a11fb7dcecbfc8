package com.lanvenor.android.chat.util;

/**
 * Colour codes of the chat markup as channels send them: "r,g,b" (0-255 each), or "#rrggbb".
 */
public final class ChannelCodes {

	private ChannelCodes() {
	}

	/**
	 * The opaque ARGB colour of code, or fallback when code is empty or no colour (0 for a null
	 * fallback).
	 */
	public static int parse(String code, Integer fallback) {
		int none = fallback != null ? fallback : 0;
		if (code == null || code.trim().isEmpty()) {
			return none;
		}
		String c = code.trim();
		try {
			if (c.startsWith("#") && c.length() == 7) {
				return 0xff000000 | Integer.parseInt(c.substring(1), 16);
			}
			String[] parts = c.split(",");
			if (parts.length != 3) {
				return none;
			}
			int color = 0xff000000;
			for (int i = 0; i < 3; i++) {
				int v = Integer.parseInt(parts[i].trim());
				if (v < 0 || v > 255) {
					return none;
				}
				color |= v << (16 - 8 * i);
			}
			return color;
		} catch (NumberFormatException e) {
			return none;
		}
	}
}
