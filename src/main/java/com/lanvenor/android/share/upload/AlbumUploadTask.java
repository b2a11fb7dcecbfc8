package com.lanvenor.android.share.upload;

import android.graphics.Bitmap;

import com.lanvenor.android.activities.photoalbum.AlbumInfo;
import com.lanvenor.android.connection.ServiceCommunication;

/**
 * Uploads one photo into an album of its owner.
 */
public class AlbumUploadTask extends PhotoUploadTask {

	/** Request: upload a photo into album KEY_ID of KEY_NICK (with the album's other fields). */
	public static final String REQUEST = "pA4upB";
	public static final String KEY_NICK = "S9+PpB";

	private final String userName;
	private final String[] albumMetaData;

	/**
	 * @param userName      the album's owner
	 * @param albumMetaData the album's id, name, description and location
	 */
	public AlbumUploadTask(ShareUploadService service, String uploadId, String userName, String[] albumMetaData, Bitmap bitmap) {
		super(service, uploadId, bitmap);
		this.userName = userName;
		this.albumMetaData = albumMetaData;
	}

	public void start(ServiceCommunication communication) {
		send(communication, communication.createMessage(REQUEST)
				.putString(KEY_NICK, userName)
				.putString(AlbumInfo.KEY_ID, albumMetaData[0])
				.putString(AlbumInfo.KEY_TITLE, albumMetaData[1])
				.putString(AlbumInfo.KEY_DESCRIPTION, albumMetaData[2])
				.putString(AlbumInfo.KEY_LOCATION, albumMetaData[3]));
	}
}
