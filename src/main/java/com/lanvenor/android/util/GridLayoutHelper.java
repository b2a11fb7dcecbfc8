package com.lanvenor.android.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Column layout of a grid that fills the screen width.
 */
public final class GridLayoutHelper {

	private GridLayoutHelper() {
	}

	/**
	 * How many columns at least minColumnDp wide, spacingDp apart, fit the screen width (at least
	 * one).
	 */
	public static int getColumnCount(Context context, int minColumnDp, int spacingDp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float spacing = spacingDp * metrics.density;
		int count = (int) ((metrics.widthPixels + spacing) / (minColumnDp * metrics.density + spacing));
		return Math.max(1, count);
	}

	/**
	 * The width in pixels of each of columnCount columns spacingDp apart across the screen width.
	 */
	public static int getColumnWidth(Context context, int columnCount, int spacingDp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int spacing = (int) (spacingDp * metrics.density);
		return (metrics.widthPixels - (columnCount - 1) * spacing) / columnCount;
	}
}
