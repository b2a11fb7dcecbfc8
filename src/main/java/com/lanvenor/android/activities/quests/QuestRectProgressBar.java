/*
 * Draws a horizontal progress bar: a grey rectangle filling the view, then a left-aligned
 * rectangle whose width is the progress percentage of the inner width. The fill colour blends from
 * green toward a lighter tone by flashLevel. Each flash() call moves flashLevel three quarters of
 * the way toward the given intensity and redraws, and setProgress also redraws.
 */
package com.lanvenor.android.activities.quests;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class QuestRectProgressBar extends View {

	private float density;
	/**
	 * init() sets this to 0 * density, so the inset is currently always zero.
	 */
	private int inset; // Abstand zu den Rändern
	private Paint paint;
	private int progress;
	/**
	 * At 0 the fill is rgb(178,203,63); at 100 it is rgb(255,255,192).
	 */
	private int flashLevel; // 0..100: Von 0=>GRÜN bis 100=>HELL
	
	public QuestRectProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public QuestRectProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public QuestRectProgressBar(Context context) {
		super(context);
		init();
	}

	protected void init() {
		density = getResources().getDisplayMetrics().density;
		paint = new Paint();
		inset = (int) (0 * density); // Ermittelt auf Basis der Pixeldichte des Gerätes den Rand (derzeit 0)
		invalidate();
	}

	public void flash(int intensity){	
		// Only the upper bound is clamped here; the lower end is not.
		if (intensity>100){ intensity = 100; }
		// Weighted average with integer division, for example 0 then flash(100) gives 75, a second
		// flash(100) gives (75+300)/4 = 93, and flash(0) from 93 gives 23.
		flashLevel = (flashLevel + 3*intensity)/4;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {		
		int yTop = 0;
		int yHeight = getHeight();
		int yBottom = yHeight;
		int xLeft = 0;
		int xRight = getWidth();
		// Each channel blends linearly; at flashLevel 50, red is (50*178 + 50*255)/100 = 216.
		int flashRed = ((100-flashLevel)*178 + flashLevel*255)/100;
		int flashGreen = ((100-flashLevel)*203 + flashLevel*255)/100;
		int flashBlue = ((100-flashLevel)*63 + flashLevel*192)/100;

		// Erst kommt der Hintergrund
		paint.setColor(Color.parseColor("#D5D5D5"));
		paint.setStyle(Paint.Style.FILL);

		canvas.drawRect(xLeft + inset,
				yTop + inset,
				xRight - inset,
				yBottom - inset,
				paint);

		// und dann der Fortschritt
		paint.setColor(Color.rgb(flashRed, flashGreen, flashBlue)); // Grün, beim Aufleuchten heller

		// The right edge is left plus inner width times progress/100; for example, width 200 with
		// progress 40 fills 80 px.
		canvas.drawRect(xLeft + inset,
				yTop + inset,
				xLeft + inset + ((xRight-2*inset)*progress/100),
				yBottom - inset,
				paint);

	}

	public void setProgress(int progress) {
		// invalidate() schedules onDraw so the new width appears.
		this.progress = progress;
		invalidate();
	}
}
