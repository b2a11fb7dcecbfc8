package com.lanvenor.android.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch feedback for a view used as a button: while it is pressed it shows pressedBackground, or
 * is dimmed when that is null. The touch is not consumed, so clicks still reach the view.
 */
public class ButtonTouchListener implements View.OnTouchListener {

	private static final float PRESSED_ALPHA = 0.5f;

	private final Activity activity;
	private final View button;
	private final Drawable pressedBackground;
	private Drawable normalBackground;

	public ButtonTouchListener(Activity activity, View button, Drawable pressedBackground) {
		this.activity = activity;
		this.button = button;
		this.pressedBackground = pressedBackground;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (activity == null || activity.isFinishing()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (pressedBackground != null) {
					normalBackground = button.getBackground();
					button.setBackground(pressedBackground);
				} else {
					button.setAlpha(PRESSED_ALPHA);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pressedBackground != null) {
					button.setBackground(normalBackground);
				} else {
					button.setAlpha(1f);
				}
				break;
			default:
				break;
		}
		return false;
	}
}
