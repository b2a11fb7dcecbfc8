/*
 * Shows a square dialog-style activity where the user types a text for the nick given in the
 * "Nick" intent extra; sending fills the text into the R.string.rose_info template and sends it as
 * a chat message through the application's chat manager. Cancel, send and a touch outside the
 * window each close it.
 */
package com.lanvenor.android.chat;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;

/**
 * Deprecated, and still shown here in full.
 */
@Deprecated
public class ActivityRose extends Activity {

	private class CloseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ActivityRose.this.finish();
		}

	};

	private class NickClickListener implements View.OnClickListener {

		private String nick;

		public NickClickListener(String nick) {
			this.nick = nick;
		}

		@Override
		public void onClick(View v) {
			EditText editText = (EditText) findViewById(R.id.EditText01);
			String text = editText.getText().toString();
			// Newlines become '#' before the text is put into the template.
			text = text.replace('\n', '#');
			// "$NICK" and "$TEXT" in the string resource are replaced by the nick and the edited
			// text.
			String info = getResources().getString(R.string.rose_info).replace("$NICK", nick).replace("$TEXT",
					text);
			KApplication app = (KApplication) getApplication();
			app.getChatManager().sendMessage(info, ActivityRose.this, false);
			ActivityRose.this.finish();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);

		// Only ACTION_DOWN outside the window's hit rect finishes the activity, and the event is
		// still dispatched normally afterwards.
		if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
			// Tapped outside dialog, so finish dialog
			if (ev.getAction() == MotionEvent.ACTION_DOWN)
				finish();
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting without title bar.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_rose);
		// Title
		setTitle(getString(R.string.rose));
		findViewById(R.id.Button02_Cancel).setOnClickListener(new CloseClickListener());
		findViewById(R.id.Button03_Send).setOnClickListener(
				new NickClickListener(getIntent().getStringExtra("Nick")));

		View mainView = findViewById(R.id.RelativeLayout01);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		ViewGroup.LayoutParams params = mainView.getLayoutParams();
		// Width and height both use the screen width, so the dialog is a square at 75% of it, e.g.
		// 810 by 810 px on a 1080 px wide screen.
		params.width = (int) (metrics.widthPixels * 0.75);
		params.height = (int) (metrics.widthPixels * 0.75);
		mainView.setLayoutParams(params);
	}
}
