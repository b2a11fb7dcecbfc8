package com.lanvenor.android.activities.quests;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring showing progress in percent; drawn only when the view is large enough for the ring width.
 */
public class QuestCircleProgressBar extends View {

	private float density;
	private int borderWidth;
	private Paint paint;
	private int progress;
	private RectF bounds;

	public QuestCircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public QuestCircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public QuestCircleProgressBar(Context context) {
		super(context);
		init();
	}

	protected void init() {
		density = getResources().getDisplayMetrics().density;
		bounds = new RectF();
		paint = new Paint();
		// Border is in dp; with density 2 a border of 10 gives a 20 px ring.
		setBorder(10);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Wir zeichnen zuerst mal den Ring und darauf den Fortschritt
		// Die Größe kann nicht genau festgelegt werden, welche wir tatsächlich
		// zur Verfügung haben ist yHeight und xWidth, wir machen das Beste daraus.
		int yHeight = getHeight();
		int xWidth = getWidth();
		float border = borderWidth * density; // Wie stark soll der Ring sein?

		// Example: 200x150 px, border 20 px: min(130, 180) = 130, half 65.
		int innerDiameter = (int) Math.min(yHeight - border, xWidth - border);// Der Durchmesser des Innenkreises
		int halfDiameter = (int) (innerDiameter / 2.0f);				// ist der halbe Duchmesser
		
		// With 65 > 20 the ring is drawn; a view too small for the ring stays empty.
		if (halfDiameter > border) { // Kreis ist groß genug ...
			// Erst kommt der Hintergrund
			paint.setColor(Color.parseColor("#C5C5C5"));
			paint.setStrokeWidth(borderWidth * density);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			canvas.drawCircle(xWidth / 2, yHeight / 2, halfDiameter, paint);
			
			// und dann der Fortschritt
			if (progress < 100) { // unter 100%
				paint.setColor(Color.parseColor("#FF8D07")); // ... eine Färbeweise
			} else {
				paint.setColor(Color.parseColor("#B2CB39")); // ... die andere
			}
			
			// Inset by half the stroke so the arc's stroke stays within the view.
			bounds.set(0.5f * borderWidth * density,		// Left
					0.5f * borderWidth * density,			// Top
					xWidth - 0.5f * borderWidth * density,	// Right
					yHeight - 0.5f * borderWidth * density);// Bottom
			
			// Der eigentliche Fortschritt wird hier eingezeichnet
			canvas.drawArc(bounds, -90, 360 * progress / 100, false, paint);
		}
	}

	/**
	 * Only affects the next draw; setProgress triggers the redraw.
	 */
	public void setBorder(int border) {
		this.borderWidth = border;
	}

	/**
	 * Expected as a percent. At 100 and above the colour changes; the sweep is 360*p/100 in
	 * integer maths, e.g. 33 gives 118 degrees, starting at 12 o'clock.
	 */
	public void setProgress(int aProgress) {
		this.progress = aProgress;
		invalidate();
	}
}
