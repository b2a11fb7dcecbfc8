/*
 * Image view that sizes its width to the drawable's aspect ratio under CENTER_CROP and can draw a
 * white, bold, monospace M:SS timer over the image. setDisplaySeconds formats the text and creates
 * the paint on first use, and onDraw scales and draws the text relative to the view height.
 */
package com.lanvenor.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Formatter;

public class SnapImageView extends AppCompatImageView {

	/**
	 * Passing this value to setDisplaySeconds removes the timer text.
	 */
	public static final int TIMER_OFF = -1;

	private int displaySeconds = TIMER_OFF;
	private Paint textPaint = null;
	private String timerText = null;

	public SnapImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (timerText != null) {
			// Text size and position scale with the height divided by 94; at height 188 the scale
			// is 2, giving 40 px text centred at x 90 with its baseline at 140.
			float scale = getHeight() / 94f;
			textPaint.setTextSize(20f * scale);
			canvas.drawText(timerText, 45f * scale, 70f * scale, textPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		if (drawable != null && getScaleType() == ImageView.ScaleType.CENTER_CROP) {
			// For example, a 160x90 drawable in a view 100 px tall measures 177.78 wide, which
			// becomes 178 px.
			int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
			// Keep the drawable's aspect ratio at the given height; Math.ceil avoids losing
			// a fraction of a pixel when the width is cast to an int.
			setMeasuredDimension((int) Math.ceil((viewHeight * (float) drawable.getIntrinsicWidth()) / drawable.getIntrinsicHeight()), viewHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setDisplaySeconds(int displaySeconds) {
		// Repeated calls with the same value skip reformatting and redrawing.
		if (displaySeconds != this.displaySeconds) {
			this.displaySeconds = displaySeconds;
			if (displaySeconds == TIMER_OFF) {
				timerText = null;
			} else {
				if (textPaint == null) {
					textPaint = new Paint(Paint.LINEAR_TEXT_FLAG);
					textPaint.setColor(Color.WHITE);
					textPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
					// This size is overwritten in onDraw, which sizes the text from the view
					// height.
					textPaint.setTextSize(12f);
					textPaint.setTextAlign(Paint.Align.CENTER);
				}

				int minutes;
				int seconds;
				// Negative values other than TIMER_OFF show 0:00, while the field keeps the raw
				// value.
				if (displaySeconds < 0) {
					displaySeconds = 0;
				}
				// For example, 125 seconds gives 2:05, while 600 gives 10 minutes, which is capped
				// below to 9:59.
				minutes = displaySeconds / 60;
				seconds = displaySeconds % 60;
				// In MM:SS maximum number of digits should be "9:59".
				if (minutes > 9) {
					minutes = 9;
					seconds = 59;
				}

				Formatter formatter = new Formatter();
				formatter.format("%01d:%02d", minutes, seconds);
				timerText = formatter.out().toString();
				formatter.close();
			}

			// Allows onDraw to run for this view; postInvalidate schedules a redraw and can be
			// called from any thread.
			setWillNotDraw(false);
			postInvalidate();
		}
	}
}
