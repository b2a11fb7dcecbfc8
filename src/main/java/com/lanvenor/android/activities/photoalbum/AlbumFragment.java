/*
 * Shows the photos of one album as a grid of thumbnails and opens a tapped one in
 * ActivitySinglePhoto. While resumed, the fragment is registered as a message receiver and asks
 * for the photo list through LoggedInAction. A PHOTOS answer for the same nick and album replaces
 * the shared photos list, which both the adapter and the click handler index by grid position.
 * onPause cancels the pending action and unregisters, so answers that arrive while paused are not
 * seen.
 */
package com.lanvenor.android.activities.photoalbum;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.image.DrawableHolder;
import com.lanvenor.android.image.ImageLoader.ImageRequestOptions;
import com.lanvenor.android.share.LoggedInAction;
import com.lanvenor.android.util.GridLayoutHelper;
import com.lanvenor.android.util.MessageReceiver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The photos of one album (arguments "nick", "AlbumID") as a grid of thumbnails; a tap opens the
 * photo in ActivitySinglePhoto. The list is asked for each time the fragment is resumed, so
 * photos deleted meanwhile are gone.
 */
public class AlbumFragment extends Fragment implements MessageReceiver {

	public static final String TAG = "AlbumFragment";

	private String nick;
	private String albumId;
	/**
	 * Grid positions are indexes into this list. Only processReceived changes its content, and it
	 * always calls notifyDataSetChanged right after, so the adapter and the click handler stay in
	 * step.
	 */
	private final List<PhotoList.Photo> photos = new ArrayList<PhotoList.Photo>();
	private ThumbnailAdapter adapter;
	private View progress;
	private View empty;
	/**
	 * Set in onResume and cancelled in onPause. onPause relies on onResume having set it first.
	 */
	private LoggedInAction pendingRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		nick = requireArguments().getString("nick");
		albumId = requireArguments().getString("AlbumID");
		View view = inflater.inflate(R.layout.fragment_album, container, false);
		progress = view.findViewById(R.id.album_progress);
		empty = view.findViewById(R.id.album_empty);
		GridView grid = (GridView) view.findViewById(R.id.album_grid);
		// The width is computed from the same column count that is set on the grid, so the two
		// always agree.
		int columns = GridLayoutHelper.getColumnCount(requireContext(), 100, 2);
		grid.setNumColumns(columns);
		grid.setColumnWidth(GridLayoutHelper.getColumnWidth(requireContext(), columns, 2));
		adapter = new ThumbnailAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
				openPhoto(photos.get(position));
			}
		});
		return view;
	}

	private void openPhoto(PhotoList.Photo photo) {
		Intent intent = new Intent(requireContext(), ActivitySinglePhoto.class);
		intent.putExtra("Nick", nick);
		intent.putExtra("AlbumID", albumId);
		intent.putExtra("PhotoID", photo.id);
		// CALLERSTACK is forwarded only when the host is ActivityPhotoAlbumDetail and it has a
		// stack. Otherwise the extra is left out.
		if (getActivity() instanceof ActivityPhotoAlbumDetail && ((ActivityPhotoAlbumDetail) getActivity()).getCallerStack() != null) {
			intent.putExtra("CALLERSTACK", ((ActivityPhotoAlbumDetail) getActivity()).getCallerStack());
		}
		startActivity(intent);
		BaseActivity.applyForwardTransition(requireActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		final ConnectionClient connection = KApplication.getInstance().getConnectionManager();
		connection.addHandler(this);
		// The list is requested again on every resume, so coming back from ActivitySinglePhoto
		// shows any deletions made there.
		pendingRequest = LoggedInAction.run(connection, new Runnable() {
			@Override
			public void run() {
				PhotoList.request(connection, nick, albumId);
			}
		});
	}

	@Override
	public void onPause() {
		pendingRequest.cancel();
		KApplication.getInstance().getConnectionManager().removeHandler(this);
		super.onPause();
	}

	@Override
	public Collection<String> getReceiveWishes() {
		return Collections.singletonList(PhotoList.PHOTOS);
	}

	@Override
	public void processReceived(ProtocolMessage message) {
		// Answers for another user or album are ignored. The nick is compared without case and the
		// album id exactly. A null adapter means onCreateView has not run yet.
		if (PhotoList.isListOf(message, nick, albumId) && adapter != null) {
			photos.clear();
			photos.addAll(PhotoList.fromMessage(message).getPhotos());
			adapter.notifyDataSetChanged();
			progress.setVisibility(View.GONE);
			// The empty view is decided only once an answer has come, so an album that is still
			// loading is not shown as empty.
			empty.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	private class ThumbnailAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public PhotoList.Photo getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids are not stable when the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ImageView thumbnail = (ImageView) (convertView != null ? convertView
					: LayoutInflater.from(parent.getContext()).inflate(R.layout.album_photo_cell, parent, false));
			final String url = getItem(position).url;
			// a reused cell may show another photo before this one comes
			thumbnail.setTag(url);
			thumbnail.setImageDrawable(null);
			int size = getResources().getInteger(R.integer.album_thumbnail_size);
			ImageRequestOptions options = new ImageRequestOptions(true, size, size, true);
			options.centerCrop = true;
			KApplication.imageHelper.load(url, new DrawableHolder() {
				@Override
				public void setImage(Drawable drawable) {
					// A callback that arrives late for a url this cell no longer shows is dropped,
					// because a later getView has changed the tag.
					if (url.equals(thumbnail.getTag())) {
						thumbnail.setImageDrawable(drawable);
					}
				}
			}, options);
			return thumbnail;
		}
	}
}
