package com.lanvenor.android.activities.shop.data;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable detail of one smiley: its id, a description text and its list of features. The list
 * is kept as passed in, not copied.
 */
public class SmileyDetail implements Serializable {
	public final short id;
	public final String description;
	public final List<SmileyFeature> features;
	
	public SmileyDetail(short id, String description, List<SmileyFeature> features) {
		this.id = id;
		this.description = description;
		this.features = features;
	}
}
