package com.lanvenor.android.messaging.snaps;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.share.upload.PhotoUploadTask;
import com.lanvenor.android.share.upload.SnapUploadTask;
import com.lanvenor.android.util.MessageReceiver;
import com.lanvenor.android.util.ToastHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.UUID;

/**
 * The snap the user is about to send from a conversation: the photo and its recipient (prepare),
 * then the option chosen on the send screen. onSent sends it like a shared snap: a request over
 * the chat connection (SnapUploadTask.REQUEST), which the server answers with the address to post
 * the photo to, or a refusal (shown as a toast).
 */
public class SnapSendManager implements MessageReceiver {

	private final ConnectionClient connection;
	private Bitmap photo;
	private String recipient;
	private SnapOption selectedOption;
	/** The upload id of the snap sent last, whose answer is awaited; null when none is. */
	private String pendingUploadId;
	private byte[] pendingJpeg;

	SnapSendManager(ConnectionClient connection) {
		this.connection = connection;
	}

	/**
	 * Sets the photo to send to recipient; the send screen shows it and offers the options.
	 */
	public synchronized void prepare(String recipient, Bitmap photo) {
		this.recipient = recipient;
		this.photo = photo;
		this.selectedOption = null;
	}

	public synchronized Bitmap getPreviewBitmap() {
		return photo;
	}

	public synchronized void setSelectedOption(SnapOption option) {
		this.selectedOption = option;
	}

	/**
	 * Drops the prepared snap (the send screen was closed).
	 */
	public synchronized void clear() {
		photo = null;
		recipient = null;
		selectedOption = null;
	}

	/**
	 * The user backed out of sending: nothing is sent.
	 */
	public void cancel() {
		clear();
	}

	/**
	 * Sends the prepared photo to its recipient as the selected option, then drops it.
	 */
	public void onSent() {
		ProtocolMessage request;
		synchronized (this) {
			if (photo == null || recipient == null || selectedOption == null) {
				return;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
			pendingJpeg = bytes.toByteArray();
			pendingUploadId = UUID.randomUUID().toString();
			request = connection.createMessage(SnapUploadTask.REQUEST).putString(SnapUploadTask.KEY_SNAP_TYPE, selectedOption.type)
					.putString(PhotoUploadTask.KEY_UPLOAD_ID, pendingUploadId).add(SnapUploadTask.KEY_RECIPIENTS, recipient);
		}
		connection.removeHandler(this);
		connection.addHandler(this);
		if (!connection.send(request)) {
			failed(null);
		}
		clear();
	}

	private void failed(String text) {
		synchronized (this) {
			pendingUploadId = null;
			pendingJpeg = null;
		}
		KApplication app = KApplication.getInstance();
		ToastHelper.showToast(app, text != null ? text : app.getString(com.lanvenor.android.R.string.snap_send_failed), Toast.LENGTH_LONG);
	}

	@Override
	public Collection<String> getReceiveWishes() {
		return Arrays.asList(PhotoUploadTask.UPLOAD_READY, PhotoUploadTask.UPLOAD_REFUSED);
	}

	@Override
	public void processReceived(ProtocolMessage message) {
		final byte[] jpeg;
		synchronized (this) {
			if (pendingUploadId == null || !pendingUploadId.equals(message.getString(PhotoUploadTask.KEY_UPLOAD_ID))) {
				return;
			}
			jpeg = pendingJpeg;
		}
		if (message.isType(PhotoUploadTask.UPLOAD_REFUSED)) {
			failed(message.getString(PhotoUploadTask.KEY_ERROR));
			return;
		}
		final String url = message.getString(PhotoUploadTask.KEY_URL);
		synchronized (this) {
			pendingUploadId = null;
			pendingJpeg = null;
		}
		KApplication.runOnWorker(new Runnable() {
			@Override
			public void run() {
				if (!post(url, jpeg)) {
					KApplication.getInstance().getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							failed(null);
						}
					});
				}
			}
		});
	}

	/**
	 * Posts the JPEG to url; true when the server took it.
	 */
	private static boolean post(String url, byte[] jpeg) {
		HttpURLConnection http = null;
		try {
			http = (HttpURLConnection) new URL(url).openConnection();
			http.setDoOutput(true);
			http.setRequestMethod("POST");
			http.setRequestProperty("Content-Type", "image/jpeg");
			http.setFixedLengthStreamingMode(jpeg.length);
			try (OutputStream out = http.getOutputStream()) {
				out.write(jpeg);
			}
			return http.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			return false;
		} finally {
			if (http != null) {
				http.disconnect();
			}
		}
	}

	/**
	 * Only while an answer is awaited.
	 */
	@Override
	public synchronized boolean removeMe() {
		return pendingUploadId == null;
	}
}
