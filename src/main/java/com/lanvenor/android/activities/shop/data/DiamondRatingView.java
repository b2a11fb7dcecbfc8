package com.lanvenor.android.activities.shop.data;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.lanvenor.android.R;

/**
 * Draws a row of nine diamond images: the first activeDiamonds use the active image and the rest
 * use the passive one. onSizeChanged stores the width inside the horizontal padding. onDraw splits
 * that width into nine equal squares starting at the left padding. onMeasure asks for a height of
 * one ninth of the width plus vertical padding, so one row of squares fits.
 */
public class DiamondRatingView extends View {

	private static final int NUMB_DIAMONDS = 9;
	private int activeDiamonds = 0;

	private Drawable diamondActive;
	private Drawable diamondPassive;

	private int width;

	public DiamondRatingView(Context context, AttributeSet attrs) {
		super(context, attrs);

		diamondActive = getResources().getDrawable(R.drawable.diamant_ko);
		diamondPassive = getResources().getDrawable(R.drawable.diamant_off);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Integer division: a 200 px inner width gives 22 px squares, so the nine squares cover
		// 198 px.
		int sizePerImage = width / NUMB_DIAMONDS;

		int paddingLeft = getPaddingLeft();

		for (int index = 0; index < NUMB_DIAMONDS; index++) {
			if (index < activeDiamonds) {
				// Squares start at y = 0; only the left padding offsets them.
				diamondActive.setBounds(paddingLeft + index * sizePerImage, 0,
						paddingLeft + (index + 1) * sizePerImage, sizePerImage);
				diamondActive.draw(canvas);
			} else {
				diamondPassive.setBounds(paddingLeft + index * sizePerImage, 0,
						paddingLeft + (index + 1) * sizePerImage, sizePerImage);
				diamondPassive.draw(canvas);
			}
		}

		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int desiredWidth = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
		int measuredWidth = ViewCompat.resolveSizeAndState(desiredWidth, widthMeasureSpec, 1);

		// MeasureSpec.getSize strips the state bits that resolveSizeAndState may have added to
		// measuredWidth before it is divided by nine.
		int desiredHeight = MeasureSpec.getSize(measuredWidth) / NUMB_DIAMONDS + getPaddingBottom() + getPaddingTop();
		int measuredHeight = ViewCompat.resolveSizeAndState(desiredHeight, heightMeasureSpec, 0);

		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		this.width = width - (getPaddingLeft() + getPaddingRight());

		super.onSizeChanged(width, height, oldWidth, oldHeight);
	}

	public void setActiveDiamonds(int activeDiamonds) {
		// Values above nine are clamped to nine. The view is not invalidated here, so the new
		// count appears on the next draw.
		this.activeDiamonds = activeDiamonds > NUMB_DIAMONDS ? NUMB_DIAMONDS : activeDiamonds;
	}

}
