package com.lanvenor.android.util;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.image.DrawableHolder;
import com.lanvenor.android.image.ImageLoader;

/**
 * Shows a smiley's image (its address as the server gives it) above a TextView's text.
 */
public final class SmileyViewUtils {

	private SmileyViewUtils() {
	}

	public static void setSmiley(TextView view, String image) {
		setSmileyScaled(view, image, 1f);
	}

	/**
	 * Loads image and shows it scale times its own size. The view remembers the image it should
	 * show, so a late answer for an image the view no longer shows is dropped.
	 */
	public static void setSmileyScaled(final TextView view, final String image, final float scale) {
		view.setTag(image);
		view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		if (image == null || image.isEmpty()) {
			return;
		}
		KApplication.imageHelper.load(image, new DrawableHolder() {
			@Override
			public void setImage(Drawable drawable) {
				if (drawable == null || !image.equals(view.getTag())) {
					return;
				}
				int width = Math.round(drawable.getIntrinsicWidth() * scale);
				int height = Math.round(drawable.getIntrinsicHeight() * scale);
				drawable.setBounds(0, 0, Math.max(width, 1), Math.max(height, 1));
				view.setCompoundDrawables(null, drawable, null, null);
			}
		}, new ImageLoader.ImageRequestOptions(true, 0, 0, false));
	}
}
