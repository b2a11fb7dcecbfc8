package com.lanvenor.android.share.upload;

import android.graphics.Bitmap;

import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.connection.ServiceCommunication;
import com.lanvenor.android.messaging.snaps.SnapOption;

/**
 * Sends one photo as a snap (or plain photo, per its SnapOption) to users, over the service's
 * connection.
 */
public class SnapUploadTask extends PhotoUploadTask {

	/** Request: send a photo to the nicks listed under KEY_RECIPIENTS, as snap type KEY_SNAP_TYPE. */
	public static final String REQUEST = "sN6upA";
	public static final String KEY_RECIPIENTS = "rC4pnB";
	public static final String KEY_SNAP_TYPE = "sT1ypB";

	private final String[] recipients;
	private final SnapOption snapOption;

	public SnapUploadTask(ShareUploadService service, String uploadId, String[] recipients, SnapOption snapOption, Bitmap bitmap) {
		super(service, uploadId, bitmap);
		this.recipients = recipients;
		this.snapOption = snapOption;
	}

	public void start() {
		ServiceCommunication communication = service.getCommunication();
		ProtocolMessage request = communication.createMessage(REQUEST).putString(KEY_SNAP_TYPE, snapOption.type);
		for (String recipient : recipients) {
			request.add(KEY_RECIPIENTS, recipient);
		}
		send(communication, request);
	}
}
