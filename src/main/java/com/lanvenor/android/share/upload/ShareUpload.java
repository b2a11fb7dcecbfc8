package com.lanvenor.android.share.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.photoalbum.AlbumInfo;
import com.lanvenor.android.data.UserEntry;
import com.lanvenor.android.messaging.snaps.SnapOption;
import com.lanvenor.android.share.ActivityShare_Startup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One share into the app: the images another app handed over and where they go (an album of the
 * user, or one or more users as snaps). Each share step finds it in ShareUploadManager by its id;
 * once a destination is chosen, each image (for each recipient) becomes a ShareUploadRequest that
 * ShareUploadService uploads.
 */
public class ShareUpload {

	/**
	 * Where the images go: into an album of the user, or as snaps to one or to several users.
	 */
	public enum UploadType {
		ALBUM, SINGLE_USER, MULTIPLE_USERS
	}

	/**
	 * Ids are unique within the app's run and (being taken from the clock) across runs too, so a
	 * screen restored with an id of an earlier run finds no task.
	 */
	private static final AtomicLong lastId = new AtomicLong(System.currentTimeMillis());

	private final long id;
	private final Context context;
	/**
	 * The entry screen, told when the images are ready; null once told.
	 */
	private ActivityShare_Startup startup;
	private final List<Uri> images = new ArrayList<Uri>();
	private boolean processed;
	private UploadType type = UploadType.ALBUM;
	private AlbumInfo album;
	private final List<UserEntry> targetUsers = new ArrayList<UserEntry>();
	private SnapOption snapOption;
	private final List<ShareUploadRequest> requests = new ArrayList<ShareUploadRequest>();
	private volatile boolean uploadStarted;

	/**
	 * @param image  the one image of ACTION_SEND, or null
	 * @param images the images of ACTION_SEND_MULTIPLE, or null
	 */
	public ShareUpload(ActivityShare_Startup startup, Uri image, ArrayList<Uri> images) {
		this.id = lastId.incrementAndGet();
		this.context = startup.getApplicationContext();
		this.startup = startup;
		if (image != null) {
			this.images.add(image);
		}
		if (images != null) {
			for (Uri uri : images) {
				if (uri != null) {
					this.images.add(uri);
				}
			}
		}
	}

	public long getId() {
		return id;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * True while the images still have to be copied into the app (start does it).
	 */
	public boolean needsProcessing() {
		return !processed && !images.isEmpty();
	}

	/**
	 * The name of uri's copy in the private "shareDir" folder.
	 */
	public static String getFileName(Uri uri) {
		return "share-" + UUID.nameUUIDFromBytes(uri.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Copies the images into the private "shareDir" folder on a worker thread (the right to read
	 * the shared URIs ends with the entry screen; the upload reads the copies). The copies are
	 * listed in prefs "ShareUploadBundle"/"SavedPictures", so an abandoned share can delete them.
	 * An image that can't be read is left out. Then the entry screen routes to the next step.
	 */
	public void start() {
		KApplication.runOnWorker(new Runnable() {
			@Override
			public void run() {
				copyImages();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						ActivityShare_Startup screen = startup;
						startup = null;
						if (screen != null && !screen.isFinishing()) {
							screen.routeAfterShare(ShareUpload.this);
						}
					}
				});
			}
		});
	}

	private void copyImages() {
		File directory = context.getDir("shareDir", Context.MODE_PRIVATE);
		List<Uri> copied = new ArrayList<Uri>();
		Set<String> names = new HashSet<String>();
		for (Uri uri : images) {
			File copy = new File(directory, getFileName(uri));
			try (InputStream in = context.getContentResolver().openInputStream(uri);
					OutputStream out = new FileOutputStream(copy)) {
				if (in == null) {
					throw new IOException("no stream for " + uri);
				}
				byte[] buffer = new byte[16384];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				copied.add(uri);
				names.add(copy.getName());
			} catch (IOException | SecurityException e) {
				copy.delete();
			}
		}
		SharedPreferences prefs = context.getSharedPreferences("ShareUploadBundle", Context.MODE_PRIVATE);
		synchronized (ShareUpload.class) {
			Set<String> saved = new HashSet<String>(prefs.getStringSet("SavedPictures", new HashSet<String>()));
			saved.addAll(names);
			prefs.edit().putStringSet("SavedPictures", saved).apply();
		}
		synchronized (this) {
			images.clear();
			images.addAll(copied);
			processed = true;
		}
	}

	public synchronized List<Uri> getImages() {
		return new ArrayList<Uri>(images);
	}

	public synchronized UploadType getType() {
		return type;
	}

	public synchronized AlbumInfo getAlbum() {
		return album;
	}

	/**
	 * The images go into album.
	 */
	public synchronized void setAlbum(AlbumInfo album) {
		this.album = album;
		this.type = UploadType.ALBUM;
	}

	/**
	 * The first (for SINGLE_USER the only) recipient, or null.
	 */
	public synchronized UserEntry getTargetUser() {
		return targetUsers.isEmpty() ? null : targetUsers.get(0);
	}

	public synchronized List<UserEntry> getTargetUsers() {
		return Collections.unmodifiableList(new ArrayList<UserEntry>(targetUsers));
	}

	/**
	 * The images go to users as snaps: SINGLE_USER for one, MULTIPLE_USERS for more.
	 */
	public synchronized void setTargetUsers(List<UserEntry> users) {
		targetUsers.clear();
		targetUsers.addAll(users);
		type = users.size() == 1 ? UploadType.SINGLE_USER : UploadType.MULTIPLE_USERS;
	}

	public synchronized SnapOption getSnapOption() {
		return snapOption;
	}

	public synchronized void setSnapOption(SnapOption snapOption) {
		this.snapOption = snapOption;
	}

	/**
	 * The uploads of this share, one per image (and per recipient for snaps); empty before
	 * startUploads.
	 */
	public synchronized List<ShareUploadRequest> getRequests() {
		return new ArrayList<ShareUploadRequest>(requests);
	}

	/**
	 * Makes the uploads for the chosen destination and hands them to ShareUploadService, which
	 * uploads them one after the other. Done once: a second call does nothing.
	 */
	public void startUploads(BaseActivity activity) {
		List<ShareUploadRequest> started;
		synchronized (this) {
			if (!requests.isEmpty()) {
				return;
			}
			for (int i = 0; i < images.size(); i++) {
				if (type == UploadType.ALBUM) {
					requests.add(new ShareUploadRequest(this, id + "-" + i, images.get(i), null));
				} else {
					for (UserEntry user : targetUsers) {
						requests.add(new ShareUploadRequest(this, id + "-" + i + "-" + user.getNick(), images.get(i), user.getNick()));
					}
				}
			}
			started = new ArrayList<ShareUploadRequest>(requests);
		}
		for (ShareUploadRequest request : started) {
			ShareUploadService.startUpload(activity, request);
		}
	}

	public boolean isUploadStarted() {
		return uploadStarted;
	}

	/**
	 * Marks that the share left its steps for the upload screen; from then on it no longer counts
	 * as an open (abandoned) share.
	 */
	public void setUploadStarted(boolean uploadStarted) {
		this.uploadStarted = uploadStarted;
		if (uploadStarted) {
			ShareUploadManager.getInstance().taskStarted(this);
		}
	}

	/**
	 * True when none of the uploads waits or runs any more.
	 */
	synchronized boolean isFinished() {
		for (ShareUploadRequest request : requests) {
			if (!request.isFinished()) {
				return false;
			}
		}
		return true;
	}
}
