package com.lanvenor.android.util.animation;

/**
 * One frame of an AnimationView: moves its objects on by the time passed and redraws it. The
 * view's onDraw posts this again while the view is running.
 */
public class FrameCallback implements Runnable {

	private final AnimationView animationView;

	public FrameCallback(AnimationView animationView) {
		this.animationView = animationView;
	}

	@Override
	public void run() {
		animationView.updateState();
		animationView.invalidate();
	}
}
