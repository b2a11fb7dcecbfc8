package com.lanvenor.android.smileybox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvenor.android.R;

import java.util.Arrays;
import java.util.List;

/**
 * The smiley box below a text input: one per app, shown or hidden by the screen that has the
 * input.
 */
public class SmileyBox {

	private static SmileyBox instance;

	private boolean visible;

	public static synchronized SmileyBox getInstance() {
		if (instance == null) {
			instance = new SmileyBox();
		}
		return instance;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (container != null) {
			container.setVisibility(visible ? View.VISIBLE : View.GONE);
			updateHeight();
		}
	}

	/**
	 * Back pressed: an open box closes and the press is used up (true); otherwise false.
	 */
	public boolean handleBack() {
		if (visible) {
			setVisible(false);
			return true;
		}
		return false;
	}

	/**
	 * The smileys everyone has: a tap puts the replacement text into the input.
	 */
	static final List<Smiley> DEFAULT_SMILEYS = Arrays.asList(
			new Smiley("Lachen", ":)", null, 0, true),
			new Smiley("Zwinkern", ";)", null, 0, true),
			new Smiley("Grinsen", ":D", null, 0, true),
			new Smiley("Traurig", ":(", null, 0, false),
			new Smiley("Zunge", ":P", null, 0, false),
			new Smiley("Staunen", ":o", null, 0, false),
			new Smiley("Herz", "<3", null, 0, true),
			new Smiley("Cool", "8)", null, 0, false));

	/** Rows of smileys shown; fewer while the keyboard is open too. */
	private static final int ROWS = 4, COMPACT_ROWS = 2;

	private ViewGroup container;
	private GridView grid;
	private EditText input;
	private boolean compact;

	/**
	 * Puts the box into container (empty, hidden until shown) for text typed into input; the
	 * box leaves the container it was in before.
	 */
	public void attach(ViewGroup container, EditText input) {
		if (this.container != null && this.container != container) {
			this.container.removeAllViews();
		}
		this.container = container;
		this.input = input;
		container.removeAllViews();
		View box = LayoutInflater.from(container.getContext()).inflate(R.layout.smileybox, container, true);
		grid = box.findViewById(R.id.smileybox_grid);
		grid.setAdapter(new ArrayAdapter<Smiley>(container.getContext(), R.layout.smileybox_item, DEFAULT_SMILEYS) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setText(getItem(position).getReplacement());
				view.setContentDescription(getItem(position).getName());
				return view;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				insert(DEFAULT_SMILEYS.get(position));
			}
		});
		setVisible(visible);
	}

	/**
	 * Leaves container if the box is in it (the screen goes away).
	 */
	public void detach(ViewGroup container) {
		if (this.container == container) {
			container.removeAllViews();
			this.container = null;
			this.grid = null;
			this.input = null;
		}
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Puts the smiley's replacement into the input at the cursor (replacing a selection).
	 */
	private void insert(Smiley smiley) {
		if (input == null) {
			return;
		}
		int start = Math.max(0, Math.min(input.getSelectionStart(), input.getSelectionEnd()));
		int end = Math.max(0, Math.max(input.getSelectionStart(), input.getSelectionEnd()));
		String text = smiley.getReplacement() + " ";
		input.getText().replace(start, end, text);
		input.setSelection(start + text.length());
	}

	/**
	 * Compact while the keyboard is open as well: the box then takes fewer rows.
	 */
	public void setCompact(boolean compact) {
		this.compact = compact;
	}

	/**
	 * Sets the box's height for its rows (after setCompact or a layout change).
	 */
	public void updateHeight() {
		if (grid == null) {
			return;
		}
		int rowHeight = container.getResources().getDimensionPixelSize(R.dimen.smileybox_row_height);
		ViewGroup.LayoutParams params = grid.getLayoutParams();
		int height = rowHeight * (compact ? COMPACT_ROWS : ROWS);
		if (params.height != height) {
			params.height = height;
			grid.setLayoutParams(params);
		}
	}
}
