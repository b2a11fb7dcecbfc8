/*
 * Turns broadcasts carrying ShareUploadService.BROADCAST_ACTION into typed callbacks that
 * subclasses implement. Each broadcast holds an UploadEventType extra, keyed by the enum's class
 * name, plus the upload id, and some types add an extra of their own. register and unregister
 * attach the receiver to an Activity for that single action.
 */
package com.lanvenor.android.share.upload;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class AbstractShareUploadServiceReceiver extends BroadcastReceiver {

	public abstract void onCancelled(String uploadId);
	public abstract void onCompleted(String uploadId);
	public abstract void onError(String uploadId, String errorMessage);
	public abstract void onException(String uploadId, Exception e);
	public abstract void onOffline(String uploadId);
	public abstract void onProgress(String uploadId, final int progress);

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action, or a null intent, is ignored.
		if (intent != null && ShareUploadService.BROADCAST_ACTION.equals(intent.getAction())) {
			final ShareUploadService.UploadEventType uploadEventType = (ShareUploadService.UploadEventType) intent
					.getSerializableExtra(ShareUploadService.UploadEventType.class.getName());
			final String uploadId = intent.getStringExtra(ShareUploadService.UPLOAD_ID);

			// The event-type extra must be present, because switching on a null enum throws
			// NullPointerException.
			switch (uploadEventType) {
			case SEND_IN_PROGRESS:
				// A missing progress extra is reported as 0.
				onProgress(uploadId, intent.getIntExtra("UploadProgress", 0));
				break;

			case COMPLETED:
				onCompleted(uploadId);
				break;

			case ERROR:
				onError(uploadId, intent.getStringExtra("UploadError"));
				break;
				
			case EXCEPTION:
				// The exception arrives as a Serializable extra and becomes null if it is absent.
				onException(uploadId, (Exception) intent.getSerializableExtra("UploadException"));
				break;
				
			case CANCELLED:
				onCancelled(uploadId);
				break;

			case OFFLINE:
				onOffline(uploadId);
				break;

			default:
				break;
			}
		}

	}
	
	public void register(Activity activity) {

		System.out.println("Register Receiver");
		IntentFilter filter = new IntentFilter();
		filter.addAction(ShareUploadService.BROADCAST_ACTION);

		activity.registerReceiver(this, filter);
	}

	public void unregister(Activity activity) {

		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException. It
			// is caught here so calling this twice or before register is harmless.
			activity.unregisterReceiver(this);

		} catch (IllegalArgumentException iae) {
			System.out.println(iae.getMessage());
		}
	}

}
