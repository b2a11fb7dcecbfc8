package com.lanvenor.android.webview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;

import java.lang.ref.WeakReference;

/**
 * Places children by their alignment. CENTER content is sized to the allowedHeight fraction and
 * the target aspect ratio, and is optionally scaled. RIGHT and BOTTOM children sit on the edges,
 * and FILL children get the center's measure specs.
 */
public class FlexibleSizeLayout extends ViewGroup {

	public static class LayoutParams extends MarginLayoutParams {
		public static int ALIGN_BOTTOM = 1;
		public static int ALIGN_CENTER = 0;
		public static int ALIGN_FILL = 3;
		public static int ALIGN_RIGHT = 2;
		public int alignment;
		public int gravity;

		public LayoutParams(final Context context, final AttributeSet attrs) {
			super(context, attrs);
			alignment = ALIGN_CENTER;
			gravity = Gravity.CENTER;

			// Alignment comes from index 0 of FlexibleSizeLayout_LayoutParams and gravity from
			// index 0 of LinearLayoutCompat. Each TypedArray is recycled in finally, even if a
			// read throws.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlexibleSizeLayout_LayoutParams);
			try {
				alignment = a.getInt(0, alignment);
			} finally {
				a.recycle();
			}
			a = context.obtainStyledAttributes(attrs, androidx.appcompat.R.styleable.LinearLayoutCompat);
			try {
				gravity = a.getInt(0, gravity);
			} finally {
				a.recycle();
			}
		}

		public LayoutParams(final int width, final int height) {
			super(width, height);
			alignment = ALIGN_CENTER;
			gravity = Gravity.CENTER;
		}

		/**
		 * Only the size is taken from generic params. Alignment and gravity go back to CENTER.
		 */
		public LayoutParams(final android.view.ViewGroup.LayoutParams p) {
			super(p);
			alignment = ALIGN_CENTER;
			gravity = Gravity.CENTER;
		}
	}

	// -1 on the AllowedHeight parameter set allowed height to unlimited
	// use this if for example the view height is setup by a fix value
	public static final int SIZE_IGNORE = -1;

	// 0 on the AllowedHeight parameter hide the child view
	public static final int SIZE_HIDDEN = 0;

	// minimum height the child view will be shown. If their height is lower
	// than this it will be hidden.
	public static final int MIN_HEIGHT_TO_SHOW = 50;

	// use the scaleX && scaleY to "zoom" instate resizing the child view
	private boolean useScaleToZoom = true;

	// the pixel size of the content
	private Rect targetRect = new Rect(0, 0, 0, 0);

	// a procent value which defines the how much height the child view is allowed
	// to use.
	// - A value of 1 will cause a use of 100 percent height (full screen)
	// - A value of 0.5 will cause a use of 50 percent height (half screen)
	private float allowedHeight = SIZE_IGNORE;

	// inner used regions
	private Rect layoutRect = new Rect(0, 0, 0, 0);
	private Rect areaRect = new Rect(0, 0, 0, 0);

	// refrence to a view which's height should be used as deductable value on the
	// final height
	private WeakReference<View> extraHeightBlocker;
	private float contentScale = 1;

	public FlexibleSizeLayout(final Context context) {
		super(context);
	}

	public FlexibleSizeLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public FlexibleSizeLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new FlexibleSizeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(final android.view.ViewGroup.LayoutParams p) {
		return new FlexibleSizeLayout.LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(final android.view.ViewGroup.LayoutParams p) {
		return (p instanceof LayoutParams);
	}

	@Override
	public LayoutParams generateLayoutParams(final AttributeSet attrs) {
		return new FlexibleSizeLayout.LayoutParams(getContext(), attrs);
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		final int parentLeft = getPaddingLeft();
		final int parentRight = right - left - getPaddingRight();
		final int parentTop = getPaddingTop();
		final int parentBottom = bottom - top - getPaddingBottom();

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final FlexibleSizeLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();

				final int width = child.getMeasuredWidth();
				final int height = child.getMeasuredHeight();

				// apply the alignment area
				final int alignment = lp.alignment;
				// The area is a full-width strip as tall as the child, sitting on the bottom
				// padding edge.
				if (alignment == LayoutParams.ALIGN_BOTTOM) {
					areaRect.left = parentLeft;
					areaRect.right = parentRight;

					areaRect.top = parentBottom - height;
					areaRect.bottom = parentBottom;

				} else if (alignment == LayoutParams.ALIGN_RIGHT) {
					// The area is a full-height strip as wide as the child, sitting on the right
					// padding edge.
					areaRect.left = parentRight - width;
					areaRect.right = parentRight;

					areaRect.top = parentTop;
					areaRect.bottom = parentBottom;
				} else if (alignment == LayoutParams.ALIGN_FILL) {
					areaRect.left = parentLeft;
					areaRect.right = parentRight;

					areaRect.top = parentTop;
					areaRect.bottom = parentBottom;
				} else {
					// CENTER and any unknown alignment value use the whole padded area.
					areaRect.left = parentLeft;
					areaRect.right = parentRight;

					areaRect.top = parentTop;
					areaRect.bottom = parentBottom;
				}

				// Places the measured child size inside areaRect according to gravity. The result
				// goes into layoutRect.
				Gravity.apply(lp.gravity, width, height, areaRect, layoutRect);

				// apply scale in case the layout view has a fix target size
				if (useScaleToZoom && (lp.alignment == LayoutParams.ALIGN_CENTER) && (targetRect.width() > 0) && (targetRect.height() > 0)) {

					// Keeps the gravity center but lays the child out at the exact target pixel
					// size. The scale then enlarges it around its default center pivot. For
					// example, a 400x300 target with scale 1.5 is drawn at 600x450.
					final float currentCenterX = layoutRect.exactCenterX();
					final float currentCenterY = layoutRect.exactCenterY();

					layoutRect.left = (int) (currentCenterX - (0.5f * targetRect.width()));
					layoutRect.right = layoutRect.left + targetRect.width();

					layoutRect.top = (int) (currentCenterY - (0.5f * targetRect.height()));
					layoutRect.bottom = layoutRect.top + targetRect.height();

					child.setScaleX(contentScale);
					child.setScaleY(contentScale);
				}
				child.layout(layoutRect.left, layoutRect.top, layoutRect.right, layoutRect.bottom);

			}
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// Step 1 determinate the desired size left and right
		// for the child view with alignment left and right

		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int measureWidth = widthSize;
		int measureHeight = heightSize;
		int maxWidth = 0;
		int maxHeight = 0;
		int childState = 0;

		int resultWidth;
		int resultHeight = 0;

		// Step 1 find the new size for the center view and fixe the allowed size for the edge views
		final int count = getChildCount();

		// The first pass measures edge children against the full parent spec, so their space can
		// be held back from the center.
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final FlexibleSizeLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();
				final int alignment = lp.alignment;

				if (alignment == LayoutParams.ALIGN_RIGHT) {
					// for left and right we are using the match_parent and let the child resize it self to the correct height

					measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
					maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
					childState = combineMeasuredStates(childState, child.getMeasuredState());
				} else if (alignment == LayoutParams.ALIGN_BOTTOM) {
					// for bottom we are using the match_parent and let the child resize it self to the correct height
					measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
					maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
					childState = combineMeasuredStates(childState, child.getMeasuredState());
				}
			}
		}

		// apply the new space to the allowed width and height
		if (maxWidth > 0) {
			// The space is subtracted twice so centered content stays clear of the strip. For
			// example, width 1080 with a 100px right child leaves 880, which spans 100..980 when
			// centered.
			measureWidth -= maxWidth * 2;
		}
		if (maxHeight > 0) {
			measureHeight -= maxHeight * 2;
		}

		int heightMeasureSpecTaken = heightMeasureSpec;
		// update the new held back height on the center / other elements

		// we have a limited height
		if (allowedHeight >= 0) {

			// deduct some space if we have blockers for that
			if (extraHeightBlocker != null) {
				final View blockerView = extraHeightBlocker.get();
				if (blockerView != null) {
					// Uses the blocker's height from its last measure. The blocker is skipped once
					// it has been garbage collected.
					measureHeight -= blockerView.getMeasuredHeight();
				}
			}

			// For example, 1600px left with allowedHeight 0.5 gives 800.
			final int allowedSize = (int) (measureHeight * allowedHeight);

			// to small to show. hide the webview
			if (allowedSize < (MIN_HEIGHT_TO_SHOW * KApplication.getInstance().getResources().getDisplayMetrics().density)) {
				measureHeight = 0; // for sure all elements are now invisible
			} else {

				if (targetRect.height() > 0) {
					// The content is never made taller than the target.
					measureHeight = Math.min(allowedSize, targetRect.height());
				} else {
					measureHeight = allowedSize;
				}
			}
			heightMeasureSpecTaken = MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY);
		}

		int widthMeasureSpecTaken = widthMeasureSpec;
		if ((targetRect.width() > 0) && (targetRect.height() > 0)) {
			// we have a known target size. use this and try to zoom it
			// taken from the availability
			final float targetRatio = targetRect.width() / (float) targetRect.height();

			// The width the content would need at full height. For
			// example, a 400x300 target (ratio 1.333) at 900px height needs 1200px.
			final float widthAtFullHeight = measureHeight * targetRatio;

			// If the content is too wide, fit it to the width. For example, 880 / 1.333 gives a
			// height of 660. Without a height limit, the view itself keeps the full height.
			if (widthAtFullHeight > measureWidth) {
				// no height to zoom
				// height free match
				resultHeight = measureHeight;
				measureHeight = (int) (measureWidth / targetRatio);

				if (allowedHeight >= 0) {
					// limit height match
					resultHeight = measureHeight;
				}
			} else {
				// we have space in height use the hole available height
				// and zoom content
				measureWidth = (int) widthAtFullHeight;
				resultHeight = measureHeight;
			}

			// For example, 660 / 300 gives a scale of 2.2. targetRect is already in pixels.
			contentScale = measureHeight / (float) targetRect.height();

			// build the measureSpec
			widthMeasureSpecTaken = MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY);
			heightMeasureSpecTaken = MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY);
		} else {
			contentScale = 1;
			// no fixe target content size was specified.
			// we just fill the hole available space an let 
			// the child view do stuff
			resultHeight = measureHeight;
		}

		// The second pass measures CENTER and FILL children with the derived exact specs.
		int centerCount = 0;
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final FlexibleSizeLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();
				final int alignment = lp.alignment;

				if (alignment == LayoutParams.ALIGN_CENTER) {
					// main content
					centerCount++;
					measureChildWithMargins(child, widthMeasureSpecTaken, 0, heightMeasureSpecTaken, 0);
					childState = combineMeasuredStates(childState, child.getMeasuredState());
				} else if (alignment == LayoutParams.ALIGN_FILL) {

					measureChildWithMargins(child, widthMeasureSpecTaken, 0, heightMeasureSpecTaken, 0);
					childState = combineMeasuredStates(childState, child.getMeasuredState());
				}
			}
		}

		// without a main content view the layout takes no height
		if (centerCount == 0) {
			resultHeight = 0;
		}

		// build the final result
		resultWidth = resolveSizeAndState(measureWidth, widthMeasureSpec, childState);
		// Child height states are shifted into the height bits, as resolveSizeAndState expects.
		resultHeight = resolveSizeAndState(resultHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT);

		setMeasuredDimension(resultWidth, resultHeight);
	}

	/**
	 * Sets the fraction of the remaining height the content may use. A negative value means no
	 * limit, and 0 hides it. Nothing here requests a new layout.
	 */
	public void setAllowedHeight(final float allowedHeight) {
		this.allowedHeight = allowedHeight;
	}

	/**
	 * Held weakly, so this layout never keeps the blocker view alive.
	 */
	public void setExtraHeightBlocker(final View view) {
		if (view == null) {
			extraHeightBlocker = null;
		} else {
			extraHeightBlocker = new WeakReference<>(view);
		}
	}

	/**
	 * The rect is in dp and only its width and height are used. For example, 320x180 at density 2
	 * becomes 640x360px.
	 */
	public void setTargetRatio(final Rect rect) {

		final float scale = KApplication.getInstance().getResources().getDisplayMetrics().density;
		targetRect.set(0, 0, (int) (rect.width() * scale), (int) (rect.height() * scale));
	}

	/**
	 * When false, onLayout keeps plain gravity placement with no target resize or scale. onMeasure
	 * still sizes the content by the target ratio.
	 */
	public void setUseScaleToZoom(final boolean value) {
		useScaleToZoom = value;
	}
}
