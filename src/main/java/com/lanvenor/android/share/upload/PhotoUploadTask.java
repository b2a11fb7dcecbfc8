package com.lanvenor.android.share.upload;

import android.graphics.Bitmap;

import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.connection.ServiceCommunication;
import com.lanvenor.android.util.MessageReceiver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;

/**
 * One photo upload of ShareUploadService in two steps: a request over the chat connection (which
 * the server answers with the address to send the photo to, or a refusal), then the JPEG by HTTP
 * POST to that address. Progress and the outcome go to the service's broadcast methods.
 */
public abstract class PhotoUploadTask implements MessageReceiver {

	/** Answer: the photo of KEY_UPLOAD_ID may be posted to KEY_URL. */
	public static final String UPLOAD_READY = "uR8dyC";
	/** Answer: the upload KEY_UPLOAD_ID is refused; KEY_ERROR says why. */
	public static final String UPLOAD_REFUSED = "uF3rrB";
	public static final String KEY_UPLOAD_ID = "uI7dlA";
	public static final String KEY_URL = "uU5rlA";
	public static final String KEY_ERROR = "a5LAIC";

	private static final int CHUNK = 16384;

	protected final ShareUploadService service;
	protected final String uploadId;
	private final Bitmap bitmap;
	private byte[] jpeg;
	private volatile boolean answered;

	PhotoUploadTask(ShareUploadService service, String uploadId, Bitmap bitmap) {
		this.service = service;
		this.uploadId = uploadId;
		this.bitmap = bitmap;
	}

	/**
	 * Encodes the photo and sends request (with the upload id) over communication. A connection
	 * that is down fails the upload at once.
	 */
	protected void send(ServiceCommunication communication, ProtocolMessage request) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
		jpeg = bytes.toByteArray();

		request.putString(KEY_UPLOAD_ID, uploadId);
		communication.addHandler(this);
		if (!communication.send(request)) {
			answered = true;
			communication.removeHandler(this);
			service.broadcastException(uploadId);
		}
	}

	@Override
	public Collection<String> getReceiveWishes() {
		return Arrays.asList(UPLOAD_READY, UPLOAD_REFUSED);
	}

	@Override
	public void processReceived(ProtocolMessage message) {
		if (answered || !uploadId.equals(message.getString(KEY_UPLOAD_ID))) {
			return;
		}
		answered = true;
		if (message.isType(UPLOAD_REFUSED)) {
			service.broadcastError(uploadId, message.getString(KEY_ERROR));
			return;
		}
		final String url = message.getString(KEY_URL);
		Thread poster = new Thread(new Runnable() {
			@Override
			public void run() {
				post(url);
			}
		}, "PhotoUpload-" + uploadId);
		poster.start();
	}

	/**
	 * Posts the JPEG to url, reporting the percentage sent after each chunk.
	 */
	private void post(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "image/jpeg");
			connection.setFixedLengthStreamingMode(jpeg.length);
			try (OutputStream out = connection.getOutputStream()) {
				for (int sent = 0; sent < jpeg.length; ) {
					int n = Math.min(CHUNK, jpeg.length - sent);
					out.write(jpeg, sent, n);
					sent += n;
					service.broadcastProgress(uploadId, (int) (sent * 100L / jpeg.length));
				}
			}
			int status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				service.broadcastCompleted(uploadId);
			} else {
				String text = read(connection.getErrorStream());
				service.broadcastError(uploadId, text.isEmpty() ? service.exceptionText : text);
			}
		} catch (IOException e) {
			service.broadcastException(uploadId);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try (InputStream stream = in) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = stream.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
		}
	}

	/**
	 * The answer to this upload came: no more messages are needed.
	 */
	@Override
	public boolean removeMe() {
		return answered;
	}
}
