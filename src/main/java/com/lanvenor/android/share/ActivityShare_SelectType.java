/*
 * Lets the user choose between sharing to albums and sharing to contacts for a pending upload,
 * with the logged-in nickname as the title. Each choice opens the next screen with the same task
 * id. onCreate follows the same pattern as the albums screen: it returns early on a root-change
 * restart, aborts when no task matches, and attaches the fragment once.
 */
package com.lanvenor.android.share;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.share.upload.ShareUpload;
import com.lanvenor.android.share.upload.ShareUploadManager;

public class ActivityShare_SelectType extends BaseActivity {
	private ShareUpload uploadTask;

	public ActivityShare_SelectType() {
		super("ActivityShare_SelectType");
	}

	public ShareUpload getUploadTask() {
		return uploadTask;
	}

	/**
	 * Forwards only the task id; the albums screen looks the task up again in ShareUploadManager.
	 */
	public void openAlbums() {
		Intent openAlbums = new Intent(this, ActivityShare_Albums.class);
		openAlbums.putExtra("ShareUploadTaskID", uploadTask.getId());
		startActivity(openAlbums);
		applyForwardTransition(this);
	}

	/**
	 * Forwards only the task id; the contacts screen looks the task up again in
	 * ShareUploadManager.
	 */
	public void openContacts() {
		Intent openContacts = new Intent(this, ActivityShare_Contacts.class);
		openContacts.putExtra("ShareUploadTaskID", uploadTask.getId());
		startActivity(openContacts);
		applyForwardTransition(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.createWithLayout(savedInstanceState, R.layout.activity_share, null);
		Intent intent = getIntent();

		if (intent.getExtras() != null) {
			// A ChangeRoot restart ends here, after the layout is set and with uploadTask still
			// null.
			if (intent.getExtras().getBoolean("ChangeRoot", false))
				return;

			uploadTask = ShareUploadManager.getInstance().getTask(intent.getLongExtra("ShareUploadTaskID", 0));
		}

		if (uploadTask == null) {
			ShareUploadManager.abortShare(this);
			return;
		}

		LoginSession loginSession = LoginSession.getInstance();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(loginSession.getNick());
		}

		// A fragment found under the tag is reused and only added again when it is not attached; a
		// new one is created only when none exists.
		Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("Share_SelectType");

		if (currentFragment == null || !currentFragment.isAdded()) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (currentFragment == null)
				currentFragment = new SelectTypeFragment();

			transaction.add(R.id.activity_content, currentFragment, "Share_SelectType");
			transaction.commit();
		}
	}
}
