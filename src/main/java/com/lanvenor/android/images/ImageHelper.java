package com.lanvenor.android.images;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lanvenor.android.R;
import com.lanvenor.android.core.BitmapCache;
import com.lanvenor.android.data.UserEntry;
import com.lanvenor.android.image.DrawableHolder;
import com.lanvenor.android.image.ImageLoader;
import com.lanvenor.android.KApplication;

/**
 * Loads images into views through the application's BitmapCache; density converts dp sizes to
 * pixels.
 */
public class ImageHelper {

	private final BitmapCache cache;
	private final float density;
	private final ImageLoader loader;

	public ImageHelper(BitmapCache cache, float density) {
		this.cache = cache;
		this.density = density;
		this.loader = new ImageLoader(cache, KApplication.getInstance().getResources());
	}

	/**
	 * Loads the image at url as options say and gives it to holder on the main thread (null when
	 * it can't be loaded).
	 */
	public void load(String url, DrawableHolder holder, ImageLoader.ImageRequestOptions options) {
		loader.load(url, holder, options);
	}

	/**
	 * Shows a hot spot's picture in view (loaded by its URL, kept in the memory cache); a picture
	 * without a URL leaves the view empty (rounded: as loadUserImage).
	 */
	public void displayImage(final ImageView view, com.lanvenor.android.geohotspots.model.HotSpotPicture picture, boolean rounded) {
		view.setImageDrawable(null);
		if (picture == null || picture.getUrl() == null || picture.getUrl().isEmpty()) {
			return;
		}
		loader.load(picture.getUrl(), new DrawableHolder() {
			@Override
			public void setImage(android.graphics.drawable.Drawable drawable) {
				view.setImageDrawable(drawable);
			}
		}, new ImageLoader.ImageRequestOptions(true, view.getResources().getDisplayMetrics().widthPixels,
				view.getResources().getDisplayMetrics().heightPixels, true));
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
