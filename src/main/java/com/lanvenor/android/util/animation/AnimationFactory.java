package com.lanvenor.android.util.animation;

import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Builds the animations AnimationObjects play.
 */
public final class AnimationFactory {

	private AnimationFactory() {
	}

	/**
	 * One full turn around the object's centre in durationMs, starting after startOffsetMs, at an
	 * even pace unless an interpolator is given; repeat turns it on forever.
	 */
	public static Animation createAnimation(int durationMs, int startOffsetMs, Interpolator interpolator, boolean repeat) {
		RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(durationMs);
		animation.setStartOffset(startOffsetMs);
		animation.setInterpolator(interpolator != null ? interpolator : new LinearInterpolator());
		animation.setRepeatCount(repeat ? Animation.INFINITE : 0);
		animation.setFillAfter(true);
		return animation;
	}
}
