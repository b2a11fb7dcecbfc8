package com.lanvenor.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images from content or file URIs.
 */
public final class BitmapLoader {

	private BitmapLoader() {
	}

	/**
	 * Decodes the image at uri; null if it can't be read.
	 *
	 * @param maxSide    longest side of the result in pixels; 0 or less keeps the image's size
	 * @param cropSquare true to cut the centre square out of the image
	 * @param mutable    true for a bitmap that may be drawn on
	 */
	public static Bitmap loadBitmap(Uri uri, Context context, float maxSide, boolean cropSquare, boolean mutable) {
		Bitmap bitmap;
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			bitmap = in == null ? null : BitmapFactory.decodeStream(in);
		} catch (IOException | SecurityException e) {
			return null;
		}
		if (bitmap == null) {
			return null;
		}
		if (cropSquare && bitmap.getWidth() != bitmap.getHeight()) {
			int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
		}
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (maxSide > 0 && longest > maxSide) {
			float scale = maxSide / longest;
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		}
		if (mutable && !bitmap.isMutable()) {
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		return bitmap;
	}
}
