package com.lanvenor.android.activities.photoalbum;

import com.lanvenor.android.connection.ProtocolMessage;

/**
 * One photo album of a user, as the server lists it.
 */
public class AlbumInfo {

	/** An album in the server's album list. */
	public static final String TYPE = "Zl4bmA";
	public static final String KEY_ID = "iD3lbB";
	public static final String KEY_TITLE = "tL8abA";
	public static final String KEY_DESCRIPTION = "dS2cbC";
	public static final String KEY_LOCATION = "lC6obA";
	public static final String KEY_PHOTO_COUNT = "pH4ctB";

	private final String albumId;
	public final String title;
	public final String description;
	/** Where the photos were taken, as the owner wrote it; may be empty. */
	public final String location;
	public final int photoCount;

	public AlbumInfo(String albumId, String title, String description, String location, int photoCount) {
		this.albumId = albumId;
		this.title = title;
		this.description = description;
		this.location = location;
		this.photoCount = photoCount;
	}

	static AlbumInfo fromMessage(ProtocolMessage message) {
		return new AlbumInfo(message.getString(KEY_ID), message.getString(KEY_TITLE), message.getString(KEY_DESCRIPTION),
				message.getString(KEY_LOCATION), message.getInt(KEY_PHOTO_COUNT));
	}

	public String getAlbumId() {
		return albumId;
	}
}
