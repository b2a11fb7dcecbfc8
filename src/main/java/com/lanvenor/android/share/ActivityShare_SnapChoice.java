/*
 * Offers the snap options for sending shared images to the chosen contacts, titled with one
 * nickname or with the number of recipients. switchToUpload marks the upload as started and
 * restarts the root activity, naming the upload screen as the next root. onPause keeps a counter
 * for the snap hint in its own preference file. It advances the counter at most once per day and,
 * after enough days, marks the hint as done.
 */
package com.lanvenor.android.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.share.upload.ShareUpload;
import com.lanvenor.android.share.upload.ShareUploadManager;

public class ActivityShare_SnapChoice extends BaseActivity {
	private ShareUpload uploadTask;

	public ActivityShare_SnapChoice() {
		super("ActivityShare_Snap");
	}

	public ShareUpload getUploadTask() {
		return uploadTask;
	}

	/**
	 * The intent targets rootActivityClass as it stands; the field is switched to the upload
	 * screen only afterward.
	 */
	public void switchToUpload() {
		// restart the current root activity and make the upload activity the new root
		Intent restart = new Intent(this, rootActivityClass);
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
			uploadTask = ShareUploadManager.getInstance().getTask(intent.getLongExtra("ShareUploadTaskID", 0));
		}

		if (uploadTask == null) {
			ShareUploadManager.abortShare(this);
			return;
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			// Single-user uploads put the target's nick in place of $NICK. Otherwise the size of
			// the target list replaces $COUNT, so four recipients give "4".
			if (uploadTask.getType() == ShareUpload.UploadType.SINGLE_USER) {
				actionBar.setTitle(getResources().getString(R.string.share_title_snap_single).replace("$NICK", uploadTask.getTargetUser().getNick()));
			} else {
				String count = String.valueOf(uploadTask.getTargetUsers().size());
				actionBar.setTitle(getResources().getString(R.string.share_title_snap_multiple).replace("$COUNT", count));
			}
		}

		// A fragment found under the tag is reused and only added again when it is not attached.
		Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(SnapChoiceFragment.FRAGMENT_TAG);

		if (currentFragment == null || !currentFragment.isAdded()) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (currentFragment == null)
				currentFragment = new SnapChoiceFragment();

			transaction.add(R.id.activity_content, currentFragment, SnapChoiceFragment.FRAGMENT_TAG);
			transaction.commit();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		SharedPreferences hintPreferences = getSharedPreferences("SnapHint", Context.MODE_PRIVATE);
		// Defaults to 1 when nothing is stored yet.
		int timesShown = hintPreferences.getInt("TimesShownSnap", 1);
		long now = System.currentTimeMillis();

		if (!hintPreferences.getBoolean("SnapSent", false)) {
			// 24 * 60 * 60 * 1000 is 86,400,000 ms. LastShownSnap defaults to 0, so the first
			// pause always passes this check.
			if (now - hintPreferences.getLong("LastShownSnap", 0) > 24 * 60 * 60 * 1000) { // only show once per day
				SharedPreferences.Editor editor = hintPreferences.edit();

				// Traced from the default 1: one qualifying pause stores 2, a pause a day later
				// stores 3, and the next one sets SnapSent. After that the outer check skips
				// everything.
				if (timesShown < 3) { // stop showing after 3 times
					editor.putInt("TimesShownSnap", timesShown + 1);
					editor.putLong("LastShownSnap", System.currentTimeMillis());
				} else
					editor.putBoolean("SnapSent", true);

				editor.apply();
			}
		}
	}
}
