package com.lanvenor.android.geohotspots.model;

import java.io.Serializable;

/**
 * A hot spot's picture: where it is loaded from (empty when it has none) and the hot spot's
 * description shown with it.
 */
public class HotSpotPicture implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String url;
	private final String description;

	public HotSpotPicture(String url, String description) {
		this.url = url;
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}
}
