package com.lanvenor.android.share.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.conversationoverview.ActivityConversationOverviewFragments;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the share tasks of the running app (pictures shared into the app, waiting to be sent to
 * albums or users) by their task ids. One instance per process.
 */
public class ShareUploadManager {

	private static ShareUploadManager instance;

	/**
	 * Ids of the tasks that were started and are neither finished nor reset.
	 */
	private final Set<Long> openTasks = new LinkedHashSet<>();

	/**
	 * Hears that uploads changed (state, progress, added or removed), on the main thread, while
	 * the upload screen is visible.
	 */
	public interface UploadListener {
		void onUploadsChanged();
	}

	/**
	 * Every task by its id: the open ones and those whose uploads were started.
	 */
	private final Map<Long, ShareUpload> tasks = new LinkedHashMap<>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private UploadListener listener;
	private boolean activityVisible;
	/**
	 * The task whose upload started last: the one the upload screen opens for.
	 */
	private long lastStartedTask;

	public static synchronized ShareUploadManager getInstance() {
		if (instance == null) {
			instance = new ShareUploadManager();
		}
		return instance;
	}

	/**
	 * True when no share task is open.
	 */
	public synchronized boolean isIdle() {
		return openTasks.isEmpty();
	}

	/**
	 * Drops every open task, so a share that was left unfinished is not continued.
	 */
	public synchronized void reset() {
		tasks.keySet().removeAll(openTasks);
		openTasks.clear();
	}

	/**
	 * Registers a new share; it stays open until its upload starts or the manager is reset.
	 */
	public synchronized void addTask(ShareUpload task) {
		tasks.put(task.getId(), task);
		openTasks.add(task.getId());
	}

	/**
	 * The task with id, or null.
	 */
	public synchronized ShareUpload getTask(long id) {
		return tasks.get(id);
	}

	/**
	 * The task's uploads were handed over: it is no longer open.
	 */
	synchronized void taskStarted(ShareUpload task) {
		openTasks.remove(task.getId());
		lastStartedTask = task.getId();
	}

	/**
	 * Ends a share step whose task is unknown: the conversation overview becomes the root again
	 * (the current root is restarted with "ChangeRoot" and forwards to it) and activity closes.
	 */
	public static void abortShare(Activity activity) {
		Intent restart = new Intent(activity, BaseActivity.rootActivityClass);
		BaseActivity.rootActivityClass = ActivityConversationOverviewFragments.class;
		restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		restart.putExtra("ChangeRoot", true);
		activity.startActivity(restart);
		activity.finish();
	}

	/**
	 * Drops the earlier started tasks whose uploads are all over (done, failed or cancelled); the
	 * task started last stays, however far it is.
	 */
	public synchronized void cleanUp() {
		Iterator<ShareUpload> it = tasks.values().iterator();
		while (it.hasNext()) {
			ShareUpload task = it.next();
			if (task.isUploadStarted() && task.isFinished() && task.getId() != lastStartedTask) {
				it.remove();
			}
		}
	}

	/**
	 * The uploads of the started tasks, in the order they were made.
	 */
	public synchronized List<ShareUploadRequest> getUploads() {
		List<ShareUploadRequest> uploads = new ArrayList<>();
		for (ShareUpload task : tasks.values()) {
			if (task.isUploadStarted()) {
				uploads.addAll(task.getRequests());
			}
		}
		return uploads;
	}

	/**
	 * True while an upload of a started task waits or runs.
	 */
	public synchronized boolean isUploading() {
		for (ShareUploadRequest upload : getUploads()) {
			if (!upload.isFinished()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Cancels every upload not yet over (the running one ends with its current image, the queued
	 * ones are dropped) and forgets all started tasks.
	 */
	public void removeUploads() {
		ShareUploadService.cancelUploads();
		synchronized (this) {
			for (ShareUploadRequest upload : getUploads()) {
				if (!upload.isFinished()) {
					upload.setState(ShareUploadRequest.State.CANCELLED);
				}
			}
			Iterator<ShareUpload> it = tasks.values().iterator();
			while (it.hasNext()) {
				if (it.next().isUploadStarted()) {
					it.remove();
				}
			}
		}
		changed();
	}

	/**
	 * Whether the upload screen shows; only then the listener hears changes (it reads the state
	 * anew when it shows again).
	 */
	public void setActivityVisible(boolean visible) {
		synchronized (this) {
			activityVisible = visible;
		}
		if (visible) {
			changed();
		}
	}

	public synchronized void setListener(UploadListener listener) {
		this.listener = listener;
	}

	/**
	 * True if the upload uploadId belongs to a task here (it was neither removed nor cleaned up).
	 */
	public synchronized boolean containsUpload(String uploadId) {
		return find(uploadId) != null;
	}

	private ShareUploadRequest find(String uploadId) {
		for (ShareUpload task : tasks.values()) {
			for (ShareUploadRequest upload : task.getRequests()) {
				if (upload.getUploadId().equals(uploadId)) {
					return upload;
				}
			}
		}
		return null;
	}

	public void notifyProgress(String uploadId, int progress) {
		synchronized (this) {
			ShareUploadRequest upload = find(uploadId);
			if (upload == null) {
				return;
			}
			upload.setProgress(progress);
		}
		changed();
	}

	public void notifyCompleted(String uploadId) {
		update(uploadId, ShareUploadRequest.State.COMPLETED);
	}

	/**
	 * The upload failed; message says why.
	 */
	public void notifyError(String uploadId, String message) {
		synchronized (this) {
			ShareUploadRequest upload = find(uploadId);
			if (upload == null) {
				return;
			}
			upload.setFailed(message);
		}
		changed();
	}

	/**
	 * The connection was lost during the upload.
	 */
	public void notifyOffline(String uploadId) {
		update(uploadId, ShareUploadRequest.State.OFFLINE);
	}

	private void update(String uploadId, ShareUploadRequest.State state) {
		synchronized (this) {
			ShareUploadRequest upload = find(uploadId);
			if (upload == null) {
				return;
			}
			upload.setState(state);
		}
		changed();
	}

	/**
	 * Tells the listener on the main thread, if the upload screen shows.
	 */
	private void changed() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				UploadListener current;
				synchronized (ShareUploadManager.this) {
					current = activityVisible ? listener : null;
				}
				if (current != null) {
					current.onUploadsChanged();
				}
			}
		});
	}
}
