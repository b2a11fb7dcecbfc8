/*
 * Shows the contact picker for a pending share upload and keeps the multi-choice flag for it. The
 * activity and ContactsFragment call each other: the fragment registers through
 * setContactsFragment, is told when multi-choice mode flips, and supplies the marked contacts when
 * state is saved. The flag and the marked list are saved in onSaveInstanceState and read back in
 * onCreate, before the fragment is attached. openSnapChoice passes the same task id on to the snap
 * screen.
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

import java.util.ArrayList;

public class ActivityShare_Contacts extends BaseActivity {
	private ShareUpload uploadTask;
	private boolean multiChoiceModeActive = false;
	/**
	 * Holds the marked contacts restored from saved state until clearMarkedForSend resets it; null
	 * otherwise.
	 */
	private ArrayList<String> markedForSend = null;
	private ContactsFragment contactsFragment;

	public ActivityShare_Contacts() {
		super("ActivityShare_Contacts");
	}

	public ArrayList<String> getMarkedForSend() {
		return markedForSend;
	}

	public ShareUpload getUploadTask() {
		return uploadTask;
	}

	public boolean isMultiChoiceModeActive() {
		return multiChoiceModeActive;
	}

	public void clearMarkedForSend() {
		markedForSend = null;
	}

	/**
	 * Sets the title first, then the flag, then notifies the fragment and rebuilds the menu.
	 * contactsFragment must already be registered, since it is called without a null check.
	 */
	public void setMultiChoiceModeActive(boolean multiChoiceMode) {
		if (getSupportActionBar() != null) {
			if (multiChoiceMode)
				getSupportActionBar().setTitle(getResources().getString(R.string.share_title_contacts_multichoice));
			else
				getSupportActionBar().setTitle(getResources().getString(R.string.share_title_contacts));
		}

		this.multiChoiceModeActive = multiChoiceMode;
		contactsFragment.onMultiChoiceModeChanged();
		supportInvalidateOptionsMenu();
	}

	public void setContactsFragment(ContactsFragment fragment) {
		contactsFragment = fragment;
	}

	public void openSnapChoice() {
		Intent openSnap = new Intent(this, ActivityShare_SnapChoice.class);
		openSnap.putExtra("ShareUploadTaskID", uploadTask.getId());
		startActivity(openSnap);
		applyForwardTransition(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.createWithLayout(savedInstanceState, R.layout.activity_share, null);
		Intent intent = getIntent();

		// Unlike the albums and type screens, there is no ChangeRoot check: every start with
		// extras looks up the task, and a missing one aborts the share.
		if (intent.getExtras() != null) {
			uploadTask = ShareUploadManager.getInstance().getTask(intent.getLongExtra("ShareUploadTaskID", 0));
		}

		if (uploadTask == null) {
			ShareUploadManager.abortShare(this);
			return;
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getResources().getString(R.string.share_title_contacts));
		}

		// Restored before the fragment is attached, so the fragment can read the flag and the
		// marked list through the getters.
		if (savedInstanceState != null) {
			multiChoiceModeActive = savedInstanceState.getBoolean("contactMultiChoiceModeActive");
			markedForSend = savedInstanceState.getStringArrayList("markedForSend");
		}

		Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("Share_Contact");

		if (currentFragment == null || !currentFragment.isAdded()) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (currentFragment == null)
				currentFragment = new ContactsFragment();

			transaction.add(R.id.activity_content, currentFragment, "Share_Contact");
			transaction.commit();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("contactMultiChoiceModeActive", multiChoiceModeActive);
		// The marked list comes from the fragment rather than from the field, so contactsFragment
		// must have been set by the time state is saved.
		outState.putStringArrayList("markedForSend", contactsFragment.getMarkedForSend());
	}
}
