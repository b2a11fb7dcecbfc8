package com.lanvenor.android.share.upload;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.activities.photoalbum.AlbumInfo;

/**
 * One upload of a share: one image into the chosen album, or to one recipient as a snap. Its
 * state follows the reports of ShareUploadService through ShareUploadManager.
 */
public class ShareUploadRequest {

	public enum State {
		WAITING, UPLOADING, COMPLETED, FAILED, OFFLINE, CANCELLED
	}

	private final ShareUpload task;
	private final String uploadId;
	private final Uri imageUri;
	/**
	 * The nick a snap goes to; null for an album upload.
	 */
	private final String recipient;
	private volatile State state = State.WAITING;
	private volatile int progress;
	private volatile String error;

	ShareUploadRequest(ShareUpload task, String uploadId, Uri imageUri, String recipient) {
		this.task = task;
		this.uploadId = uploadId;
		this.imageUri = imageUri;
		this.recipient = recipient;
	}

	public ShareUpload.UploadType getType() {
		return task.getType();
	}

	public String getUploadId() {
		return uploadId;
	}

	public Uri getImageUri() {
		return imageUri;
	}

	public Context getContext() {
		return task.getContext();
	}

	public ShareUpload getTask() {
		return task;
	}

	public String getRecipient() {
		return recipient;
	}

	/**
	 * The album's id, name, description and location, and the owner (the logged-in user) as
	 * "UserName".
	 */
	public void putAlbumExtras(Intent intent) {
		AlbumInfo album = task.getAlbum();
		intent.putExtra("AlbumId", album.getAlbumId());
		intent.putExtra("AlbumName", album.title);
		intent.putExtra("AlbumDescription", album.description);
		intent.putExtra("AlbumLocation", album.location);
		intent.putExtra("UserName", LoginSession.getInstance().getNick());
	}

	/**
	 * The snap option and the recipient as "UserName".
	 */
	public void putSnapExtras(Intent intent) {
		intent.putExtra("SnapType", task.getSnapOption());
		intent.putExtra("UserName", recipient);
	}

	public State getState() {
		return state;
	}

	/**
	 * Percent sent so far.
	 */
	public int getProgress() {
		return progress;
	}

	/**
	 * Why the upload failed (FAILED), else null.
	 */
	public String getError() {
		return error;
	}

	/**
	 * True once the upload is over: done, failed, offline or cancelled.
	 */
	public boolean isFinished() {
		return state != State.WAITING && state != State.UPLOADING;
	}

	void setProgress(int progress) {
		this.state = State.UPLOADING;
		this.progress = progress;
	}

	void setState(State state) {
		this.state = state;
		if (state == State.COMPLETED) {
			progress = 100;
		}
	}

	void setFailed(String error) {
		this.error = error;
		this.state = State.FAILED;
	}
}
