/*
 * Every method ends in onMainThread: the text is fixed on the calling thread (the resource
 * overloads look up the string there first), and the toast is then made and shown on the main
 * thread, either at once or after a post to a main-looper Handler.
 */
package com.lanvenor.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from any thread (on the main thread); duration is Toast.LENGTH_SHORT or
 * LENGTH_LONG, gravity a Gravity value.
 */
public final class ToastHelper {

	private ToastHelper() {
	}

	public static void show(Context context, int textRes, int duration) {
		showToast(context, context.getString(textRes), duration);
	}

	public static void showToast(Context context, String text, int duration) {
		onMainThread(() -> Toast.makeText(context, text, duration).show());
	}

	public static void showToast(Context context, String text, int duration, int gravity) {
		onMainThread(() -> {
			Toast toast = Toast.makeText(context, text, duration);
			// With offsets of 0, the toast sits right at the place gravity names.
			toast.setGravity(gravity, 0, 0);
			toast.show();
		});
	}

	public static void showToastRes(Context context, int textRes, int duration, int gravity) {
		showToast(context, context.getString(textRes), duration, gravity);
	}

	private static void onMainThread(Runnable show) {
		// Making a toast needs a thread with a looper. A caller already on the main thread gets
		// its toast at once. Any other caller's toast waits until the main thread runs the post.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}
}
