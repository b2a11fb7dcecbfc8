package com.lanvenor.android.smileybox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

public class SmileyboxTabHost extends TabHost {
	public SmileyboxTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmileyboxTabHost(Context context) {
		super(context);
	}

	@Override
	public void dispatchWindowFocusChanged(boolean hasFocus) {
		// Forwards focus changes only to the current tab's view and skips the TabHost default, so
		// other children get nothing; with no current view nothing happens.
		View view = this.getCurrentView();
		if (view != null) {
			view.dispatchWindowFocusChanged(hasFocus);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		// prevents the default behavior of a TabHost of
		// automatically putting focus to the current tab
		// when the touch mode changes
		super.onAttachedToWindow();
		getViewTreeObserver().removeOnTouchModeChangeListener(this);
	}
}
