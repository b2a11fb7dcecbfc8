/*
 * Builds rows of spannable cells for one table, or for a single-column block of text, which a view
 * then lays out. Calling setColSettings or setString fixes the column count and opens an empty
 * cell buffer. addCell fills that buffer left to right and commits it as a Row once it is full.
 * The height setters shape the RowSetting of the row still being built, and each commit creates a
 * new buffer and a new setting for the next row.
 */
package com.lanvenor.android.view;

import android.text.SpannableString;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;

public class BlobSyntaxData {

	public static class ColSetting {
		public int width = 0;
		/**
		 * A value of -1 means no limit; widths are multiplied by display density when the view
		 * draws them.
		 */
		public int minWidth = -1;
		public int maxWidth = -1;
		public float weight = 0f;
		public int gravity = Gravity.TOP;
		public boolean wrapContent = false;

		public ColSetting(int width, int minWidth, int maxWidth, float weight,
				int gravity) {
			this.width = width;
			this.minWidth = minWidth;
			this.maxWidth = maxWidth;
			this.weight = weight;
			this.gravity = gravity;
		}

		/**
		 * This constructor leaves width and weight at 0, so the view, which checks weight, then
		 * wrapContent, then width, sizes the column to wrap its content.
		 */
		public ColSetting(boolean wrapContent) {
			this.wrapContent = wrapContent;
		}
	}

	public static class RowSetting {
		public int height = 0;
		public int minHeight = -1;
		public int maxHeight = -1;
		public boolean wrapContent = true;

		/**
		 * Pins height, minimum and maximum to one value and turns off wrapping, so the row gets
		 * exactly that height.
		 */
		void fixHeight(int height) {
			this.height = height;
			this.minHeight = height;
			this.maxHeight = height;
			this.wrapContent = false;
		}

		void setMinHeight(int minHeight) {
			this.minHeight = minHeight;
		}

		void setMaxHeight(int maxHeight) {
			this.maxHeight = maxHeight;
		}
	}

	public static class Row {
		public RowSetting setting = null;
		public SpannableString[] cells = null;

		public Row(RowSetting setting, SpannableString[] cells) {
			this.setting = setting;
			this.cells = cells;
		}
	}

	private final long parserId;
	private List<Row> rows = new ArrayList<Row>();
	private RowSetting rowSetting = new RowSetting();
	private ColSetting[] colSettings = null;
	private SpannableString[] cells = null;
	private boolean table = false;
	private int cellIndex = 0;

	public BlobSyntaxData(long parserId) {
		this.parserId = parserId;
	}

	public void addCell(SpannableString cell) {
		// When the buffer is full, the current row is committed first and the cell starts a fresh
		// row; with 3 columns, a fourth call commits cells 0 to 2 and puts the new cell at index
		// 0.
		if (cellIndex < getColCount()) {
			cells[cellIndex++] = cell;
		} else {
			addRow();
			addCell(cell);
		}
	}

	public void addRow() {
		// skip empty rows
		boolean empty= true;
		// A null slot counts as empty; the reassignment only changes the loop variable, not the
		// array.
		for (SpannableString cell : cells) {
			if (cell == null) {
				cell = new SpannableString("");
			}
			if (cell != null && !cell.toString().equals("")){
				empty = false;
			}
		}
		
		// An empty row is dropped but rowSetting is kept, so heights set for it carry over to the
		// next committed row.
		if (empty){
			cells = new SpannableString[getColCount()];
			cellIndex = 0;
			return;
		}
		
		rows.add(new Row(this.rowSetting, cells));
		this.rowSetting = new RowSetting();
		cells = new SpannableString[getColCount()];
		cellIndex = 0;
	}

	public int getColCount() {
		return colSettings.length;
	}

	public ColSetting[] getColSettings() {
		return colSettings;
	}

	public long getParserId() {
		return this.parserId;
	}

	public List<Row> getRows() {
		return rows;
	}

	public boolean isTable() {
		return table;
	}

	public void setColSettings(ColSetting[] colSettings) {
		this.colSettings = colSettings;
		this.table = true;
		// Setting the columns discards any cells not yet committed; rows already committed stay.
		this.cells = new SpannableString[getColCount()];
		cellIndex = 0;
	}

	public void setHeight(int height) {
		rowSetting.fixHeight(height);
	}

	public void setMaxHeight(int maxHeight) {
		rowSetting.setMaxHeight(maxHeight);
	}

	public void setMinHeight(int minHeight) {
		rowSetting.setMinHeight(minHeight);
	}

	public void setString(SpannableString string) {
		this.colSettings = new ColSetting[1];
		this.colSettings[0] = new ColSetting(true);
		this.cells = new SpannableString[1];
		this.cells[0] = string;
		// The row is committed at once, so a null or empty string produces no row.
		addRow();
		this.table = false;
	}
}
