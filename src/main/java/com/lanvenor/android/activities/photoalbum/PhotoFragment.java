package com.lanvenor.android.activities.photoalbum;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.image.DrawableHolder;
import com.lanvenor.android.image.ImageLoader.ImageRequestOptions;
import com.lanvenor.android.share.LoggedInAction;
import com.lanvenor.android.util.MessageReceiver;
import com.lanvenor.android.util.ToastHelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * One photo of an album (arguments "Nick", "AlbumID", "PhotoID") with its position in the album;
 * a tap shows the next one. The owner can delete the photo shown (PhotoController); the server
 * then sends the album's new list and the neighbouring photo is shown, or the screen closes when
 * none is left.
 */
public class PhotoFragment extends Fragment implements MessageReceiver {

	public static final String TAG = "PhotoFragment";

	private String nick;
	private String albumId;
	private String currentPhotoId;
	private int currentIndex;
	private PhotoList photoList;
	private List<PhotoList.Photo> photos;
	private boolean deleteBlocked;
	private ImageView image;
	private TextView position;
	private View progress;
	private LoggedInAction pendingRequest;
	private final PhotoController photoController = new PhotoController();

	/**
	 * Deletes photos of the album shown.
	 */
	public class PhotoController {
		/**
		 * Asks the server to delete the photo shown (only the owner's own photos).
		 */
		public void deleteCurrentPhoto() {
			if (currentPhotoId == null) {
				return;
			}
			ConnectionClient connection = KApplication.getInstance().getConnectionManager();
			connection.send(connection.createMessage(PhotoList.DELETE_PHOTO).putString(PhotoList.KEY_NICK, nick)
					.putString(AlbumInfo.KEY_ID, albumId).putString(PhotoList.KEY_PHOTO_ID, currentPhotoId));
			KApplication.getEventTracker().trackEvent("User-Function", "PhotoAlbum", "DeletePhoto", 1L, false);
		}
	}

	public String getFragmentTag() {
		return TAG;
	}

	public PhotoController getPhotoController() {
		return photoController;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = requireArguments();
		nick = args.getString("Nick");
		albumId = args.getString("AlbumID");
		if (currentPhotoId == null) {
			currentPhotoId = args.getString("PhotoID");
		}
		View view = inflater.inflate(R.layout.fragment_photo, container, false);
		image = (ImageView) view.findViewById(R.id.photo_image);
		position = (TextView) view.findViewById(R.id.photo_position);
		progress = view.findViewById(R.id.photo_progress);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photos != null && photos.size() > 1) {
					showPhoto(photos.get((currentIndex + 1) % photos.size()), null);
				}
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		KApplication.getInstance().getConnectionManager().addHandler(this);
		pendingRequest = LoggedInAction.run(KApplication.getInstance().getConnectionManager(), new Runnable() {
			@Override
			public void run() {
				loadAlbum(nick, albumId);
			}
		});
	}

	@Override
	public void onPause() {
		pendingRequest.cancel();
		KApplication.getInstance().getConnectionManager().removeHandler(this);
		super.onPause();
	}

	/**
	 * Asks the server for the photos of album albumId of nick; they are shown when they come.
	 */
	public void loadAlbum(String nick, String albumId) {
		this.nick = nick;
		this.albumId = albumId;
		PhotoList.request(KApplication.getInstance().getConnectionManager(), nick, albumId);
	}

	public boolean isAlbumLoaded() {
		return photoList != null;
	}

	/**
	 * True once the server refused to delete a photo here: the delete action is not offered again.
	 */
	public boolean isDeleteBlocked() {
		return deleteBlocked;
	}

	/**
	 * Takes the album's photos and shows the one shown before (or at its place, when it is gone),
	 * the one asked for first; with no photos left the screen closes.
	 */
	public void setPhotos(List<PhotoList.Photo> photos, PhotoList photoList) {
		this.photos = photos;
		this.photoList = photoList;
		if (photos.isEmpty()) {
			requireActivity().finish();
			return;
		}
		int index = currentPhotoId == null ? -1 : photoList.indexOf(currentPhotoId);
		if (index < 0) {
			index = Math.min(currentIndex, photos.size() - 1);
		}
		showPhoto(photos.get(index), null);
	}

	/**
	 * Shows photo; the image of origView (the thumbnail it was opened from), if any, stands in
	 * until the photo is loaded.
	 */
	public void showPhoto(PhotoList.Photo photo, View origView) {
		currentPhotoId = photo.id;
		currentIndex = photos == null ? 0 : Math.max(0, photos.indexOf(photo));
		if (photos != null) {
			position.setText((currentIndex + 1) + " / " + photos.size());
		}
		image.setImageDrawable(origView instanceof ImageView ? ((ImageView) origView).getDrawable() : null);
		progress.setVisibility(View.VISIBLE);
		final String id = photo.id;
		int size = getResources().getInteger(R.integer.MODEL_PHOTO_SIZE);
		KApplication.imageHelper.load(photo.url, new DrawableHolder() {
			@Override
			public void setImage(Drawable drawable) {
				// a later showPhoto may have replaced this one meanwhile
				if (id.equals(currentPhotoId) && image != null) {
					image.setImageDrawable(drawable);
					progress.setVisibility(View.GONE);
				}
			}
		}, new ImageRequestOptions(true, size, size, true));
	}

	/**
	 * Home leaves the photo for the album it was opened from.
	 */
	public void onHomePressed() {
		requireActivity().finish();
	}

	/**
	 * Coming back to the window (e.g. from a dialog or another app) asks for the album again, so
	 * photos deleted meanwhile are gone.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && isAlbumLoaded() && isResumed()) {
			loadAlbum(nick, albumId);
		}
	}

	@Override
	public Collection<String> getReceiveWishes() {
		return Arrays.asList(PhotoList.PHOTOS, PhotoList.DELETE_REFUSED);
	}

	@Override
	public void processReceived(ProtocolMessage message) {
		if (PhotoList.isListOf(message, nick, albumId)) {
			PhotoList list = PhotoList.fromMessage(message);
			setPhotos(list.getPhotos(), list);
		} else if (message.isType(PhotoList.DELETE_REFUSED)) {
			deleteBlocked = true;
			requireActivity().supportInvalidateOptionsMenu();
			ToastHelper.showToast(requireContext(), message.getString(PhotoList.KEY_ERROR), Toast.LENGTH_LONG);
		}
	}
}
