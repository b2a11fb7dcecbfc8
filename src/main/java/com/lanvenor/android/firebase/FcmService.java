/*
 * Handles push messaging for the chat app: it keeps the current push token in the "pushConfig"
 * preferences under "activeID", tells the server about token changes, and turns incoming data
 * messages into chat or marketing notifications. onNewToken stores the new token first and then
 * sends the old and new pair through replaceDeviceId, while unregisterPush clears the stored id
 * and then maps it to an empty id on the server. onMessageReceived compares "ServerID" with the
 * current server's ordinal. An exact match, or no key at all, is a chat message: it is saved
 * through AppInitializer when ContactFilterSettings reports contacts as available, and otherwise
 * it is wrapped in a batch with id -1. A prefix match that ends in "MarketingPush" is a marketing
 * push.
 */
package com.lanvenor.android.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanvenor.android.KApplication;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.connection.ServerEnvironment.ServerConfig;
import com.lanvenor.android.data.AppInitializer;
import com.lanvenor.android.data.ChatMessage;
import com.lanvenor.android.data.ChatMessageBatch;
import com.lanvenor.android.data.Gender;
import com.lanvenor.android.data.UserEntry;
import com.lanvenor.android.contacts.ContactFilterSettings;
import com.lanvenor.android.util.WakeLockHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class FcmService extends FirebaseMessagingService {
	
	public interface TokenCallback {
		/**
		 * Receives the token, or null when the instance-id lookup failed.
		 */
		void onToken(String token);
	}
	
	/**
	 * Sends a GET to the current server's replaceDeviceID path, with both ids URL-encoded as query
	 * parameters; an id "a b" becomes "oldid=a+b". The response is ignored and any failure is only
	 * logged, so callers cannot tell whether the server applied the change.
	 */
	private static void replaceDeviceId(String oldId, String newId) {
		try {
			List<NameValuePair> urlParameters = new ArrayList<>();
			urlParameters.add(new BasicNameValuePair("oldid", oldId));
			urlParameters.add(new BasicNameValuePair("newid", newId));
			
			String url = "http://" + ServerConfig.getCurrent().getHost() +
					":" + ServerConfig.getCurrent().getPort() + "/servlet/firebase/replaceDeviceID";
			
			// Url with parameter
			url += "?" + URLEncodedUtils.format(urlParameters, "utf-8");
			
			HttpClient httpClient = new DefaultHttpClient();
			
			HttpGet httpGet = new HttpGet(url);
			
			try {
				httpClient.execute(httpGet);
			} finally {
				// Shutting down in finally releases the client's connections even when execute
				// throws.
				httpClient.getConnectionManager().shutdown();
			}
		} catch (Exception ex) {
			Log.e("Lanvenor FCM", "Error sending http Request", ex);
		}
	}

	/**
	 * Returns at once; the callback runs later, when the Firebase task completes.
	 */
	public static void requestToken(final TokenCallback callback) {
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(Task<InstanceIdResult> task) {
						if (!task.isSuccessful()) {
							Log.w("FirebaseMessaging", "getInstanceId failed", task.getException());
							callback.onToken(null);
							return;
						}

						// Get new Instance ID token
						String token = task.getResult().getToken();

						callback.onToken(token);
					}
				});

	}
	
	/**
	 * Returns null when contacts are unavailable or a database step throws, and onMessageReceived
	 * then builds an unsaved message instead. The sender is first saved as a placeholder entry and
	 * then read back, so the message refers to the stored user row.
	 */
	private ChatMessage storeChatMessage(final Context context, long messageId, String message,
	                                      long timestamp, String sender) {
		boolean contactAvailable = ContactFilterSettings.isAvailable(context);

		if (contactAvailable) {
			final AppInitializer contactDataSource = AppInitializer.getInstance(null);
			final UserEntry placeholderSender = new UserEntry(sender, 0, Gender.unknown, (short) -1);
			try {
				contactDataSource.saveUsers(Collections.singletonList(
						placeholderSender), false);
			} catch (SQLException e) {
				e.printStackTrace();
			}

			UserEntry senderEntry = contactDataSource.getUser(sender);

			final ChatMessage msg = new ChatMessage(messageId, message, timestamp, senderEntry, false);

			String nick = LoginSession.getInstance().getNick();
			UserEntry ownUser = new UserEntry(nick, 0, Gender.unknown, (short) -1);

			try {
				// The batch is looked up for the sender and own-user pair; the message is saved
				// against it before the batch itself is saved.
				ChatMessageBatch batch = contactDataSource.getBatch(Arrays.asList(senderEntry, ownUser), true);

				msg.setBatch(batch);

				contactDataSource.saveMessages(Arrays.asList(msg), batch);
				contactDataSource.saveBatch(batch);

				return msg;
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
		}

		return null;
	}
	
	/**
	 * Stores newId together with the app's version code and returns the previous id, or "" when
	 * none was stored. The preference changes before any server call, so it holds the new id even
	 * if that request later fails.
	 */
	public static String swapActiveId(String newId) {
		SharedPreferences settings = KApplication.getInstance().getSharedPreferences("pushConfig", Context.MODE_PRIVATE);
		// Aktuelle ID auslesen
		String oldId = settings.getString("activeID", "");
		
		// ID-Wechsel im SharedPreferences vor dem Senden an den Server
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("activeID", newId);
		editor.putLong("appVersionCode", KApplication.getInstance().versionCode);
		editor.apply();
		
		return oldId;
	}
	
	public static void unregisterPush(Context context) {
		// Wakelock holen
		PowerManager.WakeLock wakeLock = WakeLockHelper.acquire(context, 5000L, "GCM Push Notification");
		wakeLock.setReferenceCounted(false);
		
		try {
			final SharedPreferences prefs = context.getSharedPreferences("pushConfig", Context.MODE_PRIVATE);
			String activeId = prefs.getString("activeID", "");
			// Only a stored, non-empty id is removed locally and then replaced on the server by an
			// empty id.
			if (activeId.length() > 0) {
				// ID im SharedPreferences entfernen (RegState-Wechsel als erstes!)
				prefs.edit().remove("activeID").apply();
				
				replaceDeviceId(activeId, "");
			}
		} finally {
			WakeLockHelper.release(wakeLock);
		}
	}
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		try {
			final Map<String, String> extras = remoteMessage.getData();
			
			final String serverId = extras.get("ServerID");
			// The ServerID is compared with the ordinal as a string: ordinal 2 matches "2". A
			// missing or unparseable MessageID or Timestamp throws, and the catch at the end
			// handles it.
			if (serverId == null || serverId.equals("" + ServerConfig.getCurrent().getId().ordinal())) {
				String sender = extras.get("Sender");
				long messageId = Long.parseLong(extras.get("MessageID"));
				String messageText = extras.get("Text");
				long timestamp = Long.parseLong(extras.get("Timestamp"));
				boolean showAlways = Boolean.parseBoolean(extras.get("ShowAlways"));
				
				String nick;
				if (extras.containsKey("Nickname"))
					nick = extras.get("Nickname");
				else
					nick = null;
				final String loginName = LoginSession.getInstance().getNick();
				// Messages addressed to another nickname, or received while nobody is logged in,
				// are dropped without a notification.
				if (loginName == null || !loginName.equals(nick))
					return;
				
				ChatMessage chatMessage = this.storeChatMessage(this, messageId, messageText, timestamp, sender);
				
				// Without stored contacts the notification still gets a message, tied to a batch
				// with id -1 that is never saved.
				if (chatMessage == null) {
					UserEntry fromUser = new UserEntry(sender, 0, Gender.unknown, (short) 0);
					
					ChatMessageBatch batch = new ChatMessageBatch();
					batch.setBatchId(-1L);
					
					chatMessage = new ChatMessage(messageId, messageText, timestamp, fromUser, false);
					chatMessage.setBatch(batch);
				}
				
				UserEntry receiverUser = AppInitializer.getInstance(null).getOwnUser();
				ContactFilterSettings.showMessageNotification(this, receiverUser, chatMessage, showAlways);
			} else if (serverId.startsWith("" + ServerConfig.getCurrent().getId().ordinal()) && serverId.endsWith("MarketingPush")) {
				String title = extras.get("Title");
				String contentTitle = extras.get("ContentTitle");
				String content = extras.get("Content");
				long timestamp = Long.parseLong(extras.get("Timestamp"));
				String deepLinkType = extras.get("DeepLinkType");
				String deepLinkTarget = extras.get("LinkTarget");
				String nickname = extras.get("Nickname");
				int pushId = Integer.parseInt(extras.get("PushTypeID"));

				String logText = "T: " + title + " CT: " + contentTitle + " C: " + content
						+ " TS: " + timestamp + " LT: " + deepLinkType + " LTA: " + deepLinkTarget
						+ " N: " + nickname + " SID: " + serverId.split("#")[0];
				
				final LoginSession loginSession = LoginSession.getInstance();
				String nick = loginSession.getNick();

				// The notification is shown when the push targets the logged-in nick, or when its
				// nickname is empty and no login exists or is in progress.
				if ((nick != null && nick.equals(nickname))
						|| (nickname.equalsIgnoreCase("") && !loginSession.isLoggedIn()
						&& !loginSession.isLoginActive()))
					ContactFilterSettings.showMarketingNotification(this, title, contentTitle, content, timestamp, deepLinkType, deepLinkTarget, pushId);
			}
		} catch (Exception e) {
			// Any parsing or display failure is reported to Crashlytics together with the
			// message's text form, so one bad push does not end the service.
			FirebaseCrashlytics.getInstance().recordException(new RuntimeException("FCM Error, Bundle: " + remoteMessage.toString(), e));
			e.printStackTrace();
		}
	}
	
	@Override
	public void onNewToken(String newToken) {
		// swapActiveId runs first, so the old id is read before it is overwritten and both ids
		// reach the server.
		replaceDeviceId(swapActiveId(newToken), newToken);
	}
	
	
}
