package com.lanvenor.android.util;

import android.graphics.Color;

/**
 * Colour arithmetic.
 */
public final class ColorUtil {

	private ColorUtil() {
	}

	/**
	 * color with each RGB channel multiplied by factor (capped at 255), alpha kept; e.g. factor
	 * 1.25 turns (200, 100, 40) into (250, 125, 50).
	 */
	public static int lighten(int color, float factor) {
		return Color.argb(Color.alpha(color), Math.min(255, (int) (Color.red(color) * factor)),
				Math.min(255, (int) (Color.green(color) * factor)), Math.min(255, (int) (Color.blue(color) * factor)));
	}
}
