package com.lanvenor.android.images;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lanvenor.android.R;
import com.lanvenor.android.core.BitmapCache;
import com.lanvenor.android.data.UserEntry;

/**
 * Loads images into views through the application's BitmapCache; density converts dp sizes to
 * pixels.
 */
public class ImageHelper {

	private final BitmapCache cache;
	private final float density;

	public ImageHelper(BitmapCache cache, float density) {
		this.cache = cache;
		this.density = density;
	}

	/**
	 * Shows user's photo from the cache (key "user:" + nick), or the plain profile icon while
	 * there is none (the icon is round already; rounded asks for that form).
	 */
	public void loadUserImage(ImageView view, UserEntry user, boolean rounded) {
		Bitmap photo = cache.getBitmap("user:" + user.getNick());
		if (photo != null) {
			view.setImageBitmap(photo);
		} else {
			view.setImageResource(R.drawable.profile_icon_blau);
		}
	}
}
