package com.lanvenor.android.geohotspots.model;

/**
 * A kind of hot spot (e.g. bar, park), with the colours its screens are drawn in.
 */
public class HotSpotCategory {

	private final int id;
	private final String name;
	private final int color;
	private final int textColor;

	public HotSpotCategory(int id, String name, int color, int textColor) {
		this.id = id;
		this.name = name;
		this.color = color;
		this.textColor = textColor;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The background colour (ARGB).
	 */
	public int getColor() {
		return color;
	}

	/**
	 * The colour of text on the background colour (ARGB).
	 */
	public int getTextColor() {
		return textColor;
	}
}
