/*
 * A View overlay that keeps AnimationObject items sorted by z-order and draws each one in onDraw
 * while running is set. After each drawn frame it posts frameCallback again 16 ms later.
 * createAnimationView finds or inflates the overlay inside a root group and records that root, so
 * remove() can later take the view out of it. getAnimationView reuses a given view and keeps it
 * across detach. start() sets running and posts the callback. updateState() passes each object the
 * milliseconds since the previous update. The list is copy-on-write, so adding or removing objects
 * does not disturb a loop already walking it.
 */
package com.lanvenor.android.util.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.lanvenor.android.R;

import java.util.concurrent.CopyOnWriteArrayList;

public class AnimationView extends View {

	private CopyOnWriteArrayList<AnimationObject> animationObjects = new CopyOnWriteArrayList<AnimationObject>();
	private ViewGroup parentView;

	/**
	 * Cleared by stop(), by remove(), and by onDraw when the list is empty; once it is false,
	 * onDraw stops posting frameCallback.
	 */
	private volatile boolean running = false;

	private FrameCallback frameCallback;
	private boolean removeOnDetach = true;
	/**
	 * Set by createAnimationView, start() and updateState(); while it is still zero, updateState()
	 * passes 0 as the elapsed time.
	 */
	private long lastUpdateTime;

	public AnimationView(Context context) {
		super(context);
		init();
	}

	public AnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public static AnimationView createAnimationView(ViewGroup root) {
		// Reuses an overlay already in root under anim_overlay, else inflates the layout into root
		// and looks it up again; the cast requires that id to be an AnimationView.
		AnimationView animationView = (AnimationView) root.findViewById(R.id.anim_overlay);
		if (animationView == null) {
			View.inflate(root.getContext(), R.layout.animationview_layout, root);
			animationView = (AnimationView) root.findViewById(R.id.anim_overlay);
		}
		// Resets the clock so the first update after creation does not count earlier time.
		animationView.lastUpdateTime = System.currentTimeMillis();
		animationView.parentView = root;

		// to force redrawing in special cases
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.99f);
		animation.setDuration(0);
		animation.setFillAfter(true);
		animationView.startAnimation(animation);

		return animationView;
	}

	public static AnimationView getAnimationView(AnimationView animationView) {
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.99f);
		animation.setDuration(0);
		animation.setFillAfter(true);
		animationView.startAnimation(animation);
		// A view obtained this way keeps its parent and its objects when detached from the window.
		animationView.removeOnDetach = false;

		return animationView;
	}

	public void addAnimationObject(AnimationObject animationObject) {
		boolean hasPlacedItem = false;

		// keep the list sorted by descending z-order
		for (int i = 0; i < animationObjects.size(); i++) {
			if (animationObject.getZOrder() > animationObjects.get(i).getZOrder()) {
				animationObjects.add(i, animationObject);
				hasPlacedItem = true;
				break;
			}
		}

		if (!hasPlacedItem) {
			animationObjects.add(animationObjects.size(), animationObject);
		}

		animationObject.setAnimationView(this);

		invalidate();
	}

	protected void init() {
		frameCallback = new FrameCallback(this);
	}

	public boolean hasAnimationObjects() {
		return !animationObjects.isEmpty();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (removeOnDetach)
			remove();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (running && !animationObjects.isEmpty()) {
			// Drawing walks a snapshot array, so objects added or removed during drawing do not
			// affect this frame.
			AnimationObject[] objects = animationObjects.toArray(new AnimationObject[animationObjects.size()]);
			for (AnimationObject animationObject : objects) {
				animationObject.draw(canvas);
			}

		} else {
			// An empty list also ends the loop, not only stop().
			running = false;
		}
		if (running) {
			// A 16 ms delay gives roughly 60 frames per second while running.
			postDelayed(frameCallback, 16);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	public void remove() {
		running = false;
		if (parentView != null) {
			// Removal from the parent is queued on the view's message queue rather than done
			// inside this call.
			post(new Runnable() {
				@Override
				public void run() {
					parentView.removeView(AnimationView.this);
				}
			});
		}

		if (hasAnimationObjects()) {
			for (AnimationObject animationObject : animationObjects) {
				if (animationObject != null) {
					// Objects are destroyed but stay in the list.
					animationObject.destroy();
				}
			}
		}
	}

	public void removeAnimationObject(AnimationObject animationObject) {
		animationObjects.remove(animationObject);
		invalidate();
	}

	public void start() {
		running = true;
		// keeps the time the loop stood still out of the first update
		lastUpdateTime = System.currentTimeMillis();
		post(frameCallback);
	}

	public void stop() {
		running = false;
	}

	public void updateState() {
		// Example: lastUpdateTime 1000 and current time 1016 give 16; the long difference is cast
		// to int.
		int timeElapsed = 0;

		if (lastUpdateTime != 0) {
			timeElapsed = (int) (System.currentTimeMillis() - lastUpdateTime);
		}

		if (!animationObjects.isEmpty()) {
			for (AnimationObject animationObject : animationObjects) {
				animationObject.update(timeElapsed);
			}
		}

		lastUpdateTime = System.currentTimeMillis();
	}
}
