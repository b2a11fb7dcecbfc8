package com.lanvenor.android.activities.photoalbum;

import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ProtocolMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The photos of one album of a user, as the server last sent them (oldest first).
 */
public class PhotoList {

	/** Request: the photos of album AlbumInfo.KEY_ID of the user with nick KEY_NICK. */
	public static final String REQUEST_PHOTOS = "pL2stA";
	/** Answer: nick, album id and the list KEY_PHOTOS of PHOTO messages. */
	public static final String PHOTOS = "pH5lsB";
	public static final String KEY_NICK = "S9+PpB";
	public static final String KEY_PHOTOS = "pH1tsC";
	/** One photo: its id, the address of its image and when it was added (ms). */
	public static final String PHOTO = "pT0hoA";
	public static final String KEY_PHOTO_ID = "pI4dhA";
	public static final String KEY_URL = "pU7rlB";
	public static final String KEY_TIME = "tM2ehA";
	/** Request: delete photo KEY_PHOTO_ID from the user's own album AlbumInfo.KEY_ID. */
	public static final String DELETE_PHOTO = "dP6htA";
	/** Answer when a photo can't be deleted: its id and the reason (KEY_ERROR). */
	public static final String DELETE_REFUSED = "pD3nyB";
	public static final String KEY_ERROR = "eR5tmA";

	/**
	 * One photo of the album.
	 */
	public static class Photo {
		public final String id;
		public final String url;
		public final long time;

		public Photo(String id, String url, long time) {
			this.id = id;
			this.url = url;
			this.time = time;
		}
	}

	public final String nick;
	public final String albumId;
	private final List<Photo> photos;

	public PhotoList(String nick, String albumId, List<Photo> photos) {
		this.nick = nick;
		this.albumId = albumId;
		this.photos = Collections.unmodifiableList(new ArrayList<Photo>(photos));
	}

	/**
	 * The list a PHOTOS answer carries.
	 */
	static PhotoList fromMessage(ProtocolMessage message) {
		List<Photo> photos = new ArrayList<Photo>();
		for (Object item : message.getList(KEY_PHOTOS)) {
			ProtocolMessage photo = (ProtocolMessage) item;
			photos.add(new Photo(photo.getString(KEY_PHOTO_ID), photo.getString(KEY_URL), photo.getLong(KEY_TIME)));
		}
		return new PhotoList(message.getString(KEY_NICK), message.getString(AlbumInfo.KEY_ID), photos);
	}

	/**
	 * Whether answer is the PHOTOS answer for album albumId of nick.
	 */
	static boolean isListOf(ProtocolMessage answer, String nick, String albumId) {
		return answer.isType(PHOTOS) && nick != null && nick.equalsIgnoreCase(answer.getString(KEY_NICK))
				&& albumId != null && albumId.equals(answer.getString(AlbumInfo.KEY_ID));
	}

	/**
	 * Asks the server for the photos of album albumId of nick (answer: PHOTOS).
	 */
	static void request(ConnectionClient connection, String nick, String albumId) {
		connection.send(connection.createMessage(REQUEST_PHOTOS).putString(KEY_NICK, nick).putString(AlbumInfo.KEY_ID, albumId));
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	/**
	 * The position of the photo with this id, or -1.
	 */
	public int indexOf(String photoId) {
		for (int i = 0; i < photos.size(); i++) {
			if (photos.get(i).id.equals(photoId)) {
				return i;
			}
		}
		return -1;
	}
}
