/*
 * Renders a list of BlobSyntaxData as stacked rows of TextViews. setData clears the existing
 * children, then builds one horizontal LinearLayout per committed row and one TextView per cell,
 * sizing them from the column and row settings multiplied by display density. Styling held in the
 * fields is copied into each TextView when it is created, so the setters take effect only on the
 * next setData. One-shot layout listeners clamp row heights and cell widths after the first layout
 * pass. invalidate and markAll walk the same row and cell hierarchy.
 */
package com.lanvenor.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenor.android.R;
import com.lanvenor.android.parsing.ParsingUtils;

import java.util.List;

public class BlobSyntaxView extends LinearLayout {

	private Context context;
	private MovementMethod movementMethod = null;
	private Integer highlightColor = null;
	private Typeface typeface = null;
	private boolean bold = false;
	private int textSizeUnit = -1;
	private float textSize = -1;
	private int textColor = Color.BLACK;
	private int maxWidth = -1;

	public BlobSyntaxView(Context context) {
		super(context);
		this.context = context;
	}

	public BlobSyntaxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.BlobSyntaxView, 0, 0);

		try {
			this.textColor = a.getColor(R.styleable.BlobSyntaxView_textColor,
					Color.BLACK);
			// getDimension returns pixels, so the unit becomes COMPLEX_UNIT_PX; when the attribute
			// is absent, the -1 default leaves both textSize and textSizeUnit unset.
			this.textSize = a
					.getDimension(R.styleable.BlobSyntaxView_textSize, -1);
			if (this.textSize > -1) {
				this.textSizeUnit = TypedValue.COMPLEX_UNIT_PX;
			}
			// This pixel value is passed straight to TextView.setMaxWidth in setParams.
			this.maxWidth = a.getDimensionPixelSize(
					R.styleable.BlobSyntaxView_maxWidth, -1);
		} finally {
			a.recycle();
		}
	}

	private void addTable(BlobSyntaxData bsd) {

		final DisplayMetrics metrics = context.getResources()
				.getDisplayMetrics();
		BlobSyntaxData.ColSetting[] colSettings = bsd.getColSettings();
		final int length = colSettings.length;
		LinearLayout.LayoutParams[] params = new LinearLayout.LayoutParams[length];

		// Builds one LayoutParams per column, shared by every cell in that column. A positive
		// weight wins, then wrapContent, otherwise a fixed width in density-scaled pixels; for
		// example, width 100 at density 2.0 gives 200 px.
		for (int i = 0; i < length; i++) {
			if (colSettings[i].weight > 0) {
				params[i] = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT,
						colSettings[i].weight);

			} else if (colSettings[i].wrapContent) {
				params[i] = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				int widthInPx = (int) (colSettings[i].width * metrics.density);
				params[i] = new LinearLayout.LayoutParams(widthInPx,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
		}

		for (final BlobSyntaxData.Row row : bsd.getRows()) {
			final LinearLayout rowLayout = new LinearLayout(context);
			// Rows whose height was fixed through fixHeight get height times density in pixels;
			// all other rows wrap their content.
			if (row.setting.wrapContent) {
				rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			} else {
				rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						(int) (row.setting.height * metrics.density)));
			}
			if (row.setting.minHeight > 0) {
				rowLayout.setMinimumHeight((int) (row.setting.minHeight * metrics.density));
			}
			// A maximum height can only be checked once the row has been measured. The listener
			// compares the laid-out height; for example, maxHeight 50 at density 3.0 clamps
			// anything taller than 150 px to 150. It then removes itself so it runs only once.
			if (row.setting.maxHeight > 0) {
				rowLayout.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								if (rowLayout.getHeight() > (row.setting.maxHeight * metrics.density)) {
									rowLayout
											.setLayoutParams(new LinearLayout.LayoutParams(
													LinearLayout.LayoutParams.MATCH_PARENT,
													(int) (row.setting.maxHeight * metrics.density)));
								}
								// removeOnGlobalLayoutListener exists from API 16; older devices
								// use the deprecated name.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									rowLayout.getViewTreeObserver()
											.removeOnGlobalLayoutListener(this);
								} else {
									@SuppressWarnings("deprecation")
									ViewTreeObserver obs = rowLayout
											.getViewTreeObserver();
									obs.removeGlobalOnLayoutListener(this);
								}
							}
						});
			}
			// row.cells has the length of colSettings at commit time, which keeps params[col] and
			// colSettings[col] in range.
			for (int col = 0; col < row.cells.length; col++) {
				final TextView cellView = new TextView(context);
				cellView.setLayoutParams(params[col]);
				// View-wide styling is applied first so that the column's own minWidth and
				// maxWidth, set next, override the view's maxWidth.
				setParams(cellView);
				if (colSettings[col].minWidth > 0) {
					cellView.setMinWidth((int) (colSettings[col].minWidth * metrics.density));
				}
				if (colSettings[col].maxWidth > 0) {
					cellView.setMaxWidth((int) (colSettings[col].maxWidth * metrics.density));
				}
				cellView.setGravity(colSettings[col].gravity);
				rowLayout.addView(cellView);
				// BufferType.SPANNABLE keeps getText() a Spannable, which markAll relies on when
				// it casts the text to add its spans.
				cellView.setText(
						ParsingUtils.prepareText(cellView, row.cells[col]),
						TextView.BufferType.SPANNABLE);
				cellView.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								// After the first layout, a cell wider than its row is narrowed to
								// the row's width minus the row's horizontal padding, so it wraps
								// instead of overflowing; the listener then removes itself.
								if (cellView.getWidth() > rowLayout.getWidth()) {
									cellView.setLayoutParams(new LinearLayout.LayoutParams(
											rowLayout.getWidth()
													- rowLayout.getPaddingRight()
													- rowLayout.getPaddingLeft(),
											LinearLayout.LayoutParams.WRAP_CONTENT));
									cellView.requestLayout();
								}
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									cellView.getViewTreeObserver()
											.removeOnGlobalLayoutListener(this);
								} else {
									@SuppressWarnings("deprecation")
									ViewTreeObserver obs = cellView
											.getViewTreeObserver();
									obs.removeGlobalOnLayoutListener(this);
								}
							}
						});
			}

			addView(rowLayout);
		}
	}

	/**
	 * Invalidates a view and its descendants down to three levels. invalidate starts each row's
	 * cells at depth 0, so a cell, its children and their children are redrawn.
	 */
	private void invalidateChildren(View view, int depth) {
		if (depth < 3) {
			view.invalidate();
			if (view instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup) view;
				for (int i = 0; i < parent.getChildCount(); i++) {
					invalidateChildren(parent.getChildAt(i), depth + 1);
				}
			}
		}
	}

	private void setParams(TextView textView) {
		textView.setPadding(this.getPaddingLeft(), 0, this.getPaddingRight(), 0);
		if (this.movementMethod != null) {
			textView.setMovementMethod(this.movementMethod);
		}
		if (this.highlightColor != null) {
			textView.setHighlightColor(this.highlightColor);
		}
		if (this.bold || this.typeface != null) {
			textView.setTypeface(this.typeface, this.bold ? Typeface.BOLD : Typeface.NORMAL);
		}
		// Runs when either value has been set; the XML constructor and setTextSize both set the
		// two values together.
		if (this.textSizeUnit > -1 || this.textSize > -1) {
			textView.setTextSize(this.textSizeUnit, this.textSize);
		}
		textView.setTextColor(textColor);
		if (this.maxWidth > -1) {
			textView.setMaxWidth(this.maxWidth);
		}
	}

	public void clearData() {
		removeAllViews();
	}

	@Override
	public void invalidate() {
		super.invalidate();
		for (int i = 0; i < this.getChildCount(); i++) {
			final LinearLayout row = (LinearLayout) getChildAt(i);
			row.invalidate();
			for (int j = 0; j < row.getChildCount(); j++) {
				invalidateChildren(row.getChildAt(j), 0);
			}
		}
	}

	/**
	 * Highlights the whole text of every cell with a blue background and white text.
	 * INCLUSIVE_INCLUSIVE makes the spans grow with text inserted at either end, and each call
	 * adds another pair of spans on top of the existing ones.
	 */
	public void markAll() {
		for (int i = 0; i < this.getChildCount(); i++) {
			final LinearLayout row = (LinearLayout) getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				View child = row.getChildAt(j);
				if (child instanceof TextView) {
					TextView tv = (TextView) child;
					Spannable text = (Spannable) tv.getText();
					text.setSpan(
							new BackgroundColorSpan(getResources().getColor(
									R.color.blue_highlight)), 0, text.length(),
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					text.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.white)), 0, text.length(),
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					// Setting the same Spannable again makes the TextView show the new spans.
					tv.setText(text);
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Forces vertical orientation before each measure, so rows stack whatever orientation the
		// layout XML gave.
		setOrientation(LinearLayout.VERTICAL);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Every data object goes through addTable, including single strings from setString, which
	 * render as one wrap-content column; isTable is not consulted.
	 */
	public void setData(List<BlobSyntaxData> data) {
		clearData();
		for (BlobSyntaxData bsd : data) {
			addTable(bsd);
		}
	}

	/**
	 * This and the other setters only store values; cells pick them up in setParams when setData
	 * next builds them.
	 */
	public void setHighlightColor(int highlightColor) {
		this.highlightColor = highlightColor;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void setMovementMethod(MovementMethod movementMethod) {
		this.movementMethod = movementMethod;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(int unit, float size) {
		this.textSizeUnit = unit;
		this.textSize = size;
	}

	public void setTypeface(Typeface typeface, boolean bold) {
		this.typeface = typeface;
		this.bold = bold;
	}
}
