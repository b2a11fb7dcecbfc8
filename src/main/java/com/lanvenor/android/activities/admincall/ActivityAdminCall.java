/*
 * Runs the admin-call dialog window in one of two modes, chosen by the intent that the static
 * factories build. A photo report opens the call fragment directly. A nickname report first shows
 * a nickname fragment, which showCallFragment later swaps for the call fragment. The window takes
 * the dialog width from ScreenUtils, lets outside touches reach what lies behind it, and swallows
 * the outside-touch events it is sent.
 */
package com.lanvenor.android.activities.admincall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lanvenor.android.R;
import com.lanvenor.android.util.ScreenUtils;

public class ActivityAdminCall extends FragmentActivity {

	/**
	 * Both factories set isFotomeetCall explicitly, and onCreate reads that flag to pick the first
	 * fragment.
	 */
	public static Intent createFotomeetIntent(int fotomeetId, Context context) {
		Intent intent = new Intent(context, ActivityAdminCall.class);
		intent.putExtra("fotomeetId", fotomeetId);
		intent.putExtra("isFotomeetCall", true);
		return intent;
	}

	public static Intent createNicknameIntent(String nickname, Context context) {
		Intent intent = new Intent(context, ActivityAdminCall.class);
		intent.putExtra("Nickname", nickname);
		intent.putExtra("isFotomeetCall", false);
		return intent;
	}

	/**
	 * This is set only when onCreate takes the nickname branch; in a recreated activity it stays
	 * null.
	 */
	AdminCallNicknameFragment nicknameFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because the framework rejects window features
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL , WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		setContentView(R.layout.activity_admincall);

		// A recreated screen gets its fragments back from the framework, with their arguments.
		if (savedInstanceState == null) {
			if (getIntent().getBooleanExtra("isFotomeetCall", false)) {
				// A missing id falls back to 0.
				int fotomeetId = getIntent().getIntExtra("fotomeetId", 0);
				FotomeetCallFragment fragment = new FotomeetCallFragment();
				fragment.setupFotomeetCall(fotomeetId, this, new AdminCallReason("Foto Melden", "0.7"));
				FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
				trans.add(R.id.admin_call_container, fragment);
				trans.commit();
			} else {
				String nickname = getIntent().getStringExtra("Nickname");
				nicknameFragment = new AdminCallNicknameFragment();
				nicknameFragment.setup(nickname, this);
				FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
				trans.add(R.id.admin_call_container, nicknameFragment);
				trans.commit();
			}
		}

		float[] dims = ScreenUtils.getDialogSize(getResources().getDisplayMetrics());
		float layoutWidth = dims[0];
		// Only the width is fixed; the height wraps the fragment's content.
		getWindow().setLayout((int) layoutWidth, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Swallow touches outside the dialog-styled window
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			return true;
		}

		return super.onTouchEvent(event);
	}

	public void showCallFragment(AdminCallNicknameFragment nicknameFragment, AdminCallReason reason) {
		FotomeetCallFragment fotomeetCallFragment = new FotomeetCallFragment();
		fotomeetCallFragment.setupUserCall(nicknameFragment.getNickname(), this, reason);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		// The nickname fragment's id is the container it was added to, so the call fragment takes
		// its place. The back stack entry lets Back return to the nickname step.
		transaction.replace(nicknameFragment.getId(), fotomeetCallFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
}
