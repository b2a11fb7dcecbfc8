package com.lanvenor.android.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * View visibility changes with an animation.
 */
public final class ViewAnimations {

	private ViewAnimations() {
	}

	/**
	 * Plays the animation animRes on view and then sets its visibility (View.GONE or
	 * View.INVISIBLE).
	 */
	public static void hide(final View view, final int visibility, Context context, int animRes) {
		Animation animation = AnimationUtils.loadAnimation(context, animRes);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(visibility);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		view.startAnimation(animation);
	}
}
