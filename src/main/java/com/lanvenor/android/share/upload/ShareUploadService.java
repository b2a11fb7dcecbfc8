/*
 * Runs share uploads one intent at a time on an IntentService worker thread as a foreground
 * service. startUpload keeps the activity's connection in a static field, packs the request into
 * an intent, resets the cancel flag and starts the service. onHandleIntent loads the image from
 * the app bitmap cache, a private file or BitmapLoader, then starts an album or snap task. It then
 * polls every 100 ms until a broadcast* method or finishUpload clears uploading, or until the
 * connection drops. Results go to ShareUploadManager, not straight to receivers.
 */
package com.lanvenor.android.share.upload;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.connection.ConnectionService;
import com.lanvenor.android.connection.ServiceCommunication;
import com.lanvenor.android.messaging.snaps.SnapOption;
import com.lanvenor.android.contacts.ContactFilterSettings;
import com.lanvenor.android.share.ActivityShare_Upload;
import com.lanvenor.android.share.upload.ShareUpload;
import com.lanvenor.android.share.upload.ShareUploadManager;
import com.lanvenor.android.core.BitmapCache;
import com.lanvenor.android.util.BitmapLoader;
import com.lanvenor.android.util.WakeLockHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ShareUploadService extends IntentService {

	/*
	 * Event types for upload.
	 */
	public enum UploadEventType {
		SEND_IN_PROGRESS, COMPLETED, ERROR, EXCEPTION, CANCELLED, OFFLINE
	}

	public static final String UPLOAD_ID = "UploadId";
	public static final String BROADCAST_ACTION = "com.lanvenor.android.share.upload.broadcast";
	private static ServiceCommunication communication;
	/**
	 * Static and shared by all intents: set by cancelUploads and finishUpload, cleared only by
	 * startUpload. Once set, every queued intent is skipped until the next startUpload.
	 */
	private static volatile boolean cancelled;
	public String exceptionText = "";
	private PowerManager.WakeLock wakeLock;
	/**
	 * The polling loop in onHandleIntent waits on this flag. The completion, error, exception and
	 * finishUpload paths clear it, and volatile makes a write from another thread visible to the
	 * loop.
	 */
	private volatile boolean uploading = false;

	public ShareUploadService() {
		super(ShareUploadService.class.getName());

	}

	/**
	 * Besides reporting offline, this sets cancelled, so intents still in the queue stop the
	 * service instead of uploading.
	 */
	private void finishUpload(String uploadId) {
		ShareUploadManager.getInstance().notifyOffline(uploadId);

		uploading = false;
		cancelled = true;

		WakeLockHelper.release(wakeLock);
	}

	private String[] getAlbumFields(Intent intent) {
		// AlbumUploadTask receives the values in this order: id, name, description, location.
		return new String[] { intent.getStringExtra("AlbumId"),
				intent.getStringExtra("AlbumName"), intent.getStringExtra("AlbumDescription"),
				intent.getStringExtra("AlbumLocation") };
	}

	private SnapOption getSnapType(Intent intent) {
		return (SnapOption) intent.getSerializableExtra("SnapType");
	}

	public static void cancelUploads() {
		cancelled = true;
	}

	private void uploadAlbum(String uploadId, Bitmap bitmap, String userName, Intent intent) {
		String[] albumMetaData = getAlbumFields(intent);

		// Only the album task is handed the shared connection. The snap task starts without it.
		AlbumUploadTask uploadTask = new AlbumUploadTask(this, uploadId, userName, albumMetaData, bitmap);

		uploadTask.start(communication);
	}

	private void uploadSnap(String uploadId, Bitmap bitmap, String userName, Intent intent) {
		SnapOption snapOption = getSnapType(intent);

		SnapUploadTask uploadTask = new SnapUploadTask(this, uploadId, new String[] { userName },
				snapOption, bitmap);

		uploadTask.start();
	}

	public static void startUpload(BaseActivity activity, ShareUploadRequest request) {

		// The connection is captured from the first caller only, and later calls reuse it even
		// when they come from another activity.
		if (communication == null) {
			communication = activity.getConnection();
		}

		Intent startIntent = new Intent(activity, ShareUploadService.class);

		ShareUpload.UploadType type = request.getType();
		startIntent.setAction("com.lanvenor.android.share.upload.action");
		startIntent.putExtra("UploadId", request.getUploadId());
		startIntent.putExtra("ShareUploadType", type);
		startIntent.putExtra("ImageUri", request.getImageUri());

		if (type == ShareUpload.UploadType.ALBUM) {
			request.putAlbumExtras(startIntent);
		} else {
			request.putSnapExtras(startIntent);
		}
		// Cleared before starting the service so that the new intent is not skipped by the
		// cancelled check in onHandleIntent.
		cancelled = false;

		request.getContext().startService(startIntent);
	}

	public void broadcastCompleted(String uploadId) {
		ShareUploadManager.getInstance().notifyCompleted(uploadId);

		uploading = false;
		WakeLockHelper.release(wakeLock);
	}

	public void broadcastError(String uploadId, String message) {
		ShareUploadManager.getInstance().notifyError(uploadId, message);

		uploading = false;
		WakeLockHelper.release(wakeLock);
	}

	/**
	 * The exception itself is not forwarded. The manager gets the generic message loaded in
	 * onCreate.
	 */
	public void broadcastException(String uploadId) {
		ShareUploadManager.getInstance().notifyError(uploadId, exceptionText);

		uploading = false;
		WakeLockHelper.release(wakeLock);
	}

	/**
	 * Progress leaves uploading untouched, so the polling loop keeps waiting.
	 */
	public void broadcastProgress(String uploadId, int progress) {
		ShareUploadManager.getInstance().notifyProgress(uploadId, progress);
	}

	public ServiceCommunication getCommunication() {
		return communication;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		wakeLock = WakeLockHelper.newWakeLock(this, 0, "ShareUploadServiceTag");
		// Not reference counted, so one release frees the lock no matter how many intents acquired
		// it.
		wakeLock.setReferenceCounted(false);

		exceptionText = getResources().getString(R.string.ProfileSettings_Error_UploadUnknown);

		// Create Notification
		String channelId = "ShareUploadServiceTag";
		String channelName = getString(R.string.ChannelDescription_Upload_Name);

		ContactFilterSettings.createNotificationChannel(this, channelId, channelName, getString(R.string.ChannelDescription_Upload_Description), NotificationManager.IMPORTANCE_LOW);

		Intent notificationIntent = new Intent(this, ActivityShare_Upload.class);
		// FLAG_IMMUTABLE is required for PendingIntents from Android 12 on. The notification opens
		// the upload activity.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(this, channelId);

		notiBuilder.setSmallIcon(R.drawable.ic_stat_uploading);
		notiBuilder.setContentTitle(getString(R.string.upload_notification_title));
		notiBuilder.setContentText(getString(R.string.upload_notification_message));
		notiBuilder.setContentIntent(pendingIntent);

		int NOTIFICATION = 875689;
		// An IntentService must be promoted with startForeground soon after start on newer Android
		// versions, and this happens once per service instance.
		startForeground(NOTIFICATION, notiBuilder.build());

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		// After a cancel or a lost connection, remaining intents end the service without
		// uploading.
		if (cancelled) {
			stopSelf();
			return;
		}

		String uploadId = intent.getStringExtra("UploadId");
		uploading = true;

		// The early return happens before the wake lock is taken, so no release is needed on this
		// path.
		if (!ShareUploadManager.getInstance().containsUpload(uploadId)) {
			return;
		}

		// 10 × 60 × 1000 = 600000 ms, so the lock expires by itself if no completion path releases
		// it.
		wakeLock.acquire(10 * 60 * 1000L /* 10 Minute */);

		if ("com.lanvenor.android.share.upload.action".equals(intent.getAction())) {
			uploadId = intent.getStringExtra(UPLOAD_ID);
			ShareUpload.UploadType type = (ShareUpload.UploadType) intent.getSerializableExtra("ShareUploadType");

			Uri shareUri = intent.getParcelableExtra("ImageUri");
			Bitmap bitmap;

			String userName = intent.getStringExtra("UserName");

			BitmapCache cache = KApplication.getImageCache();

			// The cache key is the URI string, the same key used by putBitmap below.
			bitmap = cache.getBitmap(shareUri.toString());
			if (bitmap == null) {
				// On API 23 and up the image is read from a copy in the private "shareDir"
				// directory and then deleted. Older versions decode straight from the URI.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					try {
						File filesPath = getApplicationContext().getDir("shareDir",
								Context.MODE_PRIVATE);
						File share = new File(filesPath, ShareUpload.getFileName(shareUri));

						try (FileInputStream fis = new FileInputStream(share)) {
							bitmap = BitmapFactory.decodeStream(fis);
						}
						// The file is removed once decoded. The bitmap is then cached under the
						// URI key for later lookups.
						share.delete();

					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					bitmap = BitmapLoader.loadBitmap(shareUri, getApplicationContext(), -1.0F, false, false);
				}
				cache.putBitmap(shareUri.toString(), bitmap, true);
			}

			try {
				if (type == ShareUpload.UploadType.ALBUM) {
					uploadAlbum(uploadId, bitmap, userName, intent);
				} else {
					uploadSnap(uploadId, bitmap, userName, intent);
				}

			} catch (Exception e) {
				// Any exception while starting a task reports the generic error and clears
				// uploading, so the wait loop below ends at once.
				broadcastException(uploadId);
			} finally {
				// waiting until upload is finished
				while (uploading) {
					// in case connection was lost
					if (communication.getState() == ConnectionService.ConnectionState.NO_INTERNET
							|| communication.getState() == ConnectionService.ConnectionState.OFFLINE
							||communication.getState()== ConnectionService.ConnectionState.NOT_RUNNING) {
						// finishUpload clears uploading, so the loop exits after this sleep.
						finishUpload(uploadId);
						stopSelf();
					}

					try {
						// Polls every 100 ms, and an interrupt is ignored so the loop keeps
						// waiting.
						Thread.sleep(100l);
					} catch (InterruptedException interruptedException) {
						// nothing
					}
				}
			}
		}
	}

}
