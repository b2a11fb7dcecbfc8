/*
 * Shows the album picker for a pending share upload, found through the task id carried in the
 * intent. onCreate stops early on a root-change restart, aborts the share when no task matches,
 * and otherwise attaches the albums fragment once. switchToUpload marks the upload as started and
 * restarts the root activity, naming the upload screen as the next root.
 */
package com.lanvenor.android.share;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.share.upload.ShareUpload;
import com.lanvenor.android.share.upload.ShareUploadManager;

public class ActivityShare_Albums extends BaseActivity {
	private ShareUpload uploadTask;

	public ActivityShare_Albums() {
		super("ActivityShare_Albums");
	}

	public ShareUpload getUploadTask() {
		return uploadTask;
	}

	/**
	 * The intent targets rootActivityClass as it stands. The field is switched to the upload
	 * screen only after the intent is built, so the restart reaches the old root.
	 */
	public void switchToUpload() {
		// restart the current root activity and make the upload activity the new root
		Intent restart = new Intent(this, rootActivityClass);
		// CLEAR_TOP brings an existing root instance forward and removes the activities stacked
		// above it.
		restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		restart.putExtra("ChangeRoot", true);
		restart.putExtra("ShareUploadTaskID", uploadTask.getId());
		rootActivityClass = ActivityShare_Upload.class;

		uploadTask.setUploadStarted(true);
		startActivity(restart);
		applyForwardTransition(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.createWithLayout(savedInstanceState, R.layout.activity_share, null);
		Intent intent = getIntent();

		if (intent.getExtras() != null) {
			// A ChangeRoot restart returns right after the layout is set, leaving uploadTask null
			// and skipping the action bar and fragment setup.
			if (intent.getExtras().getBoolean("ChangeRoot", false))
				return;

			// A missing id extra reads as 0 and is looked up as is.
			uploadTask = ShareUploadManager.getInstance().getTask(intent.getLongExtra("ShareUploadTaskID", 0));
		}

		if (uploadTask == null) {
			ShareUploadManager.abortShare(this);
			return;
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getResources().getString(R.string.share_title_albums));
		}

		Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(AlbumsFragment.FRAGMENT_TAG);

		// A fragment found under the tag is reused and only added again when it is not attached; a
		// new fragment is created only when none exists.
		if (currentFragment == null || !currentFragment.isAdded()) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (currentFragment == null)
				currentFragment = new AlbumsFragment();

			transaction.add(R.id.activity_content, currentFragment, AlbumsFragment.FRAGMENT_TAG);
			transaction.commit();
		}
	}
}
