package com.lanvenor.android.activities.profile.albums;

import com.lanvenor.android.activities.photoalbum.AlbumInfo;

import java.util.List;

/**
 * Hears the album list of a user once the server sent it (on the main thread).
 */
public interface AlbumsListener {

	void onAlbumsLoaded(String nick, List<AlbumInfo> albums);
}
