package com.lanvenor.android.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows toasts; duration is Toast.LENGTH_SHORT or LENGTH_LONG, gravity a Gravity value.
 */
public final class ToastHelper {

	private ToastHelper() {
	}

	public static void show(Context context, int textRes, int duration) {
		Toast.makeText(context, textRes, duration).show();
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void showToast(Context context, String text, int duration, int gravity) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	public static void showToastRes(Context context, int textRes, int duration, int gravity) {
		showToast(context, context.getString(textRes), duration, gravity);
	}
}
