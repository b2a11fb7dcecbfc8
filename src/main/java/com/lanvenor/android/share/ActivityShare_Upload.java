/*
 * Hosts the share-upload fragment and looks up the current upload task in ShareUploadManager by
 * the "ShareUploadTaskID" extra. The action bar shows either a button that switches the root to
 * the conversation overview or a remove-uploads button, depending on whether the manager reports
 * an upload in progress. On recreation, the flags written in onSaveInstanceState skip the manager
 * cleanup and leave the task null. onStop tells the manager the activity is no longer visible.
 */
package com.lanvenor.android.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.conversationoverview.ActivityConversationOverviewFragments;
import com.lanvenor.android.share.upload.ShareUpload;
import com.lanvenor.android.share.upload.ShareUploadManager;
import com.lanvenor.android.util.dialog.DialogButton;
import com.lanvenor.android.util.dialog.DialogClickListener;
import com.lanvenor.android.util.dialog.AppDialog.DialogBuilder;

public class ActivityShare_Upload extends BaseActivity {

	/**
	 * Null when the intent has no extras or when the activity is recreated from saved state;
	 * otherwise it is whatever the manager returns for the task id.
	 */
	private ShareUpload shareUpload;

	public ActivityShare_Upload() {
		super("ActivityShare_Upload");
	}

	public ShareUpload getShareUpload() {
		return this.shareUpload;
	}

	public void openConversationOverview() {
		// The intent is built from the current rootActivityClass before the field is reassigned,
		// so the reassignment only affects later uses of that field.
		Intent changeRootIntent = new Intent(this, rootActivityClass);
		rootActivityClass = ActivityConversationOverviewFragments.class;
		// When this activity is started with the ChangeRoot extra, onCreate returns early and
		// skips the action bar and fragment setup.
		changeRootIntent.putExtra("ChangeRoot", true);
		startActivity(changeRootIntent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.createWithLayout(savedInstanceState, R.layout.share_upload_activity_fragment, null);

		Intent linkingIntent = getIntent();

		// Without extras, no manager lookup or cleanup happens and shareUpload stays null.
		if ((linkingIntent.getExtras() != null)) {
			if (linkingIntent.getExtras().getBoolean("ChangeRoot", false)) {
				return;
			}

			// check if Activity was recreated
			if (savedInstanceState == null) {
				// A fresh start clears the manager's old state before the task is fetched. A
				// missing id extra falls back to 0.
				ShareUploadManager.getInstance().cleanUp();
				this.shareUpload = ShareUploadManager.getInstance()
						.getTask(linkingIntent.getLongExtra("ShareUploadTaskID", 0));

			} else {
				// onSaveInstanceState always stores true here, so a recreation from this class's
				// own bundle skips the cleanup.
				if (!savedInstanceState.getBoolean("shouldCleanBundles")) {
					ShareUploadManager.getInstance().cleanUp();
				}

				// Also always true in a bundle saved by this class, so a recreated activity drops
				// the task reference instead of looking it up again.
				if (!savedInstanceState.getBoolean("IgnoreBundleInExtras", false)) {
					this.shareUpload = ShareUploadManager.getInstance()
							.getTask(linkingIntent.getLongExtra("ShareUploadTaskID", 0));
				} else {
					this.shareUpload = null;
				}
			}
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getResources().getString(R.string.invite_friends_title));
		}

		Fragment fragment = getSupportFragmentManager().findFragmentByTag("FragmentShare_Upload");

		// A fragment found by tag but not attached is re-added as the same instance, which avoids
		// stacking a second copy after recreation.
		if (fragment == null || !fragment.isAdded()) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.FragmentShare, fragment == null ? new ShareUploadFragment() : fragment,
					"FragmentShare_Upload");
			transaction.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar_share_upload, menu);

		// The two items are mutually exclusive: while an upload runs only the remove item shows,
		// otherwise only the share item shows.
		if (ShareUploadManager.getInstance().isUploading()) {
			MenuItem showShare = menu.findItem(R.id.menu_action_add_sharingback);
			showShare.setVisible(false);

			MenuItem removeUpload = menu.findItem(R.id.menu_action_remove_upload);
			removeUpload.setVisible(true);
		} else {
			MenuItem showShare = menu.findItem(R.id.menu_action_add_sharingback);
			showShare.setVisible(true);

			MenuItem removeUpload = menu.findItem(R.id.menu_action_remove_upload);
			removeUpload.setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_action_add_sharingback) {
			openConversationOverview();

		} else if (item.getItemId() == R.id.menu_action_remove_upload) {
			// The dialog cannot be cancelled, so the user must choose. The manager's uploads are
			// removed only through the positive button.
			DialogBuilder dialogBuilder = new DialogBuilder(this);
			dialogBuilder.setCancelable(false);
			dialogBuilder.setMessage(getResources().getString(R.string.dialog_text_delete_upload));
			dialogBuilder.setTitle(R.string.dialog_title_delete_upload);
			dialogBuilder.setNegativeButton(new DialogButton());
			dialogBuilder.setPositiveButton(new DialogButton(R.string.button_common_end, new DialogClickListener() {

				@Override
				public void onClick() {
					ShareUploadManager.getInstance().removeUploads();
				}
			}));

			dialogBuilder.show();

		} else {
			return super.onOptionsItemSelected(item);
		}

		// Invalidation makes onPrepareOptionsMenu recompute item visibility from the manager's
		// current uploading state.
		supportInvalidateOptionsMenu();

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		// These two flags steer the recreated onCreate: keep the manager state and leave
		// shareUpload null.
		bundle.putBoolean("IgnoreBundleInExtras", true);
		bundle.putBoolean("shouldCleanBundles", true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Visibility is cleared on stop, not on pause, so a partially covered activity still
		// counts as visible.
		ShareUploadManager.getInstance().setActivityVisible(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (ShareUploadManager.getInstance().isUploading()) {
			MenuItem showShare = menu.findItem(R.id.menu_action_add_sharingback);
			showShare.setVisible(false);

			MenuItem removeUpload = menu.findItem(R.id.menu_action_remove_upload);
			removeUpload.setVisible(true);
		} else {
			MenuItem showShare = menu.findItem(R.id.menu_action_add_sharingback);
			showShare.setVisible(true);

			MenuItem removeUpload = menu.findItem(R.id.menu_action_remove_upload);
			removeUpload.setVisible(false);
		}

		return true;
	}
}
