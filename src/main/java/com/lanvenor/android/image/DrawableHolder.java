package com.lanvenor.android.image;

import android.graphics.drawable.Drawable;

/**
 * Takes the image a load request delivers (on the main thread); null when it could not be loaded.
 */
public interface DrawableHolder {

	void setImage(Drawable drawable);
}
