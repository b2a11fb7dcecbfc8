/*
 * An AnimationView that shows one update_ui drawable, animated through AnimationFactory with a
 * 3500 value and a repeat flag. Scale and repeat come from the XML attributes. The constructor
 * runs init() a second time once initialized is true, and only that call builds the object.
 * onMeasure sizes the view from the drawable's intrinsic size within the parent's limits, and
 * setVisibility starts or stops the frame loop.
 */
package com.lanvenor.android.util.animation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.lanvenor.android.R;

public class UpdateUiView extends AnimationView {
	private float scale = 1f;
	private boolean repeat = false;
	/**
	 * -1 marks the size as not loaded; onMeasure checks the width for this.
	 */
	private float intrinsicWidth = -1;
	private float intrinsicHeight = -1;
	private boolean initialized;

	public UpdateUiView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.UpdateUiView);
		try {

			scale = a.getFloat(R.styleable.UpdateUiView_scale, 1F);
			// Any repeat value above 0 turns repeating on.
			repeat = a.getInt(R.styleable.UpdateUiView_repeat, 0) > 0;
		} finally {
			a.recycle();
		}
		// Must be set before this init() call, or it returns at once like the one from the super
		// constructor.
		initialized = true;
		init();
	}

	private void loadIntrinsicSize() {
		Drawable drawable = getResources().getDrawable(R.drawable.update_ui);

		intrinsicWidth = drawable.getIntrinsicWidth();
		intrinsicHeight = drawable.getIntrinsicHeight();
	}

	@Override
	protected void init() {
		// the super constructor calls this before the attributes are read
		if (!initialized || isInEditMode()) {
			return;
		}

		super.init();

		loadIntrinsicSize();

		// to force redrawing in special cases
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.99f);
		animation.setDuration(0);
		animation.setFillAfter(true);
		startAnimation(animation);

		AnimationObject animationObject = new AnimationObject(R.drawable.update_ui, new Point(0, 0));

		animationObject.addAnimation(AnimationFactory.createAnimation(3500, 0, null, repeat));
		animationObject.setScale(scale);
		animationObject.setActive(true);

		addAnimationObject(animationObject);

		// When the view is not visible, the loop starts later through setVisibility(VISIBLE).
		if (getVisibility() == View.VISIBLE) {
			start();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// init() returns early in edit mode, so the size may still be unloaded when measuring.
		if (intrinsicWidth < 0) {
			// intrinsic size has not been loaded yet
			loadIntrinsicSize();
		}

		int wmode = MeasureSpec.getMode(widthMeasureSpec);
		int wsize = MeasureSpec.getSize(widthMeasureSpec);
		int hmode = MeasureSpec.getMode(heightMeasureSpec);
		int hsize = MeasureSpec.getSize(heightMeasureSpec);

		final float heightRatio;
		final float widthRatio;

		// Dividing the intrinsic width by the ratio yields the final width. With intrinsic 200:
		// EXACTLY 100 gives ratio 2 and width 100; AT_MOST 150 gives 150, AT_MOST 300 gives 200;
		// UNSPECIFIED gives 200.
		if (wmode == MeasureSpec.EXACTLY) {
			widthRatio = intrinsicWidth / (float) wsize;
		} else {
			if (wmode == MeasureSpec.AT_MOST) {
				float constraintWidth = Math.min(intrinsicWidth, wsize);
				widthRatio = intrinsicWidth / constraintWidth;
			} else {
				widthRatio = 1;
			}
		}

		// Height is constrained apart from width, so the aspect ratio is not kept.
		if (hmode == MeasureSpec.EXACTLY) {
			heightRatio = intrinsicHeight / (float) hsize;
		} else {
			if (hmode == MeasureSpec.AT_MOST) {
				float constraintHeight = Math.min(intrinsicHeight, hsize);
				heightRatio = intrinsicHeight / constraintHeight;
			} else {
				heightRatio = 1;
			}
		}

		// The int casts truncate, e.g. 200 / 1.5 = 133.3 becomes 133.
		setMeasuredDimension((int) (intrinsicWidth / widthRatio), (int) (intrinsicHeight / heightRatio));
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

		// INVISIBLE and GONE both stop the loop.
		if (visibility == VISIBLE)
			start();
		else
			stop();
	}
}
