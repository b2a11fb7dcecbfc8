/*
 * Lists the logged-in user's albums and sends the shared images into the one that is tapped. On
 * each resume it shows at once any albums PhotoRepository already holds for the nick. Through
 * LoggedInAction it also asks for a fresh list once the connection is logged in, and
 * onAlbumsLoaded replaces the list with the answer. onPause cancels that pending request, and a
 * tap hands the album to the activity's ShareUpload task.
 */
package com.lanvenor.android.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.activities.photoalbum.AlbumInfo;
import com.lanvenor.android.activities.photoalbum.PhotoRepository;
import com.lanvenor.android.activities.profile.albums.AlbumsListener;
import com.lanvenor.android.share.upload.ShareUpload;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's albums; picking one uploads the shared images into it and opens the upload screen.
 */
public class AlbumsFragment extends Fragment implements AlbumsListener {

	public static final String FRAGMENT_TAG = "Share_Albums";

	/**
	 * Backing list of the adapter, which reads it directly, so every change needs
	 * notifyDataSetChanged (as in showAlbums).
	 */
	private final List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
	private ArrayAdapter<AlbumInfo> adapter;
	private View progress;
	private TextView empty;
	/**
	 * Set in onResume and cancelled in onPause, so onPause relies on onResume having run first.
	 */
	private LoggedInAction pendingRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_share_list, container, false);
		progress = view.findViewById(R.id.share_list_progress);
		empty = (TextView) view.findViewById(R.id.share_list_empty);
		empty.setText(R.string.share_albums_empty);

		// getView fills both lines itself: the title in text1 and, in text2, a plural string
		// chosen and filled by photoCount (3 photos picks the form for 3 and puts 3 in it).
		adapter = new ArrayAdapter<AlbumInfo>(requireContext(), android.R.layout.simple_list_item_2, android.R.id.text1, albums) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				AlbumInfo album = getItem(position);
				((TextView) row.findViewById(android.R.id.text1)).setText(album.title);
				((TextView) row.findViewById(android.R.id.text2)).setText(getResources()
						.getQuantityString(R.plurals.share_album_photo_count, album.photoCount, album.photoCount));
				return row;
			}
		};
		ListView list = (ListView) view.findViewById(R.id.share_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				uploadInto(albums.get(position));
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// the list is asked for anew each time, once the login is through
		final ActivityShare_Albums activity = (ActivityShare_Albums) requireActivity();
		// LoggedInAction runs the request once per resume, either right away or when the login
		// completes.
		pendingRequest = LoggedInAction.run(activity.getConnection(), new Runnable() {
			@Override
			public void run() {
				PhotoRepository.getInstance().requestAlbums(LoginSession.getInstance().getNick(), AlbumsFragment.this);
			}
		});
		// Cached albums show at once so the list is not blank while the request is out; the answer
		// replaces them later.
		PhotoRepository repository = PhotoRepository.getInstance();
		String nick = LoginSession.getInstance().getNick();
		if (repository.hasAlbum(nick)) {
			showAlbums(repository.getAlbums(nick));
		}
	}

	@Override
	public void onPause() {
		pendingRequest.cancel();
		super.onPause();
	}

	@Override
	public void onAlbumsLoaded(String nick, List<AlbumInfo> list) {
		// The answer can arrive after the fragment has left its activity, when its views and
		// resources are no longer meant to be used.
		if (isAdded()) {
			showAlbums(list);
		}
	}

	private void showAlbums(List<AlbumInfo> list) {
		albums.clear();
		albums.addAll(list);
		adapter.notifyDataSetChanged();
		// Progress goes away on any answer; an empty one shows the empty text instead of rows.
		progress.setVisibility(View.GONE);
		empty.setVisibility(albums.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void uploadInto(AlbumInfo album) {
		ActivityShare_Albums activity = (ActivityShare_Albums) requireActivity();
		ShareUpload task = activity.getUploadTask();
		// The album is set before startUploads, so the uploads know where to go.
		task.setAlbum(album);
		task.startUploads(activity);
		activity.switchToUpload();
	}
}
