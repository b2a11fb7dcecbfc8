package com.lanvenor.android.contacts;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.Startup;
import com.lanvenor.android.data.ChatMessage;
import com.lanvenor.android.data.UserEntry;

/**
 * The app's notifications.
 */
public final class ContactFilterSettings {

	private static final String CHANNEL_MESSAGES = "messages";
	private static final String CHANNEL_MARKETING = "marketing";
	private static final String TAG_MARKETING = "marketing";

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

	/**
	 * The local contact filter of the options (prefs "ContactFilter"): 0 nobody, 1 VIPs and
	 * friends, 2 VIPs, 3 everybody; -1 while the user has chosen none. With 0 no message
	 * notification is shown.
	 */
	public static int getFilterSetting(Context context) {
		return context.getSharedPreferences("ContactFilter", Context.MODE_PRIVATE).getInt("FilterSetting", -1);
	}

	public static void setFilterSetting(Context context, int setting) {
		context.getSharedPreferences("ContactFilter", Context.MODE_PRIVATE).edit().putInt("FilterSetting", setting).apply();
	}

	/**
	 * Whether the app may show notifications (the user has not switched them off).
	 */
	public static boolean isAvailable(Context context) {
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}

	/**
	 * Notifies receiver of a private message (one notification a sender, the newest replaces the
	 * older). Not shown while the app is in front (the chat shows it) unless showAlways, nor when
	 * the options turned message notifications off or the contact filter lets nobody through.
	 */
	public static void showMessageNotification(Context context, UserEntry receiver, ChatMessage message, boolean showAlways) {
		if (!showAlways && KApplication.getInstance().isForeground()) {
			return;
		}
		if (!KApplication.getDataStore().isMessageNotificationsEnabled() || getFilterSetting(context) == 0) {
			return;
		}
		createNotificationChannel(context, CHANNEL_MESSAGES, context.getString(R.string.notification_channel_messages),
				context.getString(R.string.notification_channel_messages_description), NotificationManager.IMPORTANCE_HIGH);
		String sender = message.getSender().getNick();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_MESSAGES)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(sender)
				.setContentText(message.getText())
				.setSubText(receiver != null ? receiver.getNick() : null)
				.setWhen(message.getTimestamp())
				.setShowWhen(true)
				.setAutoCancel(true)
				.setContentIntent(openAppIntent(context));
		NotificationManagerCompat.from(context).notify(sender, 0, builder.build());
	}

	/**
	 * Shows a marketing push (one notification per push type).
	 */
	public static void showMarketingNotification(Context context, String title, String contentTitle, String content,
			long timestamp, String deepLinkType, String deepLinkTarget, int pushId) {
		createNotificationChannel(context, CHANNEL_MARKETING, context.getString(R.string.notification_channel_marketing),
				context.getString(R.string.notification_channel_marketing_description), NotificationManager.IMPORTANCE_DEFAULT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_MARKETING)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setTicker(title)
				.setContentTitle(contentTitle)
				.setContentText(content)
				.setWhen(timestamp)
				.setShowWhen(true)
				.setAutoCancel(true)
				.setContentIntent(openAppIntent(context));
		NotificationManagerCompat.from(context).notify(TAG_MARKETING, pushId, builder.build());
	}

	/**
	 * Opens the app; Startup then clears the notifications.
	 */
	private static PendingIntent openAppIntent(Context context) {
		Intent intent = new Intent(context, Startup.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("openByNotification", true);
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
