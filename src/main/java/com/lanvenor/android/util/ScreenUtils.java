package com.lanvenor.android.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;

/**
 * Screen size, orientation and measuring helpers.
 */
public final class ScreenUtils {

	/**
	 * Smallest width (dp) from which screens use the tablet layouts with panes side by side.
	 */
	private static final int TABLET_MIN_WIDTH_DP = 600;
	/**
	 * Widest dialog window (dp).
	 */
	private static final int DIALOG_MAX_WIDTH_DP = 480;

	private ScreenUtils() {
	}

	/**
	 * A large or extra large screen: such screens may rotate, the others stay in portrait.
	 */
	public static boolean isLargeScreen(Configuration config) {
		return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Whether screens show their tablet style (several panes side by side).
	 */
	public static boolean isTablet(Configuration config) {
		return config.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
	}

	/**
	 * The orientation the activity is shown in now, as an ActivityInfo.SCREEN_ORIENTATION_*
	 * value (LANDSCAPE, PORTRAIT, REVERSE_LANDSCAPE or REVERSE_PORTRAIT), so that passing it to
	 * setRequestedOrientation keeps the screen as it is.
	 */
	public static int getCurrentScreenOrientation(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		boolean naturalRotation = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90;
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return naturalRotation ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		}
		return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270
				? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
	}

	/**
	 * The height (px) of text laid out in lines of the given width.
	 */
	public static float measureTextHeight(String text, int width, float textSize, Typeface typeface) {
		TextPaint paint = new TextPaint();
		paint.setTextSize(textSize);
		paint.setTypeface(typeface);
		StaticLayout layout = new StaticLayout(text, paint, Math.max(width, 0), Layout.Alignment.ALIGN_NORMAL,
				1.0f, 0.0f, false);
		return layout.getHeight();
	}

	/**
	 * Width and height (px) for a dialog-styled window: 90 % of the screen width, at most 480 dp,
	 * and 80 % of its height.
	 */
	public static float[] getDialogSize(DisplayMetrics metrics) {
		float width = Math.min(metrics.widthPixels * 0.9f, DIALOG_MAX_WIDTH_DP * metrics.density);
		float height = metrics.heightPixels * 0.8f;
		return new float[] { width, height };
	}

	/**
	 * The window's content view (android.R.id.content) that holds the given view; it shrinks
	 * while the soft keyboard is shown. The topmost parent when there is none.
	 */
	public static View findContentView(View view) {
		View current = view;
		while (current.getId() != android.R.id.content && current.getParent() instanceof View) {
			current = (View) current.getParent();
		}
		return current;
	}
}
