package com.lanvenor.android.contacts;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The app's notifications.
 */
public final class ContactFilterSettings {

	private ContactFilterSettings() {
	}

	/**
	 * Makes sure the notification channel id exists (from Android 8 on; before, there are no
	 * channels). An existing channel keeps the settings the user gave it.
	 */
	public static void createNotificationChannel(Context context, String id, String name, String description, int importance) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}
		NotificationChannel channel = new NotificationChannel(id, name, importance);
		channel.setDescription(description);
		manager.createNotificationChannel(channel);
	}

	/**
	 * The app was opened from a notification: the notifications with tag are done and go away; an
	 * empty tag means all of them.
	 */
	public static void openFromNotification(Activity activity, String tag) {
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}
		if (tag == null || tag.isEmpty()) {
			manager.cancelAll();
		} else {
			manager.cancel(tag, 0);
		}
	}
}
