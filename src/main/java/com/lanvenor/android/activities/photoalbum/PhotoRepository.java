package com.lanvenor.android.activities.photoalbum;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.activities.profile.albums.AlbumsListener;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.util.MessageReceiver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The album lists of users, by nick, as the server last sent them. Filled by requestAlbums (an
 * album-list request to the server) or by putAlbums.
 */
public class PhotoRepository implements MessageReceiver {

	/** Request: the album list of the user with nick KEY_NICK. */
	public static final String REQUEST_ALBUMS = "aQ5lbC";
	/** Answer: nick KEY_NICK and the list KEY_ALBUMS of AlbumInfo messages. */
	public static final String ALBUMS = "Lb7aRB";
	public static final String KEY_NICK = "S9+PpB";
	public static final String KEY_ALBUMS = "a!1bsA";

	private static PhotoRepository instance;

	private final Map<String, List<AlbumInfo>> albums = new HashMap<String, List<AlbumInfo>>();
	/** Who waits for the album list of a nick. */
	private final Map<String, List<AlbumsListener>> waiting = new HashMap<String, List<AlbumsListener>>();

	/**
	 * The repository, registered with the connection for the album lists.
	 */
	public static synchronized PhotoRepository getInstance() {
		if (instance == null) {
			instance = new PhotoRepository();
			KApplication.getInstance().getConnectionManager().addHandler(instance);
		}
		return instance;
	}

	private static String keyOf(String nick) {
		return nick.toLowerCase(Locale.ROOT);
	}

	public synchronized boolean hasAlbum(String nick) {
		return albums.containsKey(keyOf(nick));
	}

	/**
	 * The albums of nick; empty while unknown.
	 */
	public synchronized List<AlbumInfo> getAlbums(String nick) {
		List<AlbumInfo> list = albums.get(keyOf(nick));
		return list != null ? list : Collections.<AlbumInfo>emptyList();
	}

	public synchronized void putAlbums(String nick, List<AlbumInfo> list) {
		albums.put(keyOf(nick), Collections.unmodifiableList(new ArrayList<AlbumInfo>(list)));
	}

	/**
	 * The album albumId of nick, or null if it isn't known.
	 */
	public synchronized AlbumInfo findAlbum(String nick, String albumId) {
		if (nick == null || albumId == null) {
			return null;
		}
		for (AlbumInfo album : getAlbums(nick)) {
			if (albumId.equals(album.getAlbumId())) {
				return album;
			}
		}
		return null;
	}

	/**
	 * Asks the server for the album list of nick; listener hears it when it comes (once).
	 */
	public void requestAlbums(String nick, AlbumsListener listener) {
		synchronized (this) {
			List<AlbumsListener> listeners = waiting.get(keyOf(nick));
			if (listeners == null) {
				listeners = new ArrayList<AlbumsListener>();
				waiting.put(keyOf(nick), listeners);
			}
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
		ConnectionClient connection = KApplication.getInstance().getConnectionManager();
		connection.send(connection.createMessage(REQUEST_ALBUMS).putString(KEY_NICK, nick));
	}

	@Override
	public Collection<String> getReceiveWishes() {
		return Collections.singletonList(ALBUMS);
	}

	@Override
	public void processReceived(ProtocolMessage message) {
		String nick = message.getString(KEY_NICK);
		List<AlbumInfo> list = new ArrayList<AlbumInfo>();
		for (Object album : message.getList(KEY_ALBUMS)) {
			list.add(AlbumInfo.fromMessage((ProtocolMessage) album));
		}
		List<AlbumsListener> listeners;
		synchronized (this) {
			putAlbums(nick, list);
			listeners = waiting.remove(keyOf(nick));
		}
		if (listeners != null) {
			for (AlbumsListener listener : listeners) {
				listener.onAlbumsLoaded(nick, getAlbums(nick));
			}
		}
	}
}
