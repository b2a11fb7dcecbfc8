/*
 * Entry point for images shared into the app. It turns a single or multiple send intent into a
 * ShareUpload and registers it with ShareUploadManager; any other action just finishes. On Android
 * M and later it shows a waiting layout and starts the upload on a later main-loop pass. On older
 * versions it routes at once. routeAfterShare restarts the current root activity with the task id
 * and picks the next root by login state and status.
 */
package com.lanvenor.android.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.Startup;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.util.ToastHelper;
import com.lanvenor.android.share.upload.ShareUpload;
import com.lanvenor.android.share.upload.ShareUploadManager;

import java.util.ArrayList;

public class ActivityShare_Startup extends BaseActivity {
	public ActivityShare_Startup() {
		super("ActivityShare_Startup");
	}

	public void routeAfterShare(final ShareUpload upload) {
		final LoginSession loginSession = LoginSession.getInstance();
		// restart the current root activity and choose the next root depending on the login state
		final Intent restart = new Intent(this, rootActivityClass);

		if (loginSession.isLoginValid()) {
			// A status at or above the minimum from the feedback data gets the screen that offers
			// contacts; a lower status goes straight to albums.
			if (loginSession.getStatus() >= KApplication.getFeedbackData().getMinContactShareStatus())
				rootActivityClass = ActivityShare_SelectType.class;
			else
				rootActivityClass = ActivityShare_Albums.class;
		} else {
			ToastHelper.showToast(this, getResources().getString(R.string.share_not_logged_in), Toast.LENGTH_LONG, Gravity.CENTER);

			// Without a valid login, the login screen becomes the next root and NotFirstStart is
			// set. That also makes LoginAndRegisterModule.login skip its first-start analytics.
			rootActivityClass = Startup.getLoginActivityClass();
			SharedPreferences prefs = getSharedPreferences("firstStart", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("NotFirstStart", true);
			editor.apply();
		}

		restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		restart.putExtra("ChangeRoot", true);
		restart.putExtra("ShareUploadTaskID", upload.getId());

		startActivity(restart);
		// Finishes so that this startup screen does not stay in the task.
		finish();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		final String action = intent.getAction();
		final ShareUpload upload;

		if (Intent.ACTION_SEND.equals(action)) {
			// A missing stream extra gives null, which is passed to ShareUpload as is.
			Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			upload = new ShareUpload(this, imageUri, null);
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			upload = new ShareUpload(this, null, imageUris);
		} else {
			// Any action other than the two send actions ends here without creating an upload
			// task.
			finish();
			return;
		}

		ShareUploadManager.getInstance().addTask(upload);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			this.setContentView(R.layout.activity_share_startup);
			// needsProcessing only changes the info text; the upload is started either way.
			if (upload.needsProcessing()) {
				TextView infoText = (TextView) findViewById(R.id.info_text);
				infoText.setText(R.string.share_processing);
			}

			// Posted to the main looper, so start() runs after onCreate has returned and the
			// layout is set.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					upload.start();
				}
			});
		} else
			routeAfterShare(upload);
	}
}
