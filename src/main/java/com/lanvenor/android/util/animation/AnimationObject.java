package com.lanvenor.android.util.animation;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawable that an AnimationView draws at a position (its top left corner, in pixels), scaled,
 * and moved by its animations as the view's time goes on.
 */
public class AnimationObject {

	private final int drawableRes;
	private final Point position;
	private final List<Animation> animations = new ArrayList<>();
	private final Transformation transformation = new Transformation();

	private Drawable drawable;
	private AnimationView animationView;
	private float scale = 1f;
	private boolean active;
	private int zOrder;
	/**
	 * Time this object has run, in ms: the clock its animations follow.
	 */
	private long time;

	public AnimationObject(int drawableRes, Point position) {
		this.drawableRes = drawableRes;
		this.position = position;
	}

	public int getZOrder() {
		return zOrder;
	}

	/**
	 * The view that draws this object; its resources give the drawable.
	 */
	public void setAnimationView(AnimationView animationView) {
		this.animationView = animationView;
		drawable = animationView.getResources().getDrawable(drawableRes);
		initAnimations();
	}

	public void addAnimation(Animation animation) {
		animation.setStartTime(0);
		animations.add(animation);
		initAnimations();
	}

	public void setScale(float scale) {
		this.scale = scale;
		initAnimations();
	}

	/**
	 * An inactive object is neither moved on nor drawn.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	private int width() {
		return Math.round(drawable.getIntrinsicWidth() * scale);
	}

	private int height() {
		return Math.round(drawable.getIntrinsicHeight() * scale);
	}

	private void initAnimations() {
		if (drawable == null || animationView == null) {
			return;
		}
		for (Animation animation : animations) {
			animation.initialize(width(), height(), animationView.getWidth(), animationView.getHeight());
		}
	}

	/**
	 * Moves the animations on by elapsedMs.
	 */
	public void update(int elapsedMs) {
		if (!active) {
			return;
		}
		time += elapsedMs;
		transformation.clear();
		Transformation step = new Transformation();
		for (Animation animation : animations) {
			step.clear();
			animation.getTransformation(time, step);
			transformation.compose(step);
		}
	}

	public void draw(Canvas canvas) {
		if (!active || drawable == null) {
			return;
		}
		int save = canvas.save();
		canvas.translate(position.x, position.y);
		canvas.concat(transformation.getMatrix());
		drawable.setBounds(0, 0, width(), height());
		drawable.setAlpha(Math.round(255 * transformation.getAlpha()));
		drawable.draw(canvas);
		canvas.restoreToCount(save);
	}

	/**
	 * Stops the object for good and lets go of its drawable and view.
	 */
	public void destroy() {
		active = false;
		animations.clear();
		drawable = null;
		animationView = null;
	}
}
